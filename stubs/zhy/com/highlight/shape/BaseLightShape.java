// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: draws the lit (cut
// out) area for one view; what it paints on the bitmap is let through the dark overlay.
package zhy.com.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class BaseLightShape {
    protected float dx, dy, blurRadius;

    public BaseLightShape() { }

    public BaseLightShape(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public BaseLightShape(float dx, float dy, float blurRadius) {
        this(dx, dy);
        this.blurRadius = blurRadius;
    }

    /** Draws the shape on a copy of the view's rect adjusted with dx, dy; the view's rect stays as it was. */
    public void shape(Bitmap bitmap, HighLight.ViewPosInfo info) {
        RectF view = info.rectF;
        info.rectF = new RectF(view);
        resetRectF4Shape(info.rectF, dx, dy);
        drawShape(bitmap, info);
        info.rectF = view;
    }

    protected abstract void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo);

    protected abstract void resetRectF4Shape(RectF rectF, float dx, float dy);
}
