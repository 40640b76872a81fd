// Stand-in for AndroidAutoSize (me.jessyan.autosize), not the library: it keeps the settings and
// adapts nothing.
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
