// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: an oval inside the
// view, or, given a width and height in px, an oval of that size centred on the view.
package zhy.com.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OvalLightShape extends BaseLightShape {
    public OvalLightShape() { }

    public OvalLightShape(float width, float height) { super(width, height); }

    @Override
    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
        // blurRadius is never applied in this stub, unlike HighLight, which blurs the oval's edge
        // with a mask filter when the radius is above zero.
        new Canvas(bitmap).drawOval(viewPosInfo.rectF, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    @Override
    protected void resetRectF4Shape(RectF rectF, float width, float height) {
        if (width <= 0 || height <= 0) return;
        float cx = rectF.centerX(), cy = rectF.centerY();
        rectF.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
    }
}
