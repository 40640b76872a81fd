/*
 * Gives one shared object bound to the ACache folder inside the app's cache directory, creating
 * that folder the first time. get is synchronized, so concurrent first calls build a single
 * instance; the context of the first call picks the folder and later contexts are ignored.
 */
package com.belrerio.mema.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's disk cache folder (cache/ACache); get creates it once.
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }
}
