/*
 * Renders views into bitmaps and shrinks bitmaps to fit a size limit. The public view methods
 * differ only in bitmap config and in whether the view is measured and laid out first. All of them
 * go through draw, which sizes the bitmap from the view's current width and height. compressBitmap
 * works alone, repeating an encode-and-scale loop.
 */
package com.belrerio.mema.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /** Lays out a view that is not on screen at its wrap-content size and draws it, e.g. a map marker. */
    public static Bitmap generate(View view) {
        // With UNSPECIFIED and size 0, the view takes whatever size its content asks for. Without
        // measure and layout, a view that is not attached has zero width and height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return draw(view, Bitmap.Config.ARGB_8888);
    }

    /** Draws a view as it is laid out on screen. */
    public static Bitmap getBitmapFromView(View view) {
        return draw(view, Bitmap.Config.ARGB_8888);
    }

    /** LED frame for a GIF: RGB_565, so unlit (transparent) cells come out black, the GIF's transparent colour. */
    public static Bitmap getBitmapFromView1(View view) {
        return draw(view, Bitmap.Config.RGB_565);
    }

    /** LED frame with its alpha kept, for APNG. */
    public static Bitmap getBitmapFromView8888(View view) {
        return draw(view, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap draw(View view, Bitmap.Config config) {
        // Bitmap.createBitmap rejects a zero side, so a view that has not been laid out gives a
        // 1×1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scales bitmap down until it fits in maxKb kilobytes as a JPEG (e.g. 32 for a chat thumbnail). */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        Bitmap result = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The JPEG bytes are only measured; the method returns a bitmap, not the bytes. The 8
            // px floor ends the loop even when maxKb is zero or negative.
            if (out.size() <= maxKb * 1024 || result.getWidth() <= 8 || result.getHeight() <= 8) {
                return result;
            }
            // Each pass keeps 80% of each side, so about 64% of the pixels remain: 1000×800
            // becomes 800×640, then 640×512. A bitmap that already fits is returned as it is.
            result = Bitmap.createScaledBitmap(result, (int) (result.getWidth() * 0.8f),
                    (int) (result.getHeight() * 0.8f), true);
        }
    }
}
