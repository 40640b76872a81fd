/*
 * Holds the dot geometry for page indicators and the pager state that MagicIndicator's navigator
 * callbacks feed in. onPageScrolled and onPageSelected store the position and offset and request a
 * redraw. Subclasses draw from those fields, using centerX for the dot positions. Radius and
 * spacing come from screen density (3 dp and 8 dp).
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Shared part of the dot page indicators: the dot count, the spacing, and the current position
 * with its scroll offset, which the subclasses draw from.
 */
abstract class CircleNavigatorBase extends View implements IPagerNavigator {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float radius;
    protected int circleCount;
    protected float circleSpacing;
    protected int position;
    protected float offset;

    CircleNavigatorBase(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        circleSpacing = 8 * density;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
    }

    protected float centerX(int i) {
        // Centres the row of dots; total is every dot's diameter plus the gaps between them.
        // Example: 3 dots, radius 6, spacing 16 give total 68, so in a 100 px view the centres are
        // 22, 50 and 78.
        float total = circleCount * radius * 2 + Math.max(0, circleCount - 1) * circleSpacing;
        return (getWidth() - total) / 2f + radius + i * (radius * 2 + circleSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width counts four radii per dot plus the gaps, and desired height is four radii;
        // resolveSize lets the parent's spec override both.
        int w = (int) (circleCount * radius * 4 + Math.max(0, circleCount - 1) * circleSpacing);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        // positionOffset is the fraction from 0 to 1 of the way toward the next page, which
        // subclasses use to interpolate.
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // Resetting the offset puts the selected dot exactly on its page.
        this.offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // The dot count may have changed, so both the size and the drawing are refreshed.
        requestLayout();
        invalidate();
    }
}
