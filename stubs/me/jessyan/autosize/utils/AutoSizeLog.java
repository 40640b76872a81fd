// Stand-in for AndroidAutoSize (me.jessyan.autosize), not the library.
package me.jessyan.autosize.utils;

import android.util.Log;

public class AutoSizeLog {
    private static final String TAG = "AndroidAutoSize";

    public static void e(String message) {
        // This always logs, while the library logs only once its debug flag is on.
        Log.e(TAG, message);
    }
}
