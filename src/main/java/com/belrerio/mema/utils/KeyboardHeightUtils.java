/*
 * Listens for global layouts of the activity's decor view and measures the keyboard from the root
 * window insets on each one, calling the listener only when the height has changed. start
 * registers the listener and close unregisters it and drops the callback, so set the callback
 * before calling start.
 */
package com.belrerio.mema.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Reports the height of the soft keyboard (px, above the navigation bar) each time it changes.
 */
public class KeyboardHeightUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private KeyboardHeightListener listener;
    /**
     * Starts at -1, so the first layout always reports, even a height of 0.
     */
    private int lastHeight = -1;

    public KeyboardHeightUtils(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public void registerKeyboardHeightListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void start() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void close() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
        if (insets == null) {
            return;
        }
        // With an ime bottom of 900 and a navigation-bar bottom of 120 the height is 780; with the
        // keyboard hidden the ime bottom is 0 and the clamp gives 0.
        int height = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                - insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
        if (height != lastHeight) {
            lastHeight = height;
            if (listener != null) {
                listener.onKeyboardHeightChanged(height);
            }
        }
    }

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height);
    }
}
