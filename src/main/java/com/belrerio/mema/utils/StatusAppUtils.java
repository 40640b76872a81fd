/*
 * Looks up the platform's status_bar_height dimension resource and returns it in pixels, or 0 when
 * the system has no such resource.
 */
package com.belrerio.mema.utils;

import android.content.Context;

/**
 * Status bar helpers.
 */
public class StatusAppUtils {

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
