/*
 * Opens the system application-details screen of this app, where the user can change its
 * background settings.
 */
package com.belrerio.mema.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Helps the user keep the app running in the background during a ride.
 */
public class KeepAliveUtils {

    /**
     * 打开本应用的系统设置页，用户可在此允许自启动和后台运行
     */
    public static void startToAutoStartSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from the app's own package name selects which app's page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
