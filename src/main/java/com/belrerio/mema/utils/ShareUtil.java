/*
 * Builds ACTION_SEND intents. Files go out as FileProvider content URIs with a read grant and text
 * as plain EXTRA_TEXT, and each intent is shown in the system chooser unless a target package is
 * given and installed.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands files and text to other apps through the system share sheet.
 */
public class ShareUtil {

    /**
     * Must equal the FileProvider authority declared for this app; getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured paths.
     */
    private static final String AUTHORITY = "com.belrerio.mema.fileProvider";

    public static void sharePic(Context context, File file) {
        shareStream(context, file, "image/*", null);
    }

    /**
     * 直接分享到微信
     */
    public static void sharePicToWx(Context context, File file) {
        shareStream(context, file, "image/*", "com.tencent.mm");
    }

    public static void shareFile(Context context, File file) {
        shareStream(context, file, "*/*", null);
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    private static void shareStream(Context context, File file, String type, String packageName) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 指定的应用未安装时退回到系统分享
        if (packageName != null && AppUtils.isPkgInstall(context, packageName)) {
            intent.setPackage(packageName);
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
