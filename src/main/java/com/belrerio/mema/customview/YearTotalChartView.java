/*
 * Draws a twelve-month bar chart with a draggable marker beneath the month labels. setData builds
 * the month labels from a timestamp and sums each item's converted distance into the slot whose
 * label matches the last two characters of its date. It then derives the grid step diff from the
 * largest sum. onDraw lays everything out from the current view size and scrollRate, and touch
 * events turn the finger's x into a new scrollRate and redraw. The month whose label lies within
 * mBlockWidth of the marker is drawn raised with its bar in full colour, and its value goes to the
 * listener on each draw. A draw must happen before touch input is meaningful, since it sets the
 * widths touches use.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class YearTotalChartView extends View {

    private final int numberX = 12; //x轴数据量
    private float mBlockWidth; // 每一块的宽度
    private Paint mLinePaint;   //画x轴辅助线（虚线）
    private Paint mBlockPaint;  //滑动块画笔
    private Paint textPaint;    //绘制文本画笔
    private RectF rectF;
    private Paint valueLinePaint; //绘制柱状
    /**
     * The default equals the lower bound that touch input clamps to, so the marker starts at its
     * leftmost reachable position.
     */
    private float scrollRate = 0.18f; //滚动比例
    private Paint verticalTextPaint;
    private final Context context;
    private Paint paint;
    private Region mRegion;
    /**
     * Set to 48dp in init; it is both the x of the first month label and the width of the column
     * holding the y-axis values.
     */
    private int leftWidth;
    /**
     * Value of one grid step; the top grid line stands for five steps and bars are scaled against
     * diff * 5. Only setData assigns it.
     */
    private int diff;
    private String[] timeList = new String[numberX];
    /**
     * Holds one value per entry of timeList, at the same index; setData refills it with 12
     * entries.
     */
    private final List<Double> dataList = new ArrayList<>(numberX);
    private MonthTotalChartView.OnScrollListener listener;
    /**
     * True until setData receives a non-empty list; while true, onDraw draws only grid, labels and
     * marker and reports 0.0.
     */
    private boolean isEmpty = true;

    public YearTotalChartView(Context context) {
        this(context, null);
    }

    public YearTotalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YearTotalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    public void init() {
        this.leftWidth = AppUtils.dipToPx(context, 48);
        int linePaintWidth = AppUtils.dipToPx(context, 1);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 2));
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.line_colors));
        mLinePaint.setStrokeWidth(linePaintWidth);

        verticalTextPaint = new Paint();
        verticalTextPaint.setAntiAlias(true);
        verticalTextPaint.setColor(context.getResources().getColor(R.color.black_6));
        verticalTextPaint.setTextSize(AppUtils.spToPx(context, 12));
        verticalTextPaint.setStyle(Paint.Style.FILL);
        verticalTextPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.black_3));
        textPaint.setTextSize(AppUtils.spToPx(context, 14));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        valueLinePaint = new Paint();
        valueLinePaint.setAntiAlias(true);
        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
        valueLinePaint.setStyle(Paint.Style.FILL);

        mBlockPaint = new Paint();
        rectF = new RectF();
        mRegion = new Region();
        timeList = new String[numberX];
        Calendar instance = Calendar.getInstance();
        instance.clear();
        // A cleared Calendar gives the zero instant; its formatted value is parsed as the first
        // month and the labels count up from it.
        String date = AppUtils.timeToString(instance.getTimeInMillis(), Config.TIME_RECORD_CHART_YEAR);
        int finalMonth = Integer.parseInt(date);
        // Labels wrap once past 12 and are zero-padded: a start of 5 gives 05 to 12, then 01 to
        // 04. A single subtraction keeps labels in 1..12 only while the start lies in 1..12.
        for (int i = 0; i < numberX; i++) {
            int month = finalMonth + i;
            if (month > 12) {
                month = month - 12;
            }
            if (month > 9) {
                timeList[i] = String.valueOf(month);
            } else
                timeList[i] = "0" + month;
            Log.e("YearTotalChartView", "timeList[i==" + timeList[i]);
        }
        paint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float rate;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps the finger's x to the marker's fraction: with totalWidth 780 and
                // mBlockWidth about 29.8, x = 400 gives (400 - 14.9) / 750.2 ≈ 0.51. The clamp
                // reaches past 1 because the labels begin leftWidth to the right and the last sits
                // at leftWidth + totalWidth.
                rate = (float) ((x - mBlockWidth / 2) / (totalWidth - mBlockWidth));
                if (rate <= 0.18f) {
                    rate = 0.18f;
                }
                if (rate >= 1.23f) {
                    rate = 1.23f;
                }
                setScrollRate(rate);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);//当前控件一直拥有事件流
                rate = (float) ((x - mBlockWidth / 2) / (totalWidth - mBlockWidth));
                if (rate <= 0.18f) {
                    rate = 0.18f;
                }
                if (rate >= 1.23f) {
                    rate = 1.23f;
                }
                setScrollRate(rate);
                break;
            default:
                break;
        }
        // performClick runs for every event (down, move and up alike), and returning true keeps
        // the whole gesture coming to this view.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 设置滚动比例
     */
    public void setScrollRate(float scrollRate) {

        // Skipping equal values avoids a redraw and with it a repeated listener callback from
        // onDraw; unlike the touch path, no range check is made here.
        if (this.scrollRate == scrollRate) {
            return;
        }
        this.scrollRate = scrollRate;
        invalidate();
    }

    public void setOnScrollListener(MonthTotalChartView.OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Chart width, the view width minus 100dp, written by onDraw and read by onTouchEvent, so
     * touches before the first draw see 0.
     */
    int totalWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //12个月份，使总宽度折中
        int dipToPx = AppUtils.dipToPx(context, 30);
        int dipToPx2 = AppUtils.dipToPx(context, 100);
        // Example at 1080 by 600 px if dipToPx gives 3 px per dp: totalWidth 780, totalHeight 510,
        // blockWidth 70.9 (twelve labels span eleven gaps), mBlockWidth 29.8, row height y = (510
        // - 97.5) / 5.5 = 75 and y1 = 375.
        totalWidth = getWidth() - dipToPx2;
        int totalHeight = getHeight() - dipToPx;
        float blockWidth = totalWidth / 11f;
        mBlockWidth = (float) (blockWidth * 2.1 / 5);
        float y = (totalHeight - totalWidth / 8f) / 5.5f;
        float y1 = 5 * y;
        rectF.left = ((totalWidth - mBlockWidth) * scrollRate);
        rectF.top = 0;
        rectF.right = ((totalWidth - mBlockWidth) * scrollRate) + mBlockWidth;
        rectF.bottom = (getHeight());
        paint.setColor(context.getResources().getColor(R.color.bg));
        //设置线宽
        paint.setStrokeWidth((float) (y * 1.15));
        // y2 = 1.5 * y1 centres a band 1.15 y thick in the bg colour across the full width, the
        // track behind the marker.
        float y2 = (float) ((y1 * 2.5) / 5) + y1;
        canvas.drawLine(0, y2, getWidth(), y2, paint);
        mRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        //绘制滚动块
        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.bg));
        // The marker is two circles at the same x: an outer bg disc of radius y/2 and an inner
        // main_color dot of radius y/4, set slightly higher.
        float left1 = (totalWidth - mBlockWidth) * scrollRate;
        float top1 = y1 + (float) (2.85 * y) * 0.5f + AppUtils.dipToPx(context, 20);
        float radius1 = y / 2f;
        canvas.drawCircle(left1, top1, radius1, mBlockPaint);
        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.main_color));
        float left2 = (totalWidth - mBlockWidth) * scrollRate;
        float top2 = y1 + (float) (2.65 * y) * 0.5f + AppUtils.dipToPx(context, 20);
        float radius2 = y / 4f;
        canvas.drawCircle(left2, top2, radius2, mBlockPaint);
        for (int i = 0; i <= 5; i++) {
            // For i = 0..5 this gives 5.5y up to 0.5y, one row apart, so the lowest line is the
            // bar baseline y1 + 0.5y and the highest is the 5 * diff level.
            float y3 = y1 - (i - 1 + 0.5f) * y;
            //绘制y轴的每行 开始结束的位置 和线
            float startX = AppUtils.dipToPx(context, 36);
            float stopX = getWidth() - AppUtils.dipToPx(context, 24);
            canvas.drawLine(startX, y3, stopX, y3, mLinePaint); //6条横线
        }
        if (isEmpty) {
            //绘制x轴上的时间 ；
            if (timeList != null) {
                for (int i = 0; i < timeList.length; i++) {
                    // The match window of 2 * mBlockWidth is 0.84 blockWidth, narrower than the
                    // label spacing, so at most one month is highlighted per draw; the others sit
                    // blockWidth/6 lower.
                    boolean isBlockTime = Math.abs((totalWidth - mBlockWidth) * scrollRate - (leftWidth + i * blockWidth)) <= mBlockWidth;
                    if (isBlockTime) {
                        //绘制x轴的每个时间点，并高亮显示
                        canvas.drawText(timeList[i], leftWidth + i * blockWidth, y1 + y * 0.5f + AppUtils.dipToPx(context, 20), textPaint);
                        if (listener != null) {
                            // The listener is called from onDraw, so it fires on every redraw
                            // while a label is under the marker.
                            listener.onScroll(0.0);
                        }
                    } else {
                        canvas.drawText(timeList[i], leftWidth + i * blockWidth, y1 + y * 0.5f + AppUtils.dipToPx(context, 20) + blockWidth / 6, textPaint);
                    }
                }
            }
        } else {
            // Index of the highlighted month, or -1 when none is near the marker; used below to
            // colour its bar.
            int position = -1;
            //绘制x轴上的时间 ；
            if (timeList != null) {
                for (int i = 0; i < timeList.length; i++) {
                    boolean isBlockTime = Math.abs((totalWidth - mBlockWidth) * scrollRate - (leftWidth + i * blockWidth)) <= mBlockWidth;
                    if (isBlockTime) {
                        //绘制x轴的每个时间点，并高亮显示
                        canvas.drawText(timeList[i], leftWidth + i * blockWidth, y1 + y * 0.5f + AppUtils.dipToPx(context, 20), textPaint);
                        if (listener != null) {
                            listener.onScroll(dataList.get(i));
                        }
                        position = i;
                    } else {
                        canvas.drawText(timeList[i], leftWidth + i * blockWidth, y1 + y * 0.5f + AppUtils.dipToPx(context, 20) + blockWidth / 6, textPaint);
                    }
                }

            }
            for (int i = 0; i <= 5; i++) {
                int textHeight = AppUtils.spToPx(context, 5);
                // Row i gets the value diff * (5 - i) centred at (i + 0.5) y, matching the grid
                // lines: 5 * diff at the top, 0 at the baseline.
                canvasValueY(canvas, (i + 0.5f) * y - textHeight - blockWidth, (i + 0.5f) * y + textHeight + blockWidth, String.valueOf(diff * (5 - i)));
            }
            for (int i = 0; i < dataList.size(); i++) {

                float xL = leftWidth + i * blockWidth;
                // Scales against the top line: with y = 75, diff = 2 and a value of 6, (1 - 6/10)
                // * 375 = 150, so the bar top is at 37.5 + 150 = 187.5, three fifths of the way up
                // from the baseline at 412.5.
                double aDouble = (1d - dataList.get(i) / (diff * 5)) * y1;
                float top = (float) (0.5f * y + aDouble);
                // 柱子半宽
                int barHalfWidth = AppUtils.dipToPx(context, 6);
                rectF.set(xL - barHalfWidth, 0.5f * y + y1, xL + barHalfWidth, top);
                // Values above a tenth of one grid step (above 0.2 when diff = 2) get a
                // proportional bar. After filling it, rectF becomes a 0.2y strip just above the
                // baseline, which the fill after this branch paints.
                if (dataList.get(i) / diff > 0.1f) {
                    //当前运动数值
                    int dipToPx1 = AppUtils.dipToPx(context, 2);
                    canvas.drawRoundRect(rectF, dipToPx1, dipToPx1, valueLinePaint);
                    if (position == i) {
                        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                    } else
                        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));
                    canvas.drawRect(rectF, valueLinePaint);
                    rectF.set(xL - barHalfWidth, 0.3f * y + y1, xL + barHalfWidth, y1 + 0.5f * y);
                } else {
                    // Smaller values draw a fixed stub 0.005 * y1 tall instead of a scaled bar;
                    // positive ones use the bar colours and a 4dp corner, zero or negative ones
                    // grey with 2dp.
                    int senseWidth;
                    if (dataList.get(i) > 0) {
                        senseWidth = AppUtils.dipToPx(context, 4);

                        if (i == position) {
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                        } else
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));

                    } else {
                        senseWidth = AppUtils.dipToPx(context, 2);
                        valueLinePaint.setColor(context.getResources().getColor(R.color.black_9));
                    }

                    rectF.set(xL - barHalfWidth, 0.5f * y + y1, xL + barHalfWidth, (float) (0.995 * y1 + 0.5f * y));
                    canvas.drawRoundRect(rectF, senseWidth, senseWidth - blockWidth * 4 / 5, valueLinePaint);
                }
                canvas.drawRect(rectF, valueLinePaint);
            }
        }
    }

    /**
     * Draws valueY centred in the column from 0 to leftWidth between top and bottom. The baseline
     * sits below the box centre by half the font's full height minus its descent, so the glyphs
     * are centred rather than resting on the centre line.
     */
    private void canvasValueY(Canvas canvas, float top, float bottom, String valueY) {
        //文字竖向居中
        Paint.FontMetrics fontMetrics = verticalTextPaint.getFontMetrics();
        RectF rectF = new RectF(0, top, leftWidth, bottom);   //就是获取y轴的矩形区域
        float v = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseLineY = rectF.centerY() + v;
        canvas.drawText(valueY, rectF.centerX(), baseLineY, verticalTextPaint);
    }

    /**
     * Rebuilds labels and values from scratch, discarding earlier data; labels start at the month
     * formatted from timeTemp, as in init.
     */
    public void setData(long timeTemp, List<MotionTotalResponse.SumListData> data) {
        dataList.clear();

        String date;
        date = AppUtils.timeToString(timeTemp, Config.TIME_RECORD_CHART_YEAR);
        int finalMonth = Integer.parseInt(date);
        for (int i = 0; i < numberX; i++) {
            int month = finalMonth + i;
            if (month > 12) {
                month = month - 12;
            }
            if (month > 9) {
                timeList[i] = String.valueOf(month);
            } else
                timeList[i] = "0" + month;
            // Every month starts at 0, so months with no matching item draw as a grey stub.
            dataList.add(0d);
        }
        if (data != null && data.size() > 0) {
            isEmpty = false;
            for (MotionTotalResponse.SumListData item : data) {
                // Only the last two characters of the date are matched against the labels, so the
                // date text needs at least two characters. Items from the same month add up, and
                // items matching no label are dropped.
                String dateStr = item.getMotionDate() + "";

                for (int i = 0; i < timeList.length; i++) {
                    boolean bol = dateStr.substring(dateStr.length() - 2).equals(timeList[i]);
                    if (bol) {
                        double value = dataList.get(i) + UnitConversionUtil.formatDistance(item.getDistance());
                        dataList.set(i, value);
                    }
                }

            }
            // diff comes from the largest monthly sum and fixes the axis top at 5 * diff; a list
            // whose items match no month still clears isEmpty.
            diff = ChartUtils.getDistanceDifference(Collections.max(dataList));
        } else {
            isEmpty = true;
        }
        // postInvalidate lets setData be called off the UI thread.
        postInvalidate();
    }
}
