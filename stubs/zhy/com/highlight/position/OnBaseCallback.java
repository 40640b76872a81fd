// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: places a tip
// layout relative to the highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback {
    protected float offset;

    public OnBaseCallback() { }

    public OnBaseCallback(float offset) { this.offset = offset; }

    /**
     * rightMargin/bottomMargin: from the view's right/bottom edge to the overlay's; rectF: the view
     * in overlay pixels. Set the margins of marginInfo that place the tip; left/top win over right/bottom.
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
