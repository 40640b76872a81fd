/*
 * Draws a gauge ring that fills segment by segment as a workout metric climbs through its zones.
 * setType picks which metric to show, the four zone setters supply the boundaries, and the values
 * are read on each draw from the shared exercise view model. onDraw fixes the ring geometry in
 * fields shared with the draw methods: the segment count, the gap, the angle per segment and the
 * start angle. It then hands off to one draw method per metric family. Each of those methods first
 * paints every segment in the track colour. It then repaints the earlier zones in full and the
 * current zone in part, in proportion to how far the value has got between that zone's bounds.
 * Redraws are queued with postInvalidate from setType, upDate and loadMode, while the zone setters
 * only store their entity until the next redraw.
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
import com.belrerio.mema.db.entity.CadenceZoneEntity;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.SpeedZoneEntity;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

/**
 * The layout fields (stages, gap, sweepAngle, startAngle) are overwritten by every onDraw branch
 * before its draw method runs, so the draw methods must only be called from onDraw; the calories
 * branch uses different values, and any new branch has to set all four or it inherits whatever the
 * last draw left behind.
 */
public class ExerciseRingZoneView extends View {

    /**
     * Track colour for unfilled segments; loadMode can replace it, and each draw method re-applies
     * it to ringPaint at the start, so a change shows on the next draw without touching the paint.
     */
    private int ringColor;//控件颜色
    private Paint ringPaint;
    private RectF oval;
    private int ringColorMain;

    /**
     * Stroke width in pixels from the ringSize1 attribute; it also insets the arc radius by half
     * its value so the stroke stays inside the view's width.
     */
    private float ringWidth;//控件宽度
    /**
     * Angular gap in degrees between segments; the initial value is replaced in onDraw (5 for the
     * zone gauges, 4 for calories).
     */
    private float gap = 10f;//刻度间隙的角度
    /**
     * Number of segments; the initial value is replaced in onDraw (5, 7 or 50 depending on the
     * metric).
     */
    private int stages = 5;//刻度数量
    private final Context mContext;

    private ShowItem showItem;//数据类型

    private HeartZoneEntity mHeartZoneEntity;
    private PowerZoneEntity powerZoneEntity;
    private SpeedZoneEntity speedZoneEntity;
    private CadenceZoneEntity cadenceZoneEntity;

    /**
     * Degrees per segment, derived in onDraw from allSweepAngle, stages and gap.
     */
    private float sweepAngle;//刻度角度
    /**
     * Android arcs count degrees clockwise from the positive x axis, so 135 starts at the lower
     * left; with a 270-degree span the ring ends at 405 (45, lower right), leaving the bottom
     * quarter open.
     */
    private float startAngle = 135f;//刻度起始角
    private final float allSweepAngle = 270f;//刻度总角度

    /**
     * Source of the live values (mRealtimeBean) and session values (sessionData) read during every
     * draw; it is taken from the ViewModelHelper singleton rather than passed in.
     */
    private ExerciseViewModel exerciseViewModel;

    public ExerciseRingZoneView(Context context) {
        this(context, null);
    }

