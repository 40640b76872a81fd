/*
 * Text view that paints a filled black circle behind its text: onDraw fits a square to the larger
 * measured side, insets it by the padding, draws the disc, then lets the superclass draw the text
 * on top.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextCircleView extends androidx.appcompat.widget.AppCompatTextView {
    private Paint mPaint;
    private RectF rectf;

    public TextCircleView(Context context) {
        super(context);
        init();
    }

    public TextCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mPaint = new Paint();
        rectf = new RectF();
        mPaint.setColor(0xFF000000);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using the larger side sizes the square for both axes, so a 100 by 60 view gets a
        // 100-pixel square and the circle extends past the shorter edge.
        int length = Math.max(getMeasuredWidth(), getMeasuredHeight());
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = (float) length - getPaddingRight();
        float bottom = (float) length - getPaddingBottom();
        rectf.set(left, top, right, bottom);

        // A full 360-degree sweep with the paint's default fill style draws a solid disc, and
        // drawing it before super.onDraw keeps the text above it.
        canvas.drawArc(rectf, 0, 360, false, mPaint);

        super.onDraw(canvas);
    }
}
