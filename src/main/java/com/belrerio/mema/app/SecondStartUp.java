/*
 * Runs MyApplication.initSecond as a step in the android-startup chain, only after FirstStartUp
 * has finished. The step runs off the main thread, but the main thread still waits for it to
 * complete.
 */
package com.belrerio.mema.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.MyApplication;
import com.rousetime.android_startup.AndroidStartup;

import java.util.ArrayList;
import java.util.List;

public class SecondStartUp extends AndroidStartup<Boolean> {

    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        // The returned true is only a completion result and carries no other data.
        MyApplication.getInstance().initSecond();
        return true;
    }

    @Nullable
    @Override
    public List<String> dependenciesByName() {
        List<String> list=new ArrayList<>();
        list.add("com.belrerio.mema.app.FirstStartUp");
        return list;
    }

    @Override
    public boolean callCreateOnMainThread() {
        return false;
    }

    @Override
    public boolean waitOnMainThread() {
        return true;
    }
}
