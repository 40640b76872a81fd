/*
 * Wraps both touch entry points of ViewPager. With canSwipe false it neither intercepts nor
 * handles events. Otherwise it delegates and turns an IllegalArgumentException into "not handled".
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (pages then change only through setCurrentItem),
 * and which drops the pointer-index errors a zoomed PhotoView child can cause during multi-touch.
 */
public class HackyViewPager extends ViewPager {

    /**
     * Defaults to true; a change takes effect from the next touch event.
     */
    private boolean canSwipe = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            // Not intercepting leaves events with the children, so page content stays interactive
            // while paging is locked.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Only the failing event is dropped; the gesture continues with the next one.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
