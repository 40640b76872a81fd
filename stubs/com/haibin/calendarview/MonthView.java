// Stand-in for CalendarView (com.haibin.calendarview), not the library: a 6 x 7 grid of the current
// month whose cells a subclass draws; a tap selects a day of the month. Nothing hands it schemes
// here, so its days carry none.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MonthView extends View {
    protected int mItemWidth, mItemHeight;
    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Calendar> mDays = new ArrayList<>();
    private int mSelected = -1;

    public MonthView(Context context) {
        super(context);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSchemeTextPaint}) {
            p.setTextSize(14 * sp);
            p.setTextAlign(Paint.Align.CENTER);
        }
        mOtherMonthTextPaint.setColor(Color.LTGRAY);
        mCurDayTextPaint.setColor(Color.RED);
        java.util.Calendar now = java.util.Calendar.getInstance();
        setMonth(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
    }

    /** Fills the grid with month (1..12) of year, weeks starting on Sunday. */
    private void setMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance(), today = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            int m = c.get(java.util.Calendar.MONTH) + 1, d = c.get(java.util.Calendar.DAY_OF_MONTH);
            boolean isToday = c.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && c.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR);
            mDays.add(new Calendar(d, isToday, m == month));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    /** Every day is selectable here. */
    protected boolean isInRange(Calendar calendar) { return true; }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / 6;
        for (int i = 0; i < mDays.size(); i++) {
            Calendar day = mDays.get(i);
            int x = i % 7 * mItemWidth, y = i / 7 * mItemHeight;
            boolean scheme = day.getSchemes() != null && !day.getSchemes().isEmpty(), selected = i == mSelected;
            // Here the return value decides the isSelected passed to onDrawText and the scheme is
            // drawn either way; in the library the text always gets the selection and a false
            // return skips the scheme.
            if (selected) selected = onDrawSelected(canvas, day, x, y, scheme);
            if (scheme) onDrawScheme(canvas, day, x, y);
            onDrawText(canvas, day, x, y, scheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int i = Math.min(5, (int) e.getY() / mItemHeight) * 7 + Math.min(6, (int) e.getX() / mItemWidth);
            // The selection is only stored and redrawn here; no listener hears it, where the
            // library reports it through CalendarView's selection listener.
            if (mDays.get(i).isCurrentMonth() && isInRange(mDays.get(i))) {
                mSelected = i;
                invalidate();
            }
        }
        return true;
    }

    /** Draws the selected look; return true to have the text drawn as selected. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
