/*
 * Runs MyApplication.initThird on the main thread once SecondStartUp has finished, and the main
 * thread waits for it. This chains the third initialization step after the background second step.
 */
package com.belrerio.mema.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.MyApplication;
import com.rousetime.android_startup.AndroidStartup;

import java.util.ArrayList;
import java.util.List;

public class ThirdStartup extends AndroidStartup<Boolean> {


    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        MyApplication.getInstance().initThird();
        return true;
    }

    @Nullable
    @Override
    public List<String> dependenciesByName() {
        List<String> list=new ArrayList<>();
        // The dependency is named by fully qualified class name, so it must match the
        // SecondStartUp class path exactly.
        list.add("com.belrerio.mema.app.SecondStartUp");
        return list;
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
