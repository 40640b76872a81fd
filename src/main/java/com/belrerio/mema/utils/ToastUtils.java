/*
 * Shows a short toast through the application instance and skips null or empty text.
 */
package com.belrerio.mema.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.belrerio.mema.MyApplication;

/**
 * Short toasts on the application context. Call on the main thread.
 */
public class ToastUtils {

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used, so the toast does not depend on an activity still being
        // alive.
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
