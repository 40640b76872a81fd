/*
 * Keeps a queue of views inflated in advance for each layout. preload registers an idle handler on
 * the calling thread's queue that inflates one view per idle pass. getView takes the oldest cached
 * view, or inflates on the spot when none fits.
 */
package com.belrerio.mema.recyler;

import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 列表条目预加载：主线程空闲时先 inflate 几个条目，创建 ViewHolder 时直接取用
 */
public class PreInflateHelper {
    private static final int PRELOAD_COUNT = 5;
    private static final PreInflateHelper INSTANCE = new PreInflateHelper();
    private final SparseArray<LinkedList<View>> cache = new SparseArray<>();

    public static PreInflateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Views are inflated against the given parent, one per idle pass, until PRELOAD_COUNT wait.
     */
    public void preload(ViewGroup parent, int layoutId) {
        LinkedList<View> views = views(layoutId);
        // Returning false removes the handler, and true keeps it for the next idle pass. With
        // three cached, it adds a fourth and stays, then adds a fifth and is removed.
        // Looper.myQueue needs a Looper on the calling thread.
        Looper.myQueue().addIdleHandler(() -> {
            if (views.size() >= PRELOAD_COUNT) {
                return false;
            }
            views.add(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            return views.size() < PRELOAD_COUNT;
        });
    }

    public View getView(ViewGroup parent, int layoutId) {
        View view = views(layoutId).poll();
        // A cached view that already has a parent is dropped, and a fresh one is inflated instead.
        if (view != null && view.getParent() == null) {
            return view;
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void clearCache() {
        cache.clear();
    }

    private LinkedList<View> views(int layoutId) {
        LinkedList<View> views = cache.get(layoutId);
        if (views == null) {
            views = new LinkedList<>();
            cache.put(layoutId, views);
        }
        return views;
    }
}
