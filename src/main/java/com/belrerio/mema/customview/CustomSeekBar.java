/*
 * Draws a horizontal track with a filled part and a bitmap thumb, and turns touches into a value
 * between min and max. progress holds the value in that range, and realProgress holds the same
 * position as a 0 to 1 fraction; setProgress and onTouchEvent each update both. onDraw sets
 * lineStart and lineLength from the current width, and touches are mapped with those values. Set
 * min and max before setProgress, since only setProgress and touches recompute the fraction.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class CustomSeekBar extends View {
    private Paint paint;
    private int progressHeight;
    private int lineStart, lineLength;
    private int normalColor, progressColor;
    private float realProgress, progress;
    private float max = 100;
    private int min;
    private Bitmap bitmap;
    private int thumbSize;
    private OnSeekChangeListener onSeekChangeListener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressHeight = AppUtils.dipToPx(context, 7);
        normalColor = context.getResources().getColor(R.color.color_f5f5f5);
        progressColor = Color.parseColor("#1EF0A1");
        this.paint = new Paint();
        this.paint.setColor(normalColor);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(progressHeight);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        thumbSize = AppUtils.dipToPx(context, 30);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the thumb becomes a thumbSize square whatever the
        // drawable's shape.
        matrix.postScale(thumbSize / (float) width, thumbSize / (float) height);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // With min 0 and max 100, progress 25 gives 0.25.
        realProgress = (progress - min) / (max - min);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is inset half a thumb at each end so the thumb stays inside the view; width
        // 300 px and thumbSize 90 px give lineStart 45 and lineLength 210.
        lineLength = getWidth() - thumbSize;
        lineStart = thumbSize / 2;
        int lineEnd = lineStart + lineLength;
        int y = getHeight() - thumbSize / 2;
        paint.setColor(normalColor);
        canvas.drawLine(lineStart, y, lineEnd, y, paint);
        paint.setColor(progressColor);
        // thumbX is the bitmap's left edge, so the thumb's centre lands at thumbX + lineStart, the
        // end of the filled part; 0.25 gives thumbX 52.5 and centre 97.5.
        float thumbX = realProgress * lineLength;
        canvas.drawLine(lineStart, y, thumbX + lineStart, y, paint);
        canvas.drawBitmap(bitmap, thumbX, y - thumbSize / 2f, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = getMyMeasureWidth(widthMeasureSpec);
        int mHeight = getMyMeasureHeight(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    private int getMyMeasureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // An exact size is kept but never less than thumbSize + 10. An unspecified size gives
        // thumbSize + 10. Otherwise this is the smaller of the offered size and thumbSize + 10.
        return mode == MeasureSpec.EXACTLY ? Math.max(size, thumbSize + 10)
                : mode == MeasureSpec.UNSPECIFIED ? thumbSize + 10 : Math.min(size, thumbSize + 10);
    }

    private int getMyMeasureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        return mode == MeasureSpec.EXACTLY ? Math.max(size, thumbSize * 2) : Math.min(size, thumbSize * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the rest of the gesture.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        // Touch x 150 gives (150 - 45) / 210 = 0.5, so progress 50 with min 0 and max 100; points
        // past either end clamp to 0 or 1.
        realProgress = (event.getX() - lineStart) / lineLength;
        if (realProgress >= 1) {
            realProgress = 1;
        }
        if (realProgress <= 0) {
            realProgress = 0;
        }
        progress = realProgress * (max - min) + min;
        postInvalidate();
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onChange(progress);
        }
        // Returning true keeps every move of the gesture coming here, so each one updates the
        // value and calls the listener.
        return true;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.onSeekChangeListener = onSeekChangeListener;
    }

    public interface OnSeekChangeListener {
        public void onChange(float progress);
    }
}
