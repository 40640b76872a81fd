/*
 * Runs the application's first initialisation step as a startup task with no dependencies. It runs
 * on the main thread, and the main thread waits for it, so initFirst has finished before startup
 * continues.
 */
package com.belrerio.mema.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.MyApplication;
import com.rousetime.android_startup.AndroidStartup;

import java.util.Collections;
import java.util.List;

/**
 * Startup task for initFirst. It has no dependency; SecondStartUp waits for it.
 */
public class FirstStartUp extends AndroidStartup<Boolean> {

    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        MyApplication.getInstance().initFirst();
        // The Boolean result carries no information; it only marks the task as done.
        return true;
    }

    @Nullable
    @Override
    public List<String> dependenciesByName() {
        return Collections.emptyList();
    }

    @Override
    public boolean callCreateOnMainThread() {
        return true;
    }

    @Override
    public boolean waitOnMainThread() {
        return true;
    }
}
