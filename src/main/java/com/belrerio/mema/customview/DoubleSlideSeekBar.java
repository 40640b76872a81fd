/*
 * Maps values from 0 to bigValue linearly onto a track that is inset by the thumb radius at both
 * ends. onDraw draws a grey track and a coloured segment between the two thumbs. On touch, the
 * thumb nearer to the finger is chosen on down and follows the finger while it moves, and
 * smallRange never passes bigRange. The setters only store values, and update() redraws after
 * them.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Range slider over 0..bigValue with two thumbs. Dragging a thumb reports the chosen
 * [smallRange, bigRange] to the listener; update() redraws after the values are set in code.
 */
public class DoubleSlideSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp; it also insets the track ends so thumbs at 0 and bigValue stay fully visible, and it
     * sets the view's height.
     */
    private final float thumbRadius;
    private float bigValue = 100;
    private float smallRange;
    private float bigRange = 100;
    /**
     * 0 drags the small thumb, 1 the big thumb, and -1 means no drag.
     */
    private int dragThumb = -1;
    private onRangeListener onRangeListener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setBigValue(float bigValue) {
        this.bigValue = bigValue;
    }

    public float getBigValue() {
        return bigValue;
    }

    public void setSmallRange(float smallRange) {
        this.smallRange = smallRange;
    }

    public void setBigRange(float bigRange) {
        this.bigRange = bigRange;
    }

    public void update() {
        invalidate();
    }

    public void setOnRangeListener(onRangeListener onRangeListener) {
        this.onRangeListener = onRangeListener;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // View width minus both paddings and one thumb radius at each end.
        return getWidth() - getPaddingRight() - thumbRadius - left();
    }

    private float toX(float value) {
        // Example: width 220, no padding, radius 10 give left 10 and track 200; with bigValue 100,
        // value 25 maps to x 60. A bigValue of 0 or less puts every value at the left end.
        return bigValue <= 0 ? left() : left() + trackWidth() * value / bigValue;
    }

    private float toValue(float x) {
        // Inverse of toX, clamped to 0..bigValue: in the same setup x 60 gives 25. A zero-width
        // track gives 0.
        float v = trackWidth() <= 0 ? 0 : (x - left()) / trackWidth() * bigValue;
        return Math.max(0, Math.min(bigValue, v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one thumb plus vertical padding, and width takes what the parent offers.
        int h = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), cy, left() + trackWidth(), cy, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
        canvas.drawLine(toX(smallRange), cy, toX(bigRange), cy, paint);
        canvas.drawCircle(toX(smallRange), cy, thumbRadius, paint);
        canvas.drawCircle(toX(bigRange), cy, thumbRadius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties, including both thumbs at the same x, pick the small thumb.
                dragThumb = Math.abs(x - toX(smallRange)) <= Math.abs(x - toX(bigRange)) ? 0 : 1;
                // Keeps scrolling parents from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Down falls through here, so the chosen thumb jumps straight to the touch point.
                float value = toValue(x);
                if (dragThumb == 0) {
                    // Each thumb is capped by the other, which keeps smallRange <= bigRange.
                    smallRange = Math.min(value, bigRange);
                } else if (dragThumb == 1) {
                    bigRange = Math.max(value, smallRange);
                }
                invalidate();
                if (onRangeListener != null) {
                    // Reported on every down and move, even when neither value changed.
                    onRangeListener.onRange(smallRange, bigRange);
                }
                return true;
            default:
                // Up and cancel end the drag, so later moves change neither thumb.
                dragThumb = -1;
                return true;
        }
    }

    public interface onRangeListener {
        void onRange(float smallRange, float bigRange);
    }
}
