/*
 * Gives the HighLight library a tip position that sits flush with the left edge and hangs offset
 * below the highlighted view's vertical middle.
 */
package com.belrerio.mema.guide;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;

/*
 * 提示布局左侧贴边，顶部位于高亮控件垂直中线下方 offset 处
 */
public class CenterPosCallBack extends OnBaseCallback {

    public CenterPosCallBack() {
    }

    public CenterPosCallBack(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = 0;
        // Example: a view with top 100 and bottom 300 has centerY 200, so an offset of 20 gives
        // topMargin 220.
        marginInfo.topMargin = rectF.centerY() + offset;
    }
}
