/*
 * Places the guide tip layout just below the highlighted rect, moved further down by the base
 * class offset; only topMargin is set.
 */
package com.belrerio.mema.guide;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;

/*
 * 提示布局位于高亮控件下方
 */
public class onMyCenterPosCallBack extends OnBaseCallback {

    public onMyCenterPosCallBack() {
    }

    public onMyCenterPosCallBack(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Top 100, height 80 and offset 20 give 200; the no-argument constructor leaves offset at
        // the base class default.
        marginInfo.topMargin = rectF.top + rectF.height() + offset;
    }
}
