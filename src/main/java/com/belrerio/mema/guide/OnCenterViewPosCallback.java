/*
 * Places the guide tip layout at the left edge, with its top margin at the vertical middle of the
 * highlighted rect; the margins passed in are not used.
 */
package com.belrerio.mema.guide;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;

public class OnCenterViewPosCallback extends OnBaseCallback {

    public OnCenterViewPosCallback() {
    }

    public OnCenterViewPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = 0;
        // Top 100 and bottom 180 give a top margin of 100 + 80 / 2 = 140.
        marginInfo.topMargin = rectF.top + (rectF.bottom - rectF.top) / 2 ;
    }
}
