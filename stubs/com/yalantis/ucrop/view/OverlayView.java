// Stand-in for the uCrop fork the app was built with (com.yalantis.ucrop), not the library: dims
// all but the crop frame and draws the frame (and a 3x3 grid). In freestyle mode its corners can be
// dragged.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {
    /**
     * Only modes 0 and 1 exist here. uCrop also has FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH
     * (2), which this stub treats as disabled, because every value but 1 keeps the frame fixed.
     */
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0, FREESTYLE_CROP_MODE_ENABLE = 1;

    final RectF mCropRect = new RectF();
    GestureCropImageView mImage;
    private float mRatio;
    private boolean mShowGrid = true;
    private int mFreestyle, mCorner = -1;
    private final float mDp = getResources().getDisplayMetrics().density;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    public void setShowCropGrid(boolean show) { mShowGrid = show; invalidate(); }

    public void setFreestyleCropMode(int mode) { mFreestyle = mode; }

    /** width / height of the frame; 0 or less: the whole padded view. */
    void setTargetAspectRatio(float ratio) {
        mRatio = ratio;
        fitCropRect();
    }

    private void fitCropRect() {
        float pad = 16 * mDp, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0) return;
        if (mRatio > 0) {
            if (w / h > mRatio) w = h * mRatio; else h = w / mRatio;
        }
        mCropRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (mImage != null) mImage.setImageToWrapCropBounds();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { fitCropRect(); }

    @Override
    protected void onDraw(Canvas canvas) {
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(mCropRect, Path.Direction.CCW);
        Paint dim = new Paint();
        // The dimming colour is fixed here, while in uCrop it can be changed with setDimmedColor.
        dim.setColor(0x8C000000);
        canvas.drawPath(outside, dim);
        mPaint.setStrokeWidth(mDp);
        if (mShowGrid) {
            for (int i = 1; i < 3; i++) {
                float x = mCropRect.left + mCropRect.width() * i / 3, y = mCropRect.top + mCropRect.height() * i / 3;
                canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mPaint);
                canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mPaint);
            }
        }
        mPaint.setStrokeWidth(2 * mDp);
        canvas.drawRect(mCropRect, mPaint);
    }

    /** In freestyle mode a touch near a corner moves that corner; other touches go to the image. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mFreestyle != FREESTYLE_CROP_MODE_ENABLE) return false;
        float x = e.getX(), y = e.getY(), min = 48 * mDp, pad = 16 * mDp;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCorner = -1;
                // Only the four corners can be grabbed, while in uCrop a touch inside the frame
                // also drags the whole frame.
                for (int i = 0; i < 4; i++) {
                    float cx = i % 2 == 0 ? mCropRect.left : mCropRect.right, cy = i < 2 ? mCropRect.top : mCropRect.bottom;
                    if (Math.hypot(x - cx, y - cy) < 24 * mDp) mCorner = i;
                }
                return mCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mCorner < 0) return false;
                x = Math.max(pad, Math.min(x, getWidth() - pad));
                y = Math.max(pad, Math.min(y, getHeight() - pad));
                if (mCorner % 2 == 0) mCropRect.left = Math.min(x, mCropRect.right - min); else mCropRect.right = Math.max(x, mCropRect.left + min);
                if (mCorner < 2) mCropRect.top = Math.min(y, mCropRect.bottom - min); else mCropRect.bottom = Math.max(y, mCropRect.top + min);
                invalidate();
                return true;
            default:
                if (mCorner >= 0 && mImage != null) mImage.setImageToWrapCropBounds();
                mCorner = -1;
                return false;
        }
    }
}
