/*
 * Measures the first child to the full given width and lays every child out side by side from the
 * left, so the menu children sit just past the right edge. Scrolling the layout itself by up to
 * their summed width slides them into view. onInterceptTouchEvent decides when a horizontal drag
 * starts. onTouchEvent follows the finger with scrollTo and, on release, settles through moveTo,
 * which is the only place that changes open and fires the callback.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that slides left to show its menu. The first child is the content and fills the width; the
 * other children are the menu, laid out after it to the right. The callback reports each change
 * between open and closed.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean open;
    private boolean dragging;
    private float downX, downY, lastX;
    private CallBack callBack;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swipe off also closes the row, so a menu is never left open while it cannot be
        // dragged back.
        if (!swipeEnable) {
            moveTo(false);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Sums the measured widths of every child after the first; it is 0 before measuring or when
     * there are no menu children, and then the row cannot scroll.
     */
    private int menuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth();
        }
        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the content child is forced to the exact width; menu children keep the width
            // asked for in their layout params.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The height is the tallest child, resolved against the parent's spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is laid out at the full layout height, whatever its measured height.
            child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops ancestors such as a list from taking the gesture back once the drag
                    // has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            // Reached when no child took the down; returning true keeps the rest of the gesture
            // coming here.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles to the nearer end, e.g. a 160 px menu released at 90 opens. A tap
                // with no drag on an open row closes it.
                if (dragging) {
                    moveTo(getScrollX() > menuWidth() / 2);
                } else if (open) {
                    moveTo(false);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveTo(boolean toOpen) {
        scrollTo(toOpen ? menuWidth() : 0, 0);
        // The callback fires only on a real change, so repeated closes stay quiet.
        if (toOpen != open) {
            open = toOpen;
            if (callBack != null) {
                if (open) {
                    callBack.onOpen();
                } else {
                    callBack.onClose();
                }
            }
        }
    }

    public interface CallBack {
        void onOpen();

        void onClose();
    }
}
