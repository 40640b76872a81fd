// Stand-in for the Mapbox Maps SDK, not the SDK: a bitmap added to the style under an id.
package com.mapbox.maps.extension.style.image;

import android.graphics.Bitmap;

import com.mapbox.maps.Style;

public class ImageExtensionImpl {
    private final String imageId;
    private final Bitmap bitmap;

    private ImageExtensionImpl(String imageId, Bitmap bitmap) {
        this.imageId = imageId;
        this.bitmap = bitmap;
    }

    public void bindTo(Style style) {
        style.addImage(imageId, bitmap);
    }

    public static class Builder {
        private final String imageId;
        private Bitmap bitmap;

        public Builder(String imageId) {
            this.imageId = imageId;
        }

        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public ImageExtensionImpl build() {
            return new ImageExtensionImpl(imageId, bitmap);
        }
    }
}
