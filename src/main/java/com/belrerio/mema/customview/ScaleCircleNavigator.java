/*
 * Draws one dot per page, centred vertically, from the count, position, scroll offset, radius,
 * paint and spacing held by CircleNavigatorBase. Each dot gets a weight from 0 to 1 that blends
 * its colour from normal to selected and scales its radius up to 1.5 times.
 */
package com.belrerio.mema.customview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Dot page indicator whose current dot is larger and in the selected colour; while the pager
 * scrolls, size and colour pass over to the next dot.
 */
public class ScaleCircleNavigator extends CircleNavigatorBase {

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;

    public ScaleCircleNavigator(Context context) {
        super(context);
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        // Spacing moves the dots, so measuring and layout run again instead of a plain redraw.
        requestLayout();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            // 1 for the current dot, falling to 0 as the next one scrolls in
            float selected = i == position ? 1 - offset : i == position + 1 ? offset : 0;
            paint.setColor((Integer) argbEvaluator.evaluate(selected, normalCircleColor, selectedCircleColor));
            // Example: position 2 with offset 0.25 gives dot 2 weight 0.75 and radius 1.375 times,
            // and dot 3 weight 0.25 and radius 1.125 times.
            canvas.drawCircle(centerX(i), cy, radius * (1 + 0.5f * selected), paint);
        }
    }
}
