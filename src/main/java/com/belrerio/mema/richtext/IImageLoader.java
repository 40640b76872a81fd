/*
 * Defines a one-method hook the app supplies through XRichText; RichTextEditor always passes 0 as
 * imageHeight.
 */
package com.belrerio.mema.richtext;

import android.widget.ImageView;

/**
 * Loads a picture of the rich text into its view. imageHeight above 0 asks for that height at
 * full width; 0 or less lets the loader size the view from the picture.
 */
public interface IImageLoader {
    void loadImage(String imagePath, ImageView imageView, int imageHeight);
}
