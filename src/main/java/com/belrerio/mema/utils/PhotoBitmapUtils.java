/*
 * Reads a photo's EXIF orientation, rotates the decoded bitmap by 90, 180 or 270 degrees and
 * overwrites the file with the result as JPEG.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /** Turns a camera photo upright according to its EXIF orientation and saves it in place. */
    public static void amendRotatePhoto(String path, Context context) {
        int degree;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                // Normal, flipped and transposed orientations leave the file untouched.
                default: return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Nothing is written when the file cannot be decoded.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 keeps recompression loss small; the rewritten file has no orientation
            // tag, so viewers do not turn it a second time.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
