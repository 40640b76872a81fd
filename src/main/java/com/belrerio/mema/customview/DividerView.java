/*
 * Draws a single vertical dashed line, 1 dp wide, through the horizontal centre of the view from
 * top to bottom.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class DividerView extends View {

    private Paint mPaint = new Paint();

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.color_d8));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(AppUtils.dipToPx(context, 1));
        // Dashes are 5 px on and 5 px off with no phase offset, so the pattern starts with a dash
        // at the top.
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at half the width, so only the view's height sets its length.
        float x = getWidth() * 0.5f;
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }
}
