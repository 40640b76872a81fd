/*
 * Queries the media store for picture paths, newest first, groups them into Folder objects and
 * keeps the list in a cache. Every query and every cache read runs on one worker thread, so a load
 * queued after preloadAndRegisterContentObserver gets the preloaded list instead of querying
 * again. The content observer only clears the cache, and the next load then queries afresh.
 * preloadAndRegisterContentObserver is synchronized, so the observer is registered only once
 * however often it is called.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.belrerio.mema.R;
import com.belrerio.mema.bean.Folder;
import com.belrerio.mema.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's pictures grouped by folder, newest first. The first folder holds every picture.
 * The list is cached and dropped when the media store changes.
 */
public class ImageModel {

    public interface DataCallback {
        /** Called on a background thread. */
        void onSuccess(ArrayList<Folder> folders);
    }

    private static final ImageModel INSTANCE = new ImageModel();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Written from the worker and cleared by the observer on the main thread; volatile, so each
     * thread sees the other's write.
     */
    private volatile ArrayList<Folder> cache;
    private boolean observing;

    public static ImageModel getInstance() {
        return INSTANCE;
    }

    public void loadImageForSDCard(Context context, DataCallback callback) {
        Context app = context.getApplicationContext();
        worker.execute(() -> {
            ArrayList<Folder> folders = cache;
            if (folders == null) {
                folders = query(app);
                cache = folders;
            }
            callback.onSuccess(folders);
        });
    }

    /** Loads the list ahead of time and keeps it up to date with the media store. */
    public synchronized void preloadAndRegisterContentObserver(Context context) {
        Context app = context.getApplicationContext();
        if (!observing) {
            observing = true;
            app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    new ContentObserver(new Handler(Looper.getMainLooper())) {
                        @Override
                        public void onChange(boolean selfChange, Uri uri) {
                            cache = null;
                        }
                    });
        }
        // Queued even when the observer is already registered, so each call refreshes the cache.
        worker.execute(() -> cache = query(app));
    }

    private static ArrayList<Folder> query(Context context) {
        // LinkedHashMap keeps the folders in the order of their newest picture, because the rows
        // arrive newest first.
        Map<String, ArrayList<Image>> byFolder = new LinkedHashMap<>();
        ArrayList<Image> all = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DATA};
        // Only the path column is read and rows of size 0 are excluded; a null cursor yields no
        // pictures.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null) {
                    continue;
                }
                Image image = new Image();
                image.setPath(path);
                all.add(image);
                File parent = new File(path).getParentFile();
                // Folders are keyed by the parent directory's name alone, so two directories with
                // the same name share one entry, and a path with no parent goes under the empty
                // name.
                String name = parent == null ? "" : parent.getName();
                ArrayList<Image> list = byFolder.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    byFolder.put(name, list);
                }
                list.add(image);
            }
        }
        ArrayList<Folder> folders = new ArrayList<>();
        // The all-pictures folder always comes first, even when the query returned no rows.
        folders.add(folder(context.getString(R.string.all_pictures), all));
        for (Map.Entry<String, ArrayList<Image>> e : byFolder.entrySet()) {
            folders.add(folder(e.getKey(), e.getValue()));
        }
        return folders;
    }

    private static Folder folder(String name, ArrayList<Image> images) {
        Folder folder = new Folder();
        folder.setName(name);
        folder.setImages(images);
        return folder;
    }
}
