/*
 * Gives the HighLight library a tip position above and to the left of the highlighted view by
 * enlarging the right and bottom margins it is passed.
 */
package com.belrerio.mema.guide;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;

/*
 * 提示布局位于高亮控件左上方：右边对齐控件左边，底边对齐控件顶边
 */
public class OnLeftTopPosCallback extends OnBaseCallback {

    public OnLeftTopPosCallback() {
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Example: rightMargin 40, width 100 and offset 10 give 150; the bottom margin is built
        // the same way from the height.
        marginInfo.rightMargin = rightMargin + rectF.width() + offset;
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
