// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: the tip goes
// offset px below the view, lined up with the view's nearer side of the screen.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OnBottomPosCallback extends OnBaseCallback {
    public OnBottomPosCallback() { }

    public OnBottomPosCallback(float offset) { super(offset); }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        if (rectF.centerX() > (rectF.right + rightMargin) / 2f) marginInfo.rightMargin = rightMargin;
        else marginInfo.leftMargin = rectF.left;
        marginInfo.topMargin = rectF.bottom + offset;
    }
}
