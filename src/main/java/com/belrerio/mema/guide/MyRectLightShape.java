/*
 * Draws the highlight for a guide overlay into the bitmap it is given: a rounded rectangle over
 * the target view's rect, blurred outward when blurRadius is positive, then a white dashed rounded
 * outline just outside it. Both rectangles share the corner radii rx and ry, which are 6 unless
 * the five-argument constructor sets them. resetRectF4Shape shrinks or grows the rect by the given
 * amounts.
 */
package com.belrerio.mema.guide;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.utils.AppUtils;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

public class MyRectLightShape extends BaseLightShape {

    /**
     * Corner radii in pixels, x then y, used for both the filled rectangle and the dashed outline.
     */
    private float rx;
    private float ry;

    public MyRectLightShape() {
        rx = 6;
        ry = 6;
    }

    public MyRectLightShape(float xOffset, float yOffset) {
        super(xOffset, yOffset);
        rx = 6;
        ry = 6;
    }

    public MyRectLightShape(float xOffset, float yOffset, float blurRadius) {
        super(xOffset, yOffset, blurRadius);
        rx = 6;
        ry = 6;
    }

    public MyRectLightShape(float xOffset, float yOffset, float blurRadius, float rx, float ry) {
        super(xOffset, yOffset, blurRadius);
        this.rx = rx;
        this.ry = ry;
    }

    @Override
    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewRectInfo) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // BlurMaskFilter needs a radius above zero, so a zero or negative blurRadius gives a sharp
        // edge; SOLID keeps the inside opaque and blurs only outward.
        if (blurRadius > 0) {
            BlurMaskFilter maskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(maskFilter);
        }
        canvas.drawRoundRect(viewRectInfo.rectF, rx, ry, paint);

        // The outline is drawn after the fill so it lands on top of it.
        drawRectLine(canvas, viewRectInfo.rectF);
    }

    /**
     *  绘制虚线框
     */
    private void drawRectLine(Canvas canvas, RectF rectF) {
        Paint mRectPaint = new Paint();
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(AppUtils.dipToPx(MyApplication.getInstance(), 1));
        float[] f = {10,10};
        DashPathEffect dashPathEffect = new DashPathEffect(f, 0);
        mRectPaint.setPathEffect(dashPathEffect);

        RectF nowRectF = new RectF();
        // The outline grows by padding on every side: rect (100,200,300,260) with padding 9
        // becomes (91,191,309,269).
        int padding = AppUtils.dipToPx(MyApplication.getInstance(), 3); // 虚线框与目标控件距离
        nowRectF.set(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
        canvas.drawRoundRect(nowRectF, rx, ry, mRectPaint);
    }

    @Override
    protected void resetRectF4Shape(RectF rectF, float scaleX, float scaleY) {
        // inset moves every side inward, so positive values shrink the rect (width 200 with scaleX
        // 10 becomes 180) and negative values grow it.
        rectF.inset(scaleX, scaleY);
    }

}
