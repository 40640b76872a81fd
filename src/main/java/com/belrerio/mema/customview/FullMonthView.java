/*
 * Draws each day cell of a month calendar: the day number, coloured by whether it is today or a
 * day of the shown month inside the range, and, for days that carry a scheme, a filled circle
 * below the number with the first scheme's text inside it. Selection has no separate drawing of
 * its own; it only changes the circle's colour.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

import java.util.List;

public class FullMonthView extends MonthView {
    /**
     * Fill paint for the cell background, recoloured on every draw call.
     */
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FullMonthView(Context context) {
        super(context);
        mRectPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(50f, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        mRectPaint.setColor(Color.TRANSPARENT);
        // The rectangle is inset one pixel on each side so the rectangles of neighbouring cells do
        // not touch.
        canvas.drawRect(x + 1, y + 1, x + mItemWidth - 1, y + mItemHeight - 1, mRectPaint);

        final int cx = x + mItemWidth / 2;
        // The day number's baseline sits 20dp below the cell top, and the circle and the scheme
        // text are placed relative to it.
        final int top = y + AppUtils.dipToPx(getContext(), 20);
        final boolean isInRange = isInRange(calendar);
        final String text = String.valueOf(calendar.getDay());
        // Order matters: today wins over every other case, and a day of the shown month that falls
        // outside the range drops to the other-month paint.
        if (calendar.isCurrentDay()) {
            canvas.drawText(text, cx, top, mCurDayTextPaint);
        } else if (calendar.isCurrentMonth() && isInRange) {
            canvas.drawText(text, cx, top, mCurMonthTextPaint);
        } else {
            canvas.drawText(text, cx, top, mOtherMonthTextPaint);
        }
        if (hasScheme) {
            // A selected scheme day gets the full main colour and any other scheme day gets the 80
            // variant.
            if (isSelected) {
                mSchemePaint.setStyle(Paint.Style.FILL);
                mSchemePaint.setColor(getContext().getResources().getColor(R.color.main_color));
            }else {
                mSchemePaint.setStyle(Paint.Style.FILL);
                mSchemePaint.setColor(getContext().getResources().getColor(R.color.main_color_80));
            }
            // Worked example: for a cell top y, the baseline is y+20dp and the circle centre is
            // y+42dp with a 16dp radius, so the circle spans y+26dp to y+58dp.
            canvas.drawCircle(cx, top + AppUtils.dipToPx(getContext(), 22), AppUtils.dipToPx(getContext(), 16), mSchemePaint);
            List<Calendar.Scheme> schemes = calendar.getSchemes();
            // The circle is drawn for any scheme day, but its text only for days of the shown
            // month, and only the first scheme is shown.
            if (schemes != null && schemes.size() != 0 && calendar.isCurrentMonth()) {
                // These settings change the shared scheme text paint on every call rather than
                // once.
                mSchemeTextPaint.setTextSize(AppUtils.spToPx(getContext(), 18));
                Typeface textTypeface = Typeface.DEFAULT_BOLD;
                textTypeface = Typeface.create(textTypeface, Typeface.BOLD);
                mSchemeTextPaint.setTypeface(textTypeface);
                mSchemeTextPaint.setColor(getContext().getResources().getColor(R.color.white));
                // Baseline at y+48dp, 6dp below the circle centre, so the 18sp bold text sits
                // roughly centred in the circle.
                canvas.drawText(String.valueOf(schemes.get(0).getScheme()), cx, top + AppUtils.dipToPx(getContext(), 28), mSchemeTextPaint);
            }
        }
    }

    /**
     * Scheme drawing happens in onDrawText, so this method stays empty.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    /**
     * Draws no selection highlight and returns true.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }
}
