// Stand-in for the android-startup library (com.rousetime.android_startup), not the library itself.
package com.rousetime.android_startup;

import android.content.Context;

import java.util.List;

/**
 * One startup task. Dependencies are named by the fully qualified class names of other startups.
 */
public abstract class AndroidStartup<T> {

    public abstract T create(Context context);

    public List<String> dependenciesByName() {
        return null;
    }

    public abstract boolean callCreateOnMainThread();

    public abstract boolean waitOnMainThread();
}
