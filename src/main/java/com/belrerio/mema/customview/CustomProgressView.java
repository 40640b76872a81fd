/*
 * Draws a circular progress ring. A light full-circle track is drawn first, then a theme-coloured
 * arc from 12 o'clock whose sweep follows the value passed to setProgress, which triggers the
 * redraw.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class CustomProgressView extends View {

    //环宽度
    private int ringWidth;


    private Paint mRingPaint;
    private int progress;
    private RectF rectf;

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ringWidth = AppUtils.dipToPx(context, 6);


        mRingPaint = new Paint();

        //样式
        mRingPaint.setStyle(Paint.Style.STROKE);
        //消除锯齿
        mRingPaint.setAntiAlias(true);
        mRingPaint.setDither(true);


        mRingPaint.setStrokeWidth(ringWidth);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);

        mRingPaint.setColor(ContextCompat.getColor(context, R.color.color_F3F1F1));

        rectf = new RectF();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shared paint ends each draw in the progress colour, so the track colour is restored
        // first.
        mRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_F3F1F1));
        // Insetting by a full ring width keeps the stroke, which is centred on the oval's edge,
        // inside the view with half a ring width to spare.
        rectf.set(ringWidth, ringWidth, getWidth() - ringWidth, getHeight() - ringWidth);
        //画背景环
        canvas.drawArc(rectf, -90, 360, false, mRingPaint);



        //画进度
        if (progress>0){
            mRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
            // Progress is a percentage of the circle: 25 sweeps 90° clockwise from the top to 3
            // o'clock, and 0 or below draws no arc.
            canvas.drawArc(rectf, -90, (progress/ 100f) * 360, false, mRingPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress=progress;
        // invalidate must be called on the UI thread.
        invalidate();
    }
}
