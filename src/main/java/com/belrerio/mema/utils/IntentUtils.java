/*
 * Starts app screens with the extras each screen reads. Several of these methods ignore a call
 * when ClickUtil.isFastClick returns true. No Intent flags are added, so the context must be able
 * to start activities directly.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.content.Intent;

import com.belrerio.mema.BgPreviewActivity;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.LedImageDetailActivity;
import com.belrerio.mema.bean.LedImageInfo;

public class IntentUtils {
    public static String title = "title";
    public static String confirmText = "confirmText";

    public static String loadUrl = "loadType";

    public static void enterDetailsHome(Context context, Integer motionId) {
        if (motionId == null || ClickUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, DetailsHomeActivity.class);
        // The id is widened to long, so the receiving screen must read motionId as a long extra;
        // reading it as an int finds no int and returns the default.
        intent.putExtra("motionId", (long) motionId);
        context.startActivity(intent);
    }

    public static void intoDeviceSetting(Context context, int type, String productNo, String mac) {
        // Unlike enterDetailsHome, there is no fast-click check here, so each call starts the
        // screen.
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("productNo", productNo);
        intent.putExtra("mac", mac);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    public static void jumpBgPreview(Context context, long sex, String url, Long bg_id) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, BgPreviewActivity.class);
        // sex goes under the key lev. bg_id is a boxed Long, so the Serializable overload of
        // putExtra is chosen and a null id is stored as null.
        intent.putExtra("lev", sex);
        intent.putExtra("url", url);
        intent.putExtra("bg_id", bg_id);
        context.startActivity(intent);
    }

    public static void jumpLedImageDetail(Context context, String mac, String productNo, LedImageInfo ledImg) {
        Intent intent = new Intent(context, LedImageDetailActivity.class);
        intent.putExtra("led", ledImg);
        intent.putExtra("mac", mac);
        intent.putExtra("productNo", productNo);
        context.startActivity(intent);

    }

    /**
     * Same extras as the overload above minus led, so LedImageDetailActivity must cope with that
     * extra being absent.
     */
    public static void jumpLedImageDetail(Context context, String mac, String productNo) {
        Intent intent = new Intent(context, LedImageDetailActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("productNo", productNo);
        context.startActivity(intent);

    }
}
