/*
 * Shows a horizontal track, a coloured fill and a bitmap thumb, and converts touches into a value
 * from min to max. The value is kept twice: progress in min..max and realProgress as a 0 to 1
 * fraction, and both are set by setProgress and by onTouchEvent. lineStart and lineLength are
 * computed only in onDraw from the current width, and onTouchEvent reuses them. setMin and setMax
 * neither redraw nor rescale, so they must be called before setProgress.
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

public class CustomSeekBarB2 extends View {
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

    public CustomSeekBarB2(Context context) {
        this(context, null);
    }

    public CustomSeekBarB2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBarB2(Context context, AttributeSet attrs, int defStyleAttr) {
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
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb_b2);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scaling x and y separately gives a square thumb of thumbSize on both sides.
        matrix.postScale(thumbSize / (float) width, thumbSize / (float) height);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Example: min 20, max 120 and progress 70 give 0.5.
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
        lineLength = getWidth() - thumbSize;
        lineStart = thumbSize / 2;
        int lineEnd = lineStart + lineLength;
        // The track runs half a thumb above the bottom edge; with height thumbSize + 10 the
        // thumb's top sits 10 px below the view's top.
        int y = getHeight() - thumbSize / 2;
        paint.setColor(normalColor);
        canvas.drawLine(lineStart, y, lineEnd, y, paint);
        paint.setColor(progressColor);
        // The bitmap's left edge is at thumbX, which puts its centre on the fill's end at thumbX +
        // lineStart.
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
        // Exact widths keep their size but grow to at least two thumbs; other modes take the
        // smaller of the offered size and two thumbs.
        return mode == MeasureSpec.EXACTLY ? Math.max(size, thumbSize * 2) : Math.min(size, thumbSize * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from intercepting the remaining events of this gesture.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        realProgress = (event.getX() - lineStart) / lineLength;
        if (realProgress >= 1) {
            realProgress = 1;
        }
        if (realProgress <= 0) {
            realProgress = 0;
        }
        // Example: with min 20 and max 120, a fraction of 0.25 gives 45.
        progress = realProgress * (max - min) + min;
        postInvalidate();
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onChange(progress);
        }
        return true;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.onSeekChangeListener = onSeekChangeListener;
    }

    public interface OnSeekChangeListener {
        public void onChange(float progress);
    }
}
