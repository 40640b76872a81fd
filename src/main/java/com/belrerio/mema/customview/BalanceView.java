/*
 * Draws a ring that shows the left/right power balance split. The left share is drawn in one
 * colour, starting at the bottom, and the right share fills the rest. The value is read from the
 * shared ExerciseViewModel when the view draws: the realtime balance for left_right_balance,
 * otherwise the session average. A raw realtime value of 255 draws a plain ring in ringColor
 * instead. Nothing is drawn until setType supplies a ShowItem, and setType, upDate and loadMode
 * only request a redraw.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

public class BalanceView extends View {

    private Paint ringPaint;

    private RectF oval;

    /**
     * Stroke width read from the BalanceView styleable at index 0, falling back to 10 px when the
     * attribute is absent.
     */
    private final float ringWidth;
    private int ringColor;
    /**
     * 圆弧左边颜色
     */
    private final int ringLeft;
    /**
     * 圆弧右边颜色
     */
    private final int ringRight;
    /**
     * Stays null until setType is called, and onDraw draws nothing while it is null.
     */
    private ShowItem showItem;
    /**
     * Shared view model instance. onDraw reads mRealtimeBean and sessionData from it each time it
     * draws.
     */
    private ExerciseViewModel exerciseViewModel;

    public BalanceView(Context context) {
        this(context, null);
    }

    public BalanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BalanceView);
        ringWidth = a.getDimension(0, 10);
        a.recycle();
        ringColor = context.getResources().getColor(R.color.ring_default);
        ringLeft = context.getResources().getColor(R.color.main_color);
        ringRight = context.getResources().getColor(R.color.blue_color);
        initPaint();
        exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();
    }

    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        oval = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showItem == null) {
            return;
        }
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        //基础环半径
        int r = (int) (cx - ringWidth / 2);

        oval.set(cx - r, cy - r, cx + r, cy + r);
        int power_bal = 0;
        // The 255 check uses the raw realtime value before masking, even when the average balance
        // is being shown.
        if (exerciseViewModel.mRealtimeBean.getPower_bal() == 255) {
            ringPaint.setColor(ringColor);
            canvas.drawArc(oval, 0, 360, false, ringPaint);
        } else {
            if (showItem == ShowItem.left_right_balance) {
                power_bal = exerciseViewModel.mRealtimeBean.getPower_bal();
            } else {
                power_bal = exerciseViewModel.sessionData.getAvg_bal();
            }
            //最高位是1先清除，取低7位作为左侧百分比
            power_bal = power_bal & 0x7F;
            ringPaint.setColor(ringLeft);
            // For example, a raw value of 0xB2 masks to 50, giving an angle of 180 degrees, so
            // each side takes half the ring.
            float angle = power_bal * 360f / 100f;
            // In canvas angles, 90 degrees points straight down and sweeps go clockwise, so the
            // left share grows from the bottom.
            canvas.drawArc(oval, 90, angle, false, ringPaint);
            ringPaint.setColor(ringRight);
            canvas.drawArc(oval, 90 + angle, 360 - angle, false, ringPaint);
        }
    }


    public void setType(ShowItem item) {
        this.showItem = item;
        postInvalidate();
    }

    public void upDate() {
        postInvalidate();
    }

    /**
     * Only ringColor changes with the mode. The left and right colours are final, so they look the
     * same by day and by night.
     */
    public void loadMode() {
        if (Constant.isNightMode) {
            ringColor = getResources().getColor(R.color.black_3);
        } else {
            ringColor = getResources().getColor(R.color.ring_default);
        }
        // postInvalidate can be called from a non-UI thread, and the new colour is applied on the
        // next draw.
        postInvalidate();
    }

}
