// Stand-in for the uCrop fork the app was built with (com.yalantis.ucrop), not the library: the
// image behind the crop frame; drag to move, pinch to zoom; it always covers the frame.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;

public class GestureCropImageView extends TransformImageView {
    OverlayView mOverlay;
    private float mTargetRatio, mLastX, mLastY;
    private final ScaleGestureDetector mScale;

    public GestureCropImageView(Context context) {
        super(context);
        mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Pinching has no lower or upper limit here; uCrop keeps the image scale between a
                // minimum and a maximum.
                mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                apply();
                if (mListener != null) mListener.onScale(currentScale());
                return true;
            }
        });
    }

    /** No turning gesture is offered here; postRotate still turns the image. */
    public void setRotateEnabled(boolean enabled) { }

    /** width / height of the crop; 0: that of the image. */
    public void setTargetAspectRatio(float ratio) {
        mTargetRatio = ratio;
        updateFrame();
    }

    private void updateFrame() {
        if (mOverlay == null) return;
        float r = mTargetRatio;
        if (r <= 0 && mBitmap != null) r = mBitmap.getWidth() / (float) mBitmap.getHeight();
        mOverlay.setTargetAspectRatio(r);
    }

    @Override
    protected void onImageLaidOut() {
        updateFrame();
        setImageToWrapCropBounds();
    }

    /** Scales (up only as needed) and moves the image so that it covers the whole crop frame. */
    public void setImageToWrapCropBounds() {
        // The image jumps into place at once here; uCrop animates this correction by default.
        if (mBitmap == null || mOverlay == null || mOverlay.mCropRect.isEmpty()) return;
        RectF crop = mOverlay.mCropRect, img = mapped();
        float s = Math.max(1f, Math.max(crop.width() / img.width(), crop.height() / img.height()));
        mMatrix.postScale(s, s, crop.centerX(), crop.centerY());
        img = mapped();
        float dx = img.left > crop.left ? crop.left - img.left : img.right < crop.right ? crop.right - img.right : 0;
        float dy = img.top > crop.top ? crop.top - img.top : img.bottom < crop.bottom ? crop.bottom - img.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        apply();
    }

    private RectF mapped() {
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(r);
        return r;
    }

    /**
     * There is no double tap zoom here, unlike uCrop, whose gesture listener zooms in on a double
     * tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mBitmap == null) return false;
        mScale.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mScale.isInProgress() && e.getPointerCount() == 1) {
                    mMatrix.postTranslate(e.getX() - mLastX, e.getY() - mLastY);
                    apply();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds();
                break;
        }
        mLastX = e.getX();
        mLastY = e.getY();
        return true;
    }

    /** Cuts the framed part out of the image at its own resolution and writes it to the output uri. */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        if (mBitmap == null || mOverlay == null || mOutputUri == null) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        setImageToWrapCropBounds();
        RectF crop = new RectF(mOverlay.mCropRect);
        float scale = currentScale();
        Matrix m = new Matrix(mMatrix);
        m.postTranslate(-crop.left, -crop.top);
        m.postScale(1 / scale, 1 / scale);
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] origin = {crop.left, crop.top};
        inverse.mapPoints(origin);
        Bitmap source = mBitmap;
        Runnable job = () -> {
            try {
                int w = Math.max(1, Math.round(crop.width() / scale)), h = Math.max(1, Math.round(crop.height() / scale));
                Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                new Canvas(out).drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG));
                String path = mOutputUri.getPath();
                try (FileOutputStream os = new FileOutputStream(path)) { out.compress(format, quality, os); }
                post(() -> callback.onBitmapCropped(mOutputUri, path, Math.round(origin[0]), Math.round(origin[1]), w, h));
            } catch (Exception e) {
                post(() -> callback.onCropFailure(e));
            }
        };
        if (mExecutor != null) mExecutor.execute(job); else new Thread(job).start();
    }
}
