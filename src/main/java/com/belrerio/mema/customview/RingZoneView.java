/*
 * Draws a 270-degree ring gauge split into equal segments and lights segments to show one workout
 * metric, chosen with setType. On each onDraw it picks stroke width, segment count and gap for
 * that metric, and it writes the shared oval, sweepAngle and startAngle fields. It then calls the
 * matching draw method, which reads live or session values from the shared ExerciseViewModel and
 * colours each segment in turn. Heart rate and power use per-zone colours from entities passed in
 * through their setters; speed, cadence and calories fill in the main colour. A reading of 0xFFFF,
 * or a missing zone entity, draws every segment in ringColor.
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
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

public class RingZoneView extends View {

    private final Context mContext;
    /**
     * Colour of unlit segments; it comes from attribute index 0, and loadMode swaps it for night
     * mode.
     */
    private int ringColor;
    /**
     * Colour of lit speed, cadence and calorie segments.
     */
    private int ringColorMain;
    /**
     * Starts from attribute index 1 (default 5 px), but onDraw overwrites it with ringWith_15 or
     * ringWith_18 for every metric.
     */
    private float ringWidth;

    //圆弧所在矩形
    private RectF oval;
    /**
     * One paint shared by all segments; every draw path sets its colour before drawing, so no
     * colour carries over from a previous pass.
     */
    private Paint ringPaint;

    /**
     * Metric to display; while it is null, onDraw draws nothing.
     */
    private ShowItem showItem;

    //每段宽度
    private float sweepAngle;
    /**
     * Degrees left empty between segments; this starting 10, and the starting stages and
     * startAngle, are replaced in onDraw before any segment is drawn.
     */
    private float gap = 10;

    /**
     * Stroke widths in pixels for 15 dp and 18 dp, converted once in initPaint.
     */
    private int ringWith_15;
    private int ringWith_18;

    //第阶段数
    private int stages = 5;

    private int color_power_zone_1;
    private int color_power_zone_2;
    private int color_power_zone_3;
    private int color_power_zone_4;
    private int color_power_zone_5;
    private int color_power_zone_6;
    private int color_power_zone_7;

    private int color_hrm_zone_1;
    private int color_hrm_zone_2;
    private int color_hrm_zone_3;
    private int color_hrm_zone_4;
    private int color_hrm_zone_5;

    /**
     * Shared view model; its mRealtimeBean and sessionData are read again on every draw, so
     * callers update them first and then call upDate.
     */
    private ExerciseViewModel exerciseViewModel;

    private PowerZoneEntity powerZoneEntity;
    private HeartZoneEntity mHeartZoneEntity;

    /**
     * Angles follow Canvas.drawArc: degrees clockwise from 3 o'clock. 135 is lower left and 135 +
     * 270 = 405 is lower right, leaving a 90-degree opening at the bottom.
     */
    private float startAngle = 135;

    public RingZoneView(Context context) {
        this(context, null);
    }

    public RingZoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        //初始化属性
        initAttrs(context, attrs);
        //初始画笔
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Reads the RingZoneView styleable by index: 0 is the unlit colour, 1 the stroke width. The
     * TypedArray must be recycled once read.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        //获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingZoneView);
        ringColor = typedArray.getColor(0, mContext.getResources().getColor(R.color.ring_default));
        ringWidth = typedArray.getDimension(1, 5);

        typedArray.recycle();

        exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();
    }

    /**
     * STROKE style makes drawArc draw a band of ringWidth instead of a filled wedge. The main and
     * zone colours are resolved only here, so later theme changes reach only ringColor, through
     * loadMode.
     */
    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);

        oval = new RectF();

        ringColorMain = mContext.getResources().getColor(R.color.main_color);

        color_hrm_zone_1 = mContext.getResources().getColor(R.color.hrm_zone_1);
        color_hrm_zone_2 = mContext.getResources().getColor(R.color.hrm_zone_2);
        color_hrm_zone_3 = mContext.getResources().getColor(R.color.hrm_zone_3);
        color_hrm_zone_4 = mContext.getResources().getColor(R.color.hrm_zone_4);
        color_hrm_zone_5 = mContext.getResources().getColor(R.color.hrm_zone_5);

        color_power_zone_1 = mContext.getResources().getColor(R.color.power_zone_1);
        color_power_zone_2 = mContext.getResources().getColor(R.color.power_zone_2);
        color_power_zone_3 = mContext.getResources().getColor(R.color.power_zone_3);
        color_power_zone_4 = mContext.getResources().getColor(R.color.power_zone_4);
        color_power_zone_5 = mContext.getResources().getColor(R.color.power_zone_5);
        color_power_zone_6 = mContext.getResources().getColor(R.color.power_zone_6);
        color_power_zone_7 = mContext.getResources().getColor(R.color.power_zone_7);

        ringWith_15 = AppUtils.dipToPx(mContext, (float) (18 - 3));
        ringWith_18 = AppUtils.dipToPx(mContext, 18);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == showItem) {
            return;
        }

        // Each case sets the stroke width, fits the oval, chooses segment count and gap, then
        // draws; ShowItem values without a case draw nothing. The radius is half the width minus
        // half the stroke, so the centred stroke's outer edge meets the left and right edges: a
        // 300 px view with a 45 px stroke gives 150 - 22.5 = 127.5, truncated to 127.
        switch (showItem) {

            case speed:
            case avg_speed:
            case max_speed:
                ringWidth = ringWith_15;
                ringPaint.setStrokeWidth(ringWidth);

                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;
                int radius = (int) (centerX - ringWidth / 2);

                oval.set(centerX - radius, centerY - radius,
                        centerX + radius, centerY + radius);
                // 60 slots of 270 / 60 = 4.5 degrees with 3-degree gaps leave 1.5-degree arcs. The
                // first arc starts at 136.5 and the last ends at 403.5, half a gap inside each end
                // of the 270 degrees.
                stages = 60;
                gap = 3;
                sweepAngle = ((float) 270 / stages) - gap;
                startAngle = 135 + gap / 2;
                drawSpeed(canvas);
                break;
            case cadence:
            case avg_cadence:
            case max_cadence:

                ringWidth = ringWith_15;
                ringPaint.setStrokeWidth(ringWidth);

                int centerX2 = getWidth() / 2;
                int centerY2 = getHeight() / 2;
                int radius2 = (int) (centerX2 - ringWidth / 2);

                oval.set(centerX2 - radius2, centerY2 - radius2,
                        centerX2 + radius2, centerY2 + radius2);
                // 50 slots of 5.4 degrees with 1-degree gaps give 4.4-degree arcs.
                stages = 50;
                gap = 1;
                sweepAngle = ((float) 270 / stages) - gap;
                startAngle = 135 + gap / 2;
                drawCadence(canvas);
                break;
            case hrm:
            case avg_hrm:
            case max_hrm:
                ringWidth = ringWith_18;
                ringPaint.setStrokeWidth(ringWidth);

                int centerX3 = getWidth() / 2;
                int centerY3 = getHeight() / 2;
                int radius3 = (int) (centerX3 - ringWidth / 2);

                oval.set(centerX3 - radius3, centerY3 - radius3,
                        centerX3 + radius3, centerY3 + radius3);
                // Five heart-rate zones: 54-degree slots with 49-degree arcs.
                stages = 5;
                gap = 5;
                sweepAngle = ((float) 270 / stages) - gap;
                startAngle = 135 + gap / 2;
                drawHrm(canvas);
                break;
            case power:
            case avg_power:
            case max_power:
                ringWidth = ringWith_18;
                ringPaint.setStrokeWidth(ringWidth);

                int centerX4 = getWidth() / 2;
                int centerY4 = getHeight() / 2;
                int radius4 = (int) (centerX4 - ringWidth / 2);

                oval.set(centerX4 - radius4, centerY4 - radius4,
                        centerX4 + radius4, centerY4 + radius4);
                // Seven power zones: 270 / 7 ≈ 38.57-degree slots, about 33.57-degree arcs.
                stages = 7;
                gap = 5;
                sweepAngle = ((float) 270 / stages) - gap;
                startAngle = 135 + gap / 2;
                drawPower(canvas);
                break;
            case calories:
                ringWidth = ringWith_15;
                ringPaint.setStrokeWidth(ringWidth);

                int centerX5 = getWidth() / 2;
                int centerY5 = getHeight() / 2;
                int radius5 = (int) (centerX5 - ringWidth / 2);

                oval.set(centerX5 - radius5, centerY5 - radius5,
                        centerX5 + radius5, centerY5 + radius5);
                // 50 slots of 5.4 degrees with 4-degree gaps leave thin 1.4-degree ticks.
                stages = 50;
                gap = 4;
                sweepAngle = ((float) 270 / stages) - gap;
                startAngle = 135 + gap / 2;
                drawCal(canvas);
                break;
        }
    }

    /**
     * Raw speeds are divided by 10 before unit conversion; speedSetting returns the display value
     * as text, which is parsed back to a float. Each segment stands for one display unit: segment
     * i is lit while i <= value - 1, so 25.3 lights segments 0 to 24, and 60 or more lights all
     * 60.
     */
    private void drawSpeed(Canvas canvas) {
        // Stays null for a 0xFFFF reading, which leads to the all-unlit branch.
        UnitBean speed = null;
        switch (showItem) {
            case speed:
                if (exerciseViewModel.mRealtimeBean.getSpeed() != 0xFFFF) {
                    speed = UnitConversionUtil.speedSetting(((float) exerciseViewModel.mRealtimeBean.getSpeed()) / 10);
                }
                break;
            case avg_speed:
                if (exerciseViewModel.sessionData.getAvg_speed() != 0xFFFF) {
                    speed = UnitConversionUtil.speedSetting(((float) exerciseViewModel.sessionData.getAvg_speed()) / 10);
                }
                break;
            case max_speed:
                if (exerciseViewModel.sessionData.getMax_speed() != 0xFFFF) {
                    speed = UnitConversionUtil.speedSetting(((float) exerciseViewModel.sessionData.getMax_speed()) / 10);
                }
                break;
        }
        if (null != speed) {
            float value = Float.parseFloat(speed.getValue());

            for (int i = 0; i < stages; i++) {
                if (i <= value - 1) {
                    ringPaint.setColor(ringColorMain);
                } else {
                    ringPaint.setColor(ringColor);
                }

                // Slot i starts at startAngle + i × (sweepAngle + gap), so each slot spans 270 /
                // stages degrees, arc plus gap.
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        } else {
            ringPaint.setColor(ringColor);

            for (int i = 0; i < stages; i++) {
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        }
    }

    /**
     * Each segment stands for 6 cadence units under integer division: 90 and 95 both give 15 lit
     * segments (0 to 14), and 300 or more lights all 50.
     */
    private void drawCadence(Canvas canvas) {
        int cadence = 0;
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
        if (cadence != 0xFFFF) {
            int value = cadence / 6;

            for (int i = 0; i < stages; i++) {
                if (i <= value - 1) {
                    ringPaint.setColor(ringColorMain);
                } else {
                    ringPaint.setColor(ringColor);
                }

                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        } else {
            ringPaint.setColor(ringColor);

            for (int i = 0; i < stages; i++) {
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        }
    }

    /**
     * Maps the heart rate to a level from 0 to 4 and colours segments 0 to level, each in its own
     * zone colour, leaving the rest in ringColor. Without a HeartZoneEntity the ring stays unlit
     * even for a valid reading.
     */
    private void drawHrm(Canvas canvas) {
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
        if (hrm != 0xFFFF && null != mHeartZoneEntity) {
            //获取区间值
            int level = 0;
            // Up to MaxZoneValue1 is level 0; below MaxZoneValue3, 4 and 5 gives levels 1, 2 and
            // 3, and MaxZoneValue5 or more gives 4. With limits 120, 150, 165 and 180, a rate of
            // 140 is level 1 and lights two segments, in the zone 1 and zone 2 colours.
            if (hrm <= mHeartZoneEntity.getMaxZoneValue1()) {
                level = 0;
            } else if (hrm <= mHeartZoneEntity.getMaxZoneValue3() - 1) {
                level = 1;
            } else if (hrm <= mHeartZoneEntity.getMaxZoneValue4() - 1) {
                level = 2;
            } else if (hrm <= mHeartZoneEntity.getMaxZoneValue5() - 1) {
                level = 3;
            } else {
                level = 4;
            }

            for (int i = 0; i < stages; i++) {
                //画笔颜色
                if (i <= level) {
                    //取不同区间颜色
                    switch (i) {
                        case 0:
                            ringPaint.setColor(color_hrm_zone_1);
                            break;
                        case 1:
                            ringPaint.setColor(color_hrm_zone_2);
                            break;
                        case 2:
                            ringPaint.setColor(color_hrm_zone_3);
                            break;
                        case 3:
                            ringPaint.setColor(color_hrm_zone_4);
                            break;
                        case 4:
                            ringPaint.setColor(color_hrm_zone_5);
                            break;
                    }
                } else {
                    ringPaint.setColor(ringColor);
                }
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        } else {
            ringPaint.setColor(ringColor);

            for (int i = 0; i < stages; i++) {
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        }
    }

    /**
     * Applies the same cumulative zone colouring as drawHrm over seven levels, using the power
     * entity's ZoneValue1 and ZoneValue3 to ZoneValue7.
     */
    private void drawPower(Canvas canvas) {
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
        if (power != 0xFFFF && null != powerZoneEntity) {
            //获取区间值
            int level = 0;
            // Example with limits 150, 200, 240, 300, 400, 600: a power of 250 is above 150, 199
            // and 239 but not 299, so it is level 3 and four segments light up. ZoneValue7 or more
            // gives level 6, all seven segments.
            if (power <= powerZoneEntity.getZoneValue1()) {
                level = 0;
            } else if (power <= powerZoneEntity.getZoneValue3() - 1) {
                level = 1;
            } else if (power <= powerZoneEntity.getZoneValue4() - 1) {
                level = 2;
            } else if (power <= powerZoneEntity.getZoneValue5() - 1) {
                level = 3;
            } else if (power <= powerZoneEntity.getZoneValue6() - 1) {
                level = 4;
            } else if (power <= powerZoneEntity.getZoneValue7() - 1) {
                level = 5;
            } else {
                level = 6;
            }
            for (int i = 0; i < stages; i++) {

                //画笔颜色
                if (i <= level) {
                    //取不同区间颜色
                    switch (i) {
                        case 0:
                            ringPaint.setColor(color_power_zone_1);
                            break;
                        case 1:
                            ringPaint.setColor(color_power_zone_2);
                            break;
                        case 2:
                            ringPaint.setColor(color_power_zone_3);
                            break;
                        case 3:
                            ringPaint.setColor(color_power_zone_4);
                            break;
                        case 4:
                            ringPaint.setColor(color_power_zone_5);
                            break;
                        case 5:
                            ringPaint.setColor(color_power_zone_6);
                            break;
                        case 6:
                            ringPaint.setColor(color_power_zone_7);
                            break;
                    }
                } else {
                    ringPaint.setColor(ringColor);
                }

                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        } else {
            ringPaint.setColor(ringColor);

            for (int i = 0; i < stages; i++) {
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        }
    }

    /**
     * Always reads sessionData, as there is no live case. Calories are divided by 1000 and then by
     * 16, both integer divisions, so each segment stands for 16 000 raw units: 320 000 lights 20
     * segments, and 815 999 already lights all 50.
     */
    private void drawCal(Canvas canvas) {
        if (exerciseViewModel.sessionData.getCalories() != 0xFFFF) {
            int value = (exerciseViewModel.sessionData.getCalories() / 1000) / 16;

            for (int i = 0; i < stages; i++) {
                if (i <= value - 1) {
                    ringPaint.setColor(ringColorMain);
                } else {
                    ringPaint.setColor(ringColor);
                }

                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        } else {
            ringPaint.setColor(ringColor);

            for (int i = 0; i < stages; i++) {
                canvas.drawArc(oval, startAngle + (sweepAngle + gap) * i,
                        sweepAngle, false, ringPaint);
            }
        }
    }

    /**
     * postInvalidate may be called from any thread; the redraw reads the view model's current
     * values.
     */
    public void upDate() {
        postInvalidate();
    }

    /**
     * Does not redraw; new zones show on the next upDate or other invalidation. Null makes
     * heart-rate rings draw unlit.
     */
    public void setHeartZoneEntity(HeartZoneEntity heartZoneEntity) {
        this.mHeartZoneEntity = heartZoneEntity;
    }

    /**
     * Like setHeartZoneEntity, but for power rings.
     */
    public void setPowerZoneEntity(PowerZoneEntity powerZoneEntity) {
        this.powerZoneEntity = powerZoneEntity;
    }

    /**
     * The next onDraw also resets stroke width and segment layout for the new metric.
     */
    public void setType(ShowItem showItem) {
        this.showItem = showItem;
        postInvalidate();
    }

    /**
     * Only ringColor changes; because every draw sets the paint colour from it, the new colour
     * shows on the redraw posted here.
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
