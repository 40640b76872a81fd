/*
 * Draws from the base class's geometry and pager state: a hollow dot at every page and a filled
 * dot placed between the current page and the next by the scroll offset.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Dot page indicator: one hollow dot per page and a filled dot that slides between them as the
 * pager scrolls, all in the circle colour.
 */
public class MyCircleNavigator extends CircleNavigatorBase {

    private int circleColor = Color.GRAY;

    public MyCircleNavigator(Context context) {
        super(context);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw without dots; this also keeps next below from becoming -1.
        if (circleCount <= 0) {
            return;
        }
        float cy = getHeight() / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        // The outline is one third of a radius wide.
        paint.setStrokeWidth(radius / 3);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(centerX(i), cy, radius, paint);
        }
        // 选中圆点随滑动偏移在相邻两点之间移动
        int next = Math.min(position + 1, circleCount - 1);
        // next is clamped to the last dot, so on the last page the filled dot cannot move past it.
        // Example: centres 22 and 50 at offset 0.5 give x 36.
        float x = centerX(position) + (centerX(next) - centerX(position)) * offset;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, cy, radius, paint);
    }
}
