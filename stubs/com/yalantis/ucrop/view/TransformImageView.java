// Stand-in for the uCrop fork the app was built with (com.yalantis.ucrop), not the library: shows a
// bitmap through a matrix that can be moved, scaled and turned.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class TransformImageView extends ImageView {
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix mMatrix = new Matrix();
    protected Bitmap mBitmap;
    protected Uri mOutputUri;
    protected Executor mExecutor;
    protected float mAngle;
    protected TransformImageListener mListener;

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) { mListener = listener; }

    /** Decodes the input on the executor (at most about 2048 px a side); the crop is later written to output. */
    public void setImageUri(Uri input, Uri output, Executor executor) {
        mOutputUri = output;
        mExecutor = executor;
        executor.execute(() -> {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(input)) { BitmapFactory.decodeStream(in, null, o); }
                o.inSampleSize = 1;
                while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
                o.inJustDecodeBounds = false;
                Bitmap b;
                // The bitmap is shown as stored, with no turn for its EXIF orientation, which
                // uCrop applies while loading.
                try (InputStream in = getContext().getContentResolver().openInputStream(input)) { b = BitmapFactory.decodeStream(in, null, o); }
                if (b == null) throw new IllegalArgumentException("Cannot decode " + input);
                post(() -> {
                    mBitmap = b;
                    setImageBitmap(b);
                    mMatrix.reset();
                    mAngle = 0;
                    onImageLaidOut();
                    if (mListener != null) mListener.onLoadComplete();
                });
            } catch (Exception e) {
                post(() -> { if (mListener != null) mListener.onLoadFailure(e); });
            }
        });
    }

    /** Called once a new bitmap is shown. */
    protected void onImageLaidOut() { setImageMatrix(mMatrix); }

    protected float currentScale() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    protected void apply() {
        setImageMatrix(mMatrix);
        invalidate();
    }

    /** Turns the image by the angle (degrees) about the view's centre. */
    public void postRotate(float angle) {
        mMatrix.postRotate(angle, getWidth() / 2f, getHeight() / 2f);
        // The angle reported here ranges from -360 to 360, e.g. 270 after three 90-degree turns.
        // uCrop reads it from the matrix as -180 to 180, giving -90 for the same turns.
        mAngle = (mAngle + angle) % 360;
        apply();
        if (mListener != null) mListener.onRotate(mAngle);
    }
}
