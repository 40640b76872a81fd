/*
 * Draws the page dots of a banner-library indicator, sized and coloured from the inherited config.
 * onMeasure sizes the row and caches the dot radii and maxRadius, then onDraw walks the pages from
 * left to right. The current page gets a disc with a smaller selected-colour dot inside, and every
 * other page gets a single small dot. With one page or none, the custom sizing and drawing are
 * skipped.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belrerio.mema.R;
import com.youth.banner.indicator.BaseIndicator;

public class MyCircleIndicator extends BaseIndicator {

    private int mNormalRadius;
    private int mSelectedRadius;

    private int maxRadius;

    public MyCircleIndicator(Context context) {
        this(context, null);
    }

    public MyCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = config.getIndicatorSize();
        if (count <= 1)
            return;
        // Radii are re-read from config here, so changes made after construction are picked up.
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        // maxRadius is the vertical centre of every dot. It is set only here, so drawing relies on
        // a measure pass having run first.
        maxRadius = Math.max(mSelectedRadius, mNormalRadius);

        // The width is one selected slot plus count - 1 normal slots and gaps. For example, 3
        // pages with normal width 8, selected width 16 and space 6 give 2*8 + 16 + 2*6 = 44 by 16
        // pixels.
        int measureWidth = (count - 1) * config.getNormalWidth() + config.getSelectedWidth() + (count - 1) * config.getIndicatorSpace();
        int measureHeigh = Math.max(config.getNormalWidth(), config.getSelectedWidth());
        setMeasuredDimension(measureWidth, measureHeigh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        float left = 0;
        for (int i = 0; i < count; i++) {
            int width = config.getCurrentPosition() == i ? config.getSelectedWidth() : config.getNormalWidth();
            int radius = config.getCurrentPosition() == i ? mSelectedRadius : mNormalRadius;
            if (config.getCurrentPosition() == i) {
                // The current page draws a full-size disc in banner_select, then a dot of half its
                // radius in the selected colour on top.
                mPaint.setColor(getContext().getResources().getColor(R.color.banner_select));
                canvas.drawCircle(left + radius, maxRadius, radius, mPaint);

                mPaint.setColor(config.getSelectedColor());
                canvas.drawCircle(left + radius, maxRadius, radius / 2f, mPaint);

            } else {
                // Other pages draw only a dot of half the normal radius, so it is smaller than its
                // slot.
                mPaint.setColor(config.getNormalColor());
                canvas.drawCircle(left + radius, maxRadius, radius / 2f, mPaint);
            }
            // Advances by the width of the slot just drawn plus the gap, matching the width from
            // onMeasure.
            left += width + config.getIndicatorSpace();
        }

    }
}
