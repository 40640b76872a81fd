// Stand-in for WheelPicker (com.aigestudio.wheelpicker), not the library: a vertical wheel of the
// items' texts with the selected one in the middle between two lines. Drag or fling it; when it
// comes to rest on a new item the listeners are told.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        /** 0 idle, 1 dragging, 2 settling. */
        void onWheelScrollStateChanged(int state);
    }

    private List mData = new ArrayList();
    private int mVisible = 7, mSelected, mState, mItemHeight;
    private float mScroll, mLastY;
    private OnItemSelectedListener mItemListener;
    private OnWheelChangeListener mWheelListener;
    private final OverScroller mScroller;
    private VelocityTracker mVelocity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context) { this(context, null); }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mItemHeight = (int) ((fm.descent - fm.ascent) * 1.8f);
    }

    public List getData() { return mData; }

    /** New items; the selected position stays, pulled back into the new list if needed. */
    public void setData(List data) {
        // Null becomes an empty list here, whereas WheelPicker throws a NullPointerException for
        // null data.
        mData = data == null ? new ArrayList() : data;
        mScroller.forceFinished(true);
        setSelected(mSelected);
        requestLayout();
    }

    public void setSelectedItemPosition(int position) {
        mScroller.forceFinished(true);
        setSelected(position);
    }

    public int getCurrentItemPosition() { return mSelected; }

    public void setVisibleItemCount(int count) {
        // A count below 2 becomes 1 here, whereas WheelPicker throws an ArithmeticException for
        // it. Both raise an even count by one, for example 6 to 7.
        mVisible = Math.max(1, count | 1);
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) { mItemListener = l; }

    public void setOnWheelChangeListener(OnWheelChangeListener l) { mWheelListener = l; }

    private void setSelected(int position) {
        mSelected = Math.max(0, Math.min(position, mData.size() - 1));
        mScroll = mSelected * mItemHeight;
        invalidate();
    }

    private int maxScroll() { return Math.max(0, mData.size() - 1) * mItemHeight; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float w = 0;
        for (Object o : mData) w = Math.max(w, mPaint.measureText(String.valueOf(o)));
        setMeasuredDimension(resolveSize((int) w + getPaddingLeft() + getPaddingRight() + mItemHeight, widthSpec),
                resolveSize(mVisible * mItemHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, cx = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int first = (int) Math.floor(mScroll / mItemHeight) - mVisible / 2 - 1;
        for (int i = Math.max(0, first); i < mData.size() && i <= first + mVisible + 2; i++) {
            float y = cy + i * mItemHeight - mScroll;
            float near = Math.min(1f, Math.abs(y - cy) / (mVisible / 2f * mItemHeight + 1));
            mPaint.setColor(Math.abs(y - cy) < mItemHeight / 2f ? Color.BLACK : Color.argb((int) (255 * (1 - near * 0.8f)), 136, 136, 136));
            canvas.drawText(String.valueOf(mData.get(i)), cx, y - (fm.ascent + fm.descent) / 2f, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - mItemHeight / 2f, getWidth(), cy - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, cy + mItemHeight / 2f, getWidth(), cy + mItemHeight / 2f, mPaint);
    }

    private void state(int s) {
        if (mState == s) return;
        mState = s;
        if (mWheelListener != null) mWheelListener.onWheelScrollStateChanged(s);
    }

    private void scrollTo(float y) {
        mScroll = Math.max(0, Math.min(y, maxScroll()));
        if (mWheelListener != null) mWheelListener.onWheelScrolled((int) mScroll);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || mData.isEmpty()) return false;
        if (mVelocity == null) mVelocity = VelocityTracker.obtain();
        mVelocity.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                state(1);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(mScroll - (e.getY() - mLastY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocity.computeCurrentVelocity(1000);
                mScroller.fling(0, (int) mScroll, 0, (int) -mVelocity.getYVelocity(), 0, 0, 0, maxScroll());
                mScroller.setFinalY(Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight);
                mVelocity.recycle();
                mVelocity = null;
                state(2);
                invalidate();
                break;
        }
        mLastY = e.getY();
        return true;
    }

    @Override
    public void computeScroll() {
        if (mState != 2) return;
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
            return;
        }
        int old = mSelected;
        setSelected(Math.round(mScroll / mItemHeight));
        state(0);
        if (mSelected != old) {
            if (mWheelListener != null) mWheelListener.onWheelSelected(mSelected);
            if (mItemListener != null) mItemListener.onItemSelected(this, mData.get(mSelected), mSelected);
        }
    }
}
