/*
 * Rejects taps that come within 500 ms of the last accepted one, using one timestamp shared by
 * every caller.
 */
package com.belrerio.mema.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ClickUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 距上次有效点击不足 500ms 时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        // Rejected taps leave the timestamp unchanged.
        lastClickTime = now;
        return false;
    }
}
