/*
 * Lets the parent do its colour blending first, then sets both scale axes from the same percent
 * the pager reports, moving linearly between minScale and full size.
 */
package com.belrerio.mema.customview;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Tab title that, on top of the colour blend, grows to full size as its page scrolls in and shrinks
 * to minScale as it scrolls out.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With minScale 0.75, an enterPercent of 0.4 gives a scale of 0.85.
        setScale(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // With minScale 0.75, a leavePercent of 0.4 gives a scale of 0.9.
        setScale(1.0f + (minScale - 1.0f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setMinScale(float minScale) {
        // Nothing is redrawn here; the new minimum applies from the next onEnter or onLeave.
        this.minScale = minScale;
    }
}
