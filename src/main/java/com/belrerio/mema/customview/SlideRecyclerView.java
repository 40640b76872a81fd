/*
 * Takes over a touch sequence only once it turns into a clear horizontal drag over a row that has
 * a menu, then moves that row with scrollTo until the finger lifts. touchItem is the row under the
 * current gesture, openItem is the row left open by the last one, and sliding marks that this view
 * owns the gesture. onInterceptTouchEvent sets them and onTouchEvent reads them, so a gesture that
 * never passes the slop goes to the RecyclerView and its rows as usual.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose rows slide left to show a menu. A row's root must be a ViewGroup whose last
 * child is the menu, laid out past the right edge with a fixed width; a horizontal drag scrolls
 * the row by up to that width. One row is open at a time.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX, downY, lastX;
    private View touchItem;
    private View openItem;
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns the width of the root's last child, or 0 when the root is not a ViewGroup or has
     * fewer than two children; rows that report 0 never slide.
     */
    private static int menuWidth(View item) {
        if (item instanceof ViewGroup && ((ViewGroup) item).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) item;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                sliding = false;
                touchItem = findChildViewUnder(e.getX(), e.getY());
                // A new touch on any other row, or on empty space, closes the open row at once.
                if (openItem != null && openItem != touchItem) {
                    openItem.scrollTo(0, 0);
                    openItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                // The move must pass the touch slop and be more horizontal than vertical, so
                // vertical list scrolling still works.
                if (touchItem != null && menuWidth(touchItem) > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    sliding = true;
                    lastX = e.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding || touchItem == null) {
            return super.onTouchEvent(e);
        }
        int max = menuWidth(touchItem);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Scroll grows as the finger moves left: at scrollX 50, a 30 px move to the left
                // gives 80, which is then clamped to 0..menu width.
                int x = (int) (touchItem.getScrollX() + lastX - e.getX());
                touchItem.scrollTo(Math.max(0, Math.min(max, x)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row settles to the nearer end: with a 200 px menu, releasing at 120 opens it
                // to 200 and releasing at 90 closes it to 0.
                boolean open = touchItem.getScrollX() > max / 2;
                touchItem.scrollTo(open ? max : 0, 0);
                openItem = open ? touchItem : null;
                sliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rows are recycled, so an open row is closed whenever the data changes under it.
     */
    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        child.scrollTo(0, 0);
        if (child == openItem) {
            openItem = null;
        }
    }
}
