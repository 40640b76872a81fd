// Stand-in for the uCrop fork the app was built with (com.yalantis.ucrop), not the library: result
// of GestureCropImageView.cropAndSaveImage, on the main thread.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    /** offsetX/offsetY: the crop's top left in the source image; imageWidth/imageHeight: the saved image's size. */
    void onBitmapCropped(Uri resultUri, String filePath, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
