/*
 * Draws a clock-like ring of 60 short arcs and moves a band of five graded-colour arcs one step
 * round it each second. A java.util.Timer, started in the constructor, ticks timeIndex from 0 to
 * 59 on a background thread and requests a redraw. onDraw reads timeIndex to place the band.
 * loadMode swaps between two palettes, and stop ends the ticking for good.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class TimeRunView extends View {
    //画笔
    private Paint ringPaint;
    //环形的颜色
    private int ringColor;
    //环形的宽度
    private float ringWidth;
    //圆弧的边界
    private RectF oval;
    /**
     * Colours of the moving band, dimmest first; onDraw reads only this array, so it must be
     * refilled whenever ringColor1 to ringColor5 change.
     */
    private final int[] ringColorRun = new int[5];
    private int ringColor1;
    private int ringColor2;
    private int ringColor3;
    private int ringColor4;
    private int ringColor5;

    private final Timer timer = new Timer();
    /**
     * Slot where the band starts; it stays in 0 to 59, with 0 at the top of the ring.
     */
    private int timeIndex;

    //每秒前进一格，60格一圈
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            timeIndex++;
            // Wrapping at 60 keeps the start angle below 270 degrees, so one lap takes 60 seconds.
            if (timeIndex == 60) {
                timeIndex = 0;
            }
            // postInvalidate rather than invalidate, because this runs on the timer thread.
            postInvalidate();
        }
    };

    public TimeRunView(Context context) {
        this(context, null);
    }

    public TimeRunView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initPaint();
    }

    //初始化属性
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeRunView);
        ringColor = typedArray.getColor(0, Color.parseColor("#D6FAEE"));
        // Width defaults to 5 pixels when the attribute is absent.
        ringWidth = typedArray.getDimension(1, 5);
        typedArray.recycle();
    }


    //初始化画笔
    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(Color.parseColor("#D6FAEE"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        //抗锯齿
        ringPaint.setAntiAlias(true);
        oval = new RectF();
        //设置颜色渐变
        ringColor = Color.parseColor("#D6F7EA");
        ringColor1 = Color.parseColor("#AEEFD5");
        ringColor2 = Color.parseColor("#7CE3BA");
        ringColor3 = Color.parseColor("#46D69F");
        ringColor4 = Color.parseColor("#0ECC88");
        ringColor5 = Color.parseColor("#01C277");
        ringColorRun[0] = ringColor1;
        ringColorRun[1] = ringColor2;
        ringColorRun[2] = ringColor3;
        ringColorRun[3] = ringColor4;
        ringColorRun[4] = ringColor5;

        // Starts ticking at construction, after one second and then each second; the view never
        // restarts it.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int center = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The stroke is centred on the path, so taking half the width off keeps the ring inside
        // the view: width 200 and ringWidth 10 give radius 95, so the stroke spans 90 to 100 from
        // the centre.
        int radius = (int) (center - ringWidth / 2);

        //用于定义的圆弧的形状和大小的界限
        oval.set(center - radius, centerY - radius, center + radius, centerY + radius);
        ringPaint.setColor(ringColor);
        for (int i = 0; i < 60; i++) {
            // Each slot is 6 degrees, and a 4-degree arc leaves a 2-degree gap; -90 puts slot 0 at
            // the top.
            canvas.drawArc(oval, -90 + i * 6, 4, false, ringPaint);
        }
        // At timeIndex 58 the band starts at 258 degrees and its last arc at 282, which lies past
        // the top, so the band wraps round.
        int mArc = -90 + timeIndex * 6;
        for (int i = 0; i < 5; i++) {
            ringPaint.setColor(ringColorRun[i]);
            canvas.drawArc(oval, mArc + 6 * i, 4, false, ringPaint);
        }
    }

    public void stop() {
        // A cancelled Timer cannot be scheduled again, so the ring stays frozen after this call.
        timer.cancel();
    }

    public void loadMode() {
        if (Constant.isNightMode) {
            ringColor = Color.parseColor("#666666");
            ringColor1 = Color.parseColor("#888888");
            ringColor2 = Color.parseColor("#AAAAAA");
            ringColor3 = Color.parseColor("#C8C8C8");
            ringColor4 = Color.parseColor("#D8D8D8");
            ringColor5 = Color.parseColor("#FFFFFF");
        } else {
            //设置颜色渐变
            ringColor = Color.parseColor("#D6F7EA");
            ringColor1 = Color.parseColor("#AEEFD5");
            ringColor2 = Color.parseColor("#7CE3BA");
            ringColor3 = Color.parseColor("#46D69F");
            ringColor4 = Color.parseColor("#0ECC88");
            ringColor5 = Color.parseColor("#01C277");
        }
        ringColorRun[0] = ringColor1;
        ringColorRun[1] = ringColor2;
        ringColorRun[2] = ringColor3;
        ringColorRun[3] = ringColor4;
        ringColorRun[4] = ringColor5;
        // Safe from any thread, so the palette can switch while the ring is showing.
        postInvalidate();
    }

}
