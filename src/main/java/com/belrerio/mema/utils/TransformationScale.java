/*
 * A Glide ImageViewTarget that shows each bitmap as it arrives, then recomputes the view's height
 * from its current width and the bitmap's aspect ratio.
 */
package com.belrerio.mema.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide target that shows the whole image at the view's width and sets the view's height to
 * keep the image's aspect ratio.
 */
public class TransformationScale extends ImageViewTarget<Bitmap> {

    public TransformationScale(ImageView target) {
        super(target);
    }

    @Override
    protected void setResource(Bitmap resource) {
        // Glide passes null when it clears the view.
        if (resource == null) {
            view.setImageBitmap(null);
            return;
        }
        view.setImageBitmap(resource);
        // Before the first layout, getWidth is 0 and the height is left as it was. A zero-width
        // bitmap is skipped too, which avoids a division by zero.
        int width = view.getWidth();
        if (width > 0 && resource.getWidth() > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Example: a 1080 px wide view and an 800 × 600 bitmap give 1080 × 600 / 800 = 810 px.
            // The float cast keeps the ratio from being truncated to an integer.
            params.height = Math.round(width * (float) resource.getHeight() / resource.getWidth());
            view.setLayoutParams(params);
        }
    }
}
