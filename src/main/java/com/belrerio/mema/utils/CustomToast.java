/*
 * Shows toasts centred on the screen through one private method; show and show1 differ only in
 * using LENGTH_SHORT or LENGTH_LONG.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown in the middle of the screen.
 */
public class CustomToast {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示时间较长的提示
     */
    public static void show1(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        // The zero x and y offsets keep the toast exactly centred.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