    public ExerciseRingZoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel into this one; attributes must be read before initPaint,
     * because the paint takes its colour and stroke width from ringColor and ringWidth.
     */
    public ExerciseRingZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs);
        initPaint();
    }

    /**
     * Reads the ringColor1 and ringSize1 styleable attributes, falling back to the ring_default
     * colour and 15 pixels. recycle returns the TypedArray to the framework's pool, so it must not
     * be used after that call.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExerciseRingZoneView);
        ringColor = typedArray.getColor(R.styleable.ExerciseRingZoneView_ringColor1, mContext.getResources().getColor(R.color.ring_default));
        ringWidth = typedArray.getDimension(R.styleable.ExerciseRingZoneView_ringSize1, 15);
        typedArray.recycle();
        exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();
    }

    private int color_speed_zone_1;
    private int color_speed_zone_2;
    private int color_speed_zone_3;
    private int color_speed_zone_4;
    private int color_speed_zone_5;

    private int color_power_zone_1;
    private int color_power_zone_2;
    private int color_power_zone_3;
    private int color_power_zone_4;
    private int color_power_zone_5;
    private int color_power_zone_6;
    private int color_power_zone_7;

    /**
     * Builds the single stroked, anti-aliased paint that every arc uses, plus the reusable oval.
     * It also resolves every zone colour once, so that onDraw does no resource lookups; the speed
     * colour set is reused for cadence and heart-rate gauges.
     */
    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        oval = new RectF();
        // Fill colour for reached calorie ticks; the zone gauges never use it.
        ringColorMain = mContext.getResources().getColor(R.color.main_color);

        color_speed_zone_1 = mContext.getResources().getColor(R.color.speed_zone_1);
        color_speed_zone_2 = mContext.getResources().getColor(R.color.speed_zone_2);
        color_speed_zone_3 = mContext.getResources().getColor(R.color.speed_zone_3);
        color_speed_zone_4 = mContext.getResources().getColor(R.color.speed_zone_4);
        color_speed_zone_5 = mContext.getResources().getColor(R.color.speed_zone_5);

        color_power_zone_1 = mContext.getResources().getColor(R.color.power_zone_1);
        color_power_zone_2 = mContext.getResources().getColor(R.color.power_zone_2);
        color_power_zone_3 = mContext.getResources().getColor(R.color.power_zone_3);
        color_power_zone_4 = mContext.getResources().getColor(R.color.power_zone_4);
        color_power_zone_5 = mContext.getResources().getColor(R.color.power_zone_5);
        color_power_zone_6 = mContext.getResources().getColor(R.color.power_zone_6);
        color_power_zone_7 = mContext.getResources().getColor(R.color.power_zone_7);
    }


    /**
     * Nothing is drawn until setType has supplied a metric. Each branch centres a square oval on
     * the view, then sets segment count, gap, per-segment angle and start angle before calling the
     * matching draw method. Enum values outside these cases fall through and draw nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showItem == null) {
            return;
        }
        switch (showItem) {
            case speed:
            case avg_speed:
            case max_speed:
                // Centre is taken from half width and half height, but the radius uses only the
                // width. For a 200-pixel-wide view with a 15-pixel ring, w is 100 and the radius
                // is 92.5, so the oval spans 7.5 to 192.5 horizontally.
                int w = (int) (getWidth() / 2f);
                int h = (int) (getHeight() / 2f);
                float radius = w - ringWidth / 2;
                //设置矩形的大小和位置
                oval.set(w - radius, h - radius, w + radius, h + radius);
                stages = 5;//刻度数量
                gap = 5f;//刻度间隙的角度
                // Five segments with 5-degree gaps share 270 degrees: (270 - 4*5) / 5 = 50 degrees
                // each, so segment k starts at 135 + 55k and the last one ends at 405.
                sweepAngle = (allSweepAngle - (stages - 1) * gap) / stages;//刻度角度
                startAngle = 135f;
                drawSpeed(canvas);
                break;
            case cadence:
            case avg_cadence:
            case max_cadence:
                int w1 = (int) (getWidth() / 2f);
                int h1 = (int) (getHeight() / 2f);
                float radius1 = w1 - ringWidth / 2;
                //设置矩形的大小和位置
                oval.set(w1 - radius1, h1 - radius1, w1 + radius1, h1 + radius1);
                stages = 5;//刻度数量
                gap = 5f;//刻度间隙的角度
                sweepAngle = (allSweepAngle - (stages - 1) * gap) / stages;//刻度角度
                startAngle = 135f;
                drawCadence(canvas);
                break;
            case hrm:
            case avg_hrm:
            case max_hrm:
                int w2 = (int) (getWidth() / 2f);
                int h2 = (int) (getHeight() / 2f);
                float radius2 = w2 - ringWidth / 2;
                //设置矩形的大小和位置
                oval.set(w2 - radius2, h2 - radius2, w2 + radius2, h2 + radius2);
                stages = 5;//刻度数量
                gap = 5f;//刻度间隙的角度
                sweepAngle = (allSweepAngle - (stages - 1) * gap) / stages;//刻度角度
                startAngle = 135f;
                drawHrm(canvas);
                break;
            case power:
            case avg_power:
            case max_power:
                int w3 = (int) (getWidth() / 2f);
                int h3 = (int) (getHeight() / 2f);
                float radius3 = w3 - ringWidth / 2;
                //设置矩形的大小和位置
                oval.set(w3 - radius3, h3 - radius3, w3 + radius3, h3 + radius3);
                // Power uses seven zones: (270 - 6*5) / 7 ≈ 34.29 degrees per segment, with a
                // stride of about 39.29 degrees.
                stages = 7;//刻度数量
                gap = 5f;//刻度间隙的角度
                sweepAngle = (allSweepAngle - (stages - 1) * gap) / stages;//刻度角度
                startAngle = 135f;
                drawPower(canvas);
                break;
            case calories:
                int w4 = (int) (getWidth() / 2f);
                int h4 = (int) (getHeight() / 2f);
                float radius4 = w4 - ringWidth / 2;
                //设置矩形的大小和位置
                oval.set(w4 - radius4, h4 - radius4, w4 + radius4, h4 + radius4);
                // Calories switch to 50 thin ticks, and the angle is computed differently from the
                // zone branches: the gap is taken out of each tick's 5.4-degree slot instead of
                // being placed only between segments.
                stages = 50;//刻度数量
                gap = 4f;//刻度间隙的角度
                // 270 / 50 - 4 = 1.4 degrees per tick; the stride gap + sweepAngle is 5.4, so 50
                // strides cover exactly 270.
                sweepAngle = 270f / stages - gap;//刻度角度
                // Shifting the start by half a gap (to 137) centres each 1.4-degree tick in its
                // 5.4-degree slot, so the first and last ticks sit 2 degrees inside the ring's
                // ends.
                startAngle = 135f + gap / 2;
                drawCal(canvas);
                break;
        }

    }


    /**
     * Paints the five-segment speed track, then fills zones up to the current live, average or
     * maximum speed. The raw value is divided by 10 to compare with the zone bounds, so a raw 253
     * becomes 25.3. Nothing is filled when the value is 0, when it equals 65535, or when no speed
     * zones are set.
     */
    private void drawSpeed(Canvas canvas) {
        ringPaint.setColor(ringColor);
        for (int stage = 0; stage < stages; stage++) {
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
        }
        // Starts at 65535 so that a raw 65535 is never divided and the early return below catches
        // it.
        float speed = 65535;
        switch (showItem) {
            case speed:
                if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                    speed = exerciseViewModel.mRealtimeBean.getSpeed() / 10f;
                }

                break;
            case avg_speed:
                if (exerciseViewModel.sessionData.getAvg_speed() != 65535) {
                    speed = exerciseViewModel.sessionData.getAvg_speed() / 10f;
                }

                break;
            case max_speed:
                if (exerciseViewModel.sessionData.getMax_speed() != 65535) {
                    speed = exerciseViewModel.sessionData.getMax_speed() / 10f;
                }

                break;
        }
        // After the division a raw 0 is still 0 and an untouched value is still 65535; either
        // leaves only the track visible.
        if (speed == 0 || speed == 65535 || speedZoneEntity == null) {
            return;
        }
        int pointType = 0;
        // Boundaries come from zone values 1, 3, 4 and 5 as stored, with no offset, unlike the
        // cadence, heart-rate and power gauges.
        float point1 = speedZoneEntity.getZoneValue1();
        float point2 = speedZoneEntity.getZoneValue3();
        float point3 = speedZoneEntity.getZoneValue4();
        float point4 = speedZoneEntity.getZoneValue5();
        // Boundaries are upper-inclusive: a speed equal to point1 stays in the first zone and
        // fills it completely.
        if (speed <= point1) {
            pointType = 0;
        } else if (speed <= point2) {
            pointType = 1;
        } else if (speed <= point3) {
            pointType = 2;
        } else if (speed <= point4) {
            pointType = 3;
        } else {
            pointType = 4;
        }

        if (pointType == 0) {
            ringPaint.setColor(color_speed_zone_1);
            // Within the first zone the fill runs from 0 to speed. For example, point1 = 15 and
            // speed 7.5 give 50 * 0.5 = 25 degrees.
            float realProcess = sweepAngle * (speed / point1);
            canvas.drawArc(oval, startAngle, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 1) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            // The fraction of the way from point1 to point2 sets the partial arc. For example,
            // with point1 = 15, point2 = 25 and speed 20, this is 50 * 5/10 = 25 degrees, starting
            // at 135 + 55 = 190.
            float realProcess = sweepAngle * ((speed - point1) / (point2 - point1));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 2) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            float realProcess = sweepAngle * ((speed - point2) / (point3 - point2));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 3) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            float realProcess = sweepAngle * ((speed - point3) / (point4 - point3));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, realProcess, false, ringPaint);//绘制圆弧
        } else {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_5);
            // Past the last boundary the fraction runs from point4 up to a fixed ceiling of 199
            // and is capped at 1. For example, point4 = 40 and speed 119.5 give 79.5 / 159 = 0.5,
            // which is a 25-degree arc; any speed of 199 or more fills the segment.
            float realProcess = (speed - point4) / (199 - point4);
            if (realProcess > 1) {
                realProcess = 1;
            }
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, sweepAngle * realProcess, false, ringPaint);//绘制圆弧
        }


    }


    /**
     * Same five-segment scheme as drawSpeed, using the speed colours, but the cadence values are
     * compared unscaled as integers and the upper three boundaries are shifted down by one.
     */
    private void drawCadence(Canvas canvas) {
        ringPaint.setColor(ringColor);
        for (int stage = 0; stage < stages; stage++) {
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
        }
        // The switch always overwrites this start value, because onDraw only calls this method for
        // the three cadence items.
        int cadence = 65535;
        switch (showItem) {
            case cadence:
                cadence = exerciseViewModel.mRealtimeBean.getCadence();
                break;
            case avg_cadence:
                cadence = exerciseViewModel.sessionData.getAvg_cadence();
                break;
            case max_cadence:
                cadence = exerciseViewModel.sessionData.getMax_cadence();
                break;
        }
        // A cadence of 0 or 65535, or no cadence zones, leaves only the track drawn.
        if (cadence == 0 || cadence == 65535 || cadenceZoneEntity == null) {
            return;
        }
        int pointType = 0;
        float point1 = cadenceZoneEntity.getZoneValue1();
        // Subtracting 1 makes zone values 3, 4 and 5 act as exclusive lower bounds of the next
        // zone. For example, zoneValue3 = 80 gives point2 = 79, so a cadence of 80 moves into the
        // third segment. With zoneValue1 = 60, a cadence of 70 fills 50 * 10/19 ≈ 26.3 degrees of
        // segment two.
        float point2 = cadenceZoneEntity.getZoneValue3() - 1;
        float point3 = cadenceZoneEntity.getZoneValue4() - 1;
        float point4 = cadenceZoneEntity.getZoneValue5() - 1;
        if (cadence <= point1) {
            pointType = 0;
        } else if (cadence <= point2) {
            pointType = 1;
        } else if (cadence <= point3) {
            pointType = 2;
        } else if (cadence <= point4) {
            pointType = 3;
        } else {
            pointType = 4;
        }

        if (pointType == 0) {
            ringPaint.setColor(color_speed_zone_1);
            // The 1.0f factor forces float division; cadence is an int, though the float point1
            // would already promote it.
            float realProcess = sweepAngle * (cadence * 1.0f / point1);
            canvas.drawArc(oval, startAngle, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 1) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            float realProcess = sweepAngle * ((cadence - point1) * 1.0f / (point2 - point1));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 2) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            float realProcess = sweepAngle * ((cadence - point2) * 1.0f / (point3 - point2));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 3) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            float realProcess = sweepAngle * ((cadence - point3) * 1.0f / (point4 - point3));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, realProcess, false, ringPaint);//绘制圆弧
        } else {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_5);
            // The last segment scales from point4 to a fixed ceiling of 300 and is capped at a
            // full segment.
            float realProcess = (cadence - point4) * 1.0f / (300 - point4);
            if (realProcess > 1) {
                realProcess = 1;
            }
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, sweepAngle * realProcess, false, ringPaint);//绘制圆弧
        }

    }


    /**
     * Heart-rate version of the five-segment gauge. Its bounds come from the heart-zone entity's
     * MaxZoneValue getters, with values 3 to 5 shifted down by one as in drawCadence, and it uses
     * the speed colour set.
     */
    private void drawHrm(Canvas canvas) {
        ringPaint.setColor(ringColor);
        for (int stage = 0; stage < stages; stage++) {
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
        }
        // Starts at 0 rather than 65535, so an unmatched item would return early just the same;
        // the switch covers every item that onDraw routes here.
        int hrm = 0;
        switch (showItem) {
            case hrm:
                hrm = exerciseViewModel.mRealtimeBean.getHrm();
                break;
            case avg_hrm:
                hrm = exerciseViewModel.sessionData.getAvg_hrm();
                break;
            case max_hrm:
                hrm = exerciseViewModel.sessionData.getMax_hrm();
                break;

        }
        // A reading of 0 or 65535, or no heart zones, leaves the bare track.
        if (hrm == 0 || hrm == 65535 || mHeartZoneEntity == null) {
            return;
        }
        int pointType = 0;
        // For example, MaxZoneValue1 = 100 and MaxZoneValue3 = 121 give point1 = 100 and point2 =
        // 120; a rate of 110 lands in segment two and fills 50 * 10/20 = 25 degrees of it.
        float point1 = mHeartZoneEntity.getMaxZoneValue1();
        float point2 = mHeartZoneEntity.getMaxZoneValue3() - 1;
        float point3 = mHeartZoneEntity.getMaxZoneValue4() - 1;
        float point4 = mHeartZoneEntity.getMaxZoneValue5() - 1;
        if (hrm <= point1) {
            pointType = 0;
        } else if (hrm <= point2) {
            pointType = 1;
        } else if (hrm <= point3) {
            pointType = 2;
        } else if (hrm <= point4) {
            pointType = 3;
        } else {
            pointType = 4;
        }

        if (pointType == 0) {
            ringPaint.setColor(color_speed_zone_1);
            float realProcess = sweepAngle * (hrm * 1.0f / point1);
            canvas.drawArc(oval, startAngle, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 1) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            float realProcess = sweepAngle * ((hrm - point1) * 1.0f / (point2 - point1));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 2) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            float realProcess = sweepAngle * ((hrm - point2) * 1.0f / (point3 - point2));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 3) {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            float realProcess = sweepAngle * ((hrm - point3) * 1.0f / (point4 - point3));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, realProcess, false, ringPaint);//绘制圆弧
        } else {
            ringPaint.setColor(color_speed_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_speed_zone_5);
            // The top segment scales from point4 to a fixed ceiling of 250, capped at 1, so any
            // rate of 250 or more fills it.
            float realProcess = (hrm - point4) * 1.0f / (250 - point4);
            if (realProcess > 1) {
                realProcess = 1;
            }
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, sweepAngle * realProcess, false, ringPaint);//绘制圆弧
        }

    }


    /**
     * Seven-segment power gauge with its own colour set. It follows the same pattern with two more
     * boundaries, values 6 and 7 shifted down by one, and a fixed top ceiling of 2500.
     */
    private void drawPower(Canvas canvas) {
        ringPaint.setColor(ringColor);
        for (int stage = 0; stage < stages; stage++) {
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
        }
        // A power of 0 or 65535, or no power zones, returns before any zone colour is drawn.
        int power = 0;
        switch (showItem) {
            case power:
                power = exerciseViewModel.mRealtimeBean.getPower();
                break;
            case avg_power:
                power = exerciseViewModel.sessionData.getAvg_power();
                break;
            case max_power:
                power = exerciseViewModel.sessionData.getMax_power();
                break;
        }
        if (power == 0 || power == 65535 || powerZoneEntity == null) {
            return;
        }
        int pointType = 0;
        // Zone value 1 is used as is, while values 3 to 7 lose one, so each of them becomes the
        // inclusive top of the zone below it.
        float point1 = powerZoneEntity.getZoneValue1();
        float point2 = powerZoneEntity.getZoneValue3() - 1;
        float point3 = powerZoneEntity.getZoneValue4() - 1;
        float point4 = powerZoneEntity.getZoneValue5() - 1;
        float point5 = powerZoneEntity.getZoneValue6() - 1;
        float point6 = powerZoneEntity.getZoneValue7() - 1;

        if (power <= point1) {
            pointType = 0;
        } else if (power <= point2) {
            pointType = 1;
        } else if (power <= point3) {
            pointType = 2;
        } else if (power <= point4) {
            pointType = 3;
        } else if (power <= point5) {
            pointType = 4;
        } else if (power <= point6) {
            pointType = 5;
        } else {
            pointType = 6;
        }

        // Each branch repaints every earlier zone at the full 34.29 degrees, then draws a partial
        // arc in the current zone starting at startAngle + stride * index, where the stride is
        // about 39.29 degrees.
        if (pointType == 0) {
            ringPaint.setColor(color_power_zone_1);
            float realProcess = sweepAngle * (power * 1.0f / point1);
            canvas.drawArc(oval, startAngle, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 1) {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            float realProcess = sweepAngle * ((power - point1) * 1.0f / (point2 - point1));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 2) {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_3);
            float realProcess = sweepAngle * ((power - point2) * 1.0f / (point3 - point2));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 3) {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_4);
            float realProcess = sweepAngle * ((power - point3) * 1.0f / (point4 - point3));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 4) {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_5);
            float realProcess = sweepAngle * ((power - point4) * 1.0f / (point5 - point4));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, realProcess, false, ringPaint);//绘制圆弧
        } else if (pointType == 5) {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_5);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_6);
            float realProcess = sweepAngle * ((power - point5) * 1.0f / (point6 - point5));
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 5, realProcess, false, ringPaint);//绘制圆弧

        } else {
            ringPaint.setColor(color_power_zone_1);
            canvas.drawArc(oval, startAngle, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_2);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle), sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_3);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 2, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_4);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 3, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_5);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 4, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_6);
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 5, sweepAngle, false, ringPaint);//绘制圆弧

            ringPaint.setColor(color_power_zone_7);
            // For example, point6 = 500 gives (1500 - 500) / 2000 = 0.5 at 1500, so about 17.1
            // degrees of the last segment; any value of 2500 or more is capped at a full segment.
            float realProcess = (power - point6) * 1.0f / (2500 - point6);
            if (realProcess > 1) {
                realProcess = 1;
            }
            canvas.drawArc(oval, startAngle + (gap + sweepAngle) * 6, sweepAngle * realProcess, false, ringPaint);//绘制圆弧
        }

    }


    /**
     * Calorie ring: instead of zones, one tick in the main colour for each 16 whole thousands of
     * the session calories. When calories read 65535, every tick stays in the track colour.
     */
    private void drawCal(Canvas canvas) {
        if (exerciseViewModel.sessionData.getCalories() != 65535) {
            // Integer division drops the remainder, so 15999 becomes 15.
            int cal_int = exerciseViewModel.sessionData.getCalories() / 1000;
            // Also truncating. For example, 200000 gives 200 / 16 = 12 filled ticks; from 800 (50
            // * 16) upward, all 50 ticks are filled.
            int showStage = cal_int / 16;//第几个刻度
            for (int stage = 0; stage < stages; stage++) {
                // Equivalent to stage < showStage, so ticks 0 to showStage - 1 take the main
                // colour, and a showStage of 0 fills none.
                if (stage <= showStage - 1) {
                    ringPaint.setColor(ringColorMain);
                } else {
                    ringPaint.setColor(ringColor);
                }
                canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
            }
        } else {
            ringPaint.setColor(ringColor);
            for (int stage = 0; stage < stages; stage++) {
                canvas.drawArc(oval, startAngle + (gap + sweepAngle) * stage, sweepAngle, false, ringPaint);//绘制圆弧
            }

        }
    }


    /**
     * Requests a redraw; postInvalidate may be called from a non-UI thread, so callers can push
     * new readings from background work.
     */
    public void upDate() {
        postInvalidate();
    }


    /**
     * The four zone setters only store the entity, and null disables the fill for that metric. A
     * new entity appears at the next redraw, which callers trigger through upDate or setType.
     */
    public void setHeartZoneEntity(HeartZoneEntity heartZoneEntity) {
        this.mHeartZoneEntity = heartZoneEntity;
    }


    public void setPowerZoneEntity(PowerZoneEntity powerZoneEntity) {
        this.powerZoneEntity = powerZoneEntity;
    }


    public void setSpeedZoneEntity(SpeedZoneEntity speedZoneEntity) {
        this.speedZoneEntity = speedZoneEntity;
    }


    public void setCadenceZoneEntity(CadenceZoneEntity cadenceZoneEntity) {
        this.cadenceZoneEntity = cadenceZoneEntity;
    }

    /**
     * 设置数据类型
     */
    public void setType(ShowItem showItem) {
        // postInvalidate queues a redraw, so the new metric appears without the caller having to
        // invalidate the view.
        this.showItem = showItem;
        postInvalidate();
    }

    /**
     * Switches the track colour to black_3 or ring_default according to the global
     * Constant.isNightMode flag and queues a redraw; zone and main colours are left unchanged.
     */
    public void loadMode() {
        if (Constant.isNightMode) {
            ringColor = mContext.getResources().getColor(R.color.black_3);
        } else {
            ringColor = mContext.getResources().getColor(R.color.ring_default);
        }
        postInvalidate();
    }


}
