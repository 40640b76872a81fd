/*
 * Draws a seven-day bar chart of distances, with dashed grid lines, y-axis tick labels, day labels
 * and a round knob that the user drags along the bottom. setData turns motion records into seven
 * per-day totals and a tick step, then asks for a redraw. onDraw works out every size again from
 * the current view width and height, draws the chart, and finds the day under the knob. Touch
 * events turn the finger's x position into scrollRate, and setScrollRate invalidates, so each drag
 * leads to a new onDraw. The day under the knob is drawn raised and highlighted, and its value is
 * passed to the OnScrollListener during drawing.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WeekTotalChartView extends View {

    private Paint paint;
    private Paint textPaint;
    private Paint mLinePaint;
    private Paint verticalTextPaint;
    private Paint valueLinePaint;
    private Paint mBlockPaint;

    private RectF rectF;
    /**
     * x of the first day column (48dp), which is also the width of the strip where canvasValueY
     * centres the y-axis labels.
     */
    private int leftWidth;
    private final int numberX = 7;
    // 宽度整体
    int totalWidth;
    private final Context context;
    private OnScrollListener listener;

    /**
     * 滑块视图的宽度
     */
    private float mBlockWidth;
    /**
     * Fraction of (totalWidth - mBlockWidth) that gives the knob's x. It starts at 0.18, the same
     * as the lower clamp in onTouchEvent; touches keep it within 0.18..1.28.
     */
    private float scrollRate = 0.18f;
    /**
     * Formatted date keys for the seven days, filled by setData and matched against each record's
     * date.
     */
    private final String[] timeList = new String[7];
    /**
     * Per-day totals; index i lines up with timeList[i] and dataListWeek[i].
     */
    private final List<Double> dataList = new ArrayList<>(numberX);
    List<String> dataListWeek = new ArrayList<>();
    /**
     * Value step between y-axis ticks; the top grid line stands for 5 * diff and bars are scaled
     * against it.
     */
    private int diff;
    private Region mRegion;
    /**
     * True when setData got a null or empty list; onDraw then draws only labels and reports 0 for
     * the day under the knob.
     */
    private boolean isEmpty;

    public WeekTotalChartView(Context context) {
        this(context, null);
    }

    public WeekTotalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekTotalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        leftWidth = AppUtils.dipToPx(context, 48);

        int topColor = R.color.line_colors;
        int mBottomLineWidth = AppUtils.dipToPx(context, 1);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        // Dashes of 5px drawn and 5px skipped, starting 2px into the pattern.
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 2));
        mLinePaint.setColor(context.getResources().getColor(topColor));
        mLinePaint.setStrokeWidth(mBottomLineWidth);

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

        // Label order must match the seven consecutive days that setData builds from startTime;
        // index 0 gets the R.string.day label.
        dataListWeek.add(getResources().getString(R.string.day));
        dataListWeek.add(getResources().getString(R.string.mon));
        dataListWeek.add(getResources().getString(R.string.tue));
        dataListWeek.add(getResources().getString(R.string.wed));
        dataListWeek.add(getResources().getString(R.string.thur));
        dataListWeek.add(getResources().getString(R.string.fri));
        dataListWeek.add(getResources().getString(R.string.sat));

        mBlockPaint = new Paint();
        rectF = new RectF();
        mRegion = new Region();

        paint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps the finger x so the knob centres under it. For example, with totalWidth 600
                // and mBlockWidth 42, a touch at 300 gives (300 - 21) / 558 = 0.5, which is then
                // clamped to 0.18..1.28.
                float rate = (touchX - mBlockWidth / 2f) / (totalWidth - mBlockWidth);
                if (rate <= 0.18f) {
                    rate = 0.18f;
                }
                if (rate >= 1.28f) {
                    rate = 1.28f;
                }
                setScrollRate(rate);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the gesture while the knob is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                rate = (touchX - mBlockWidth / 2f) / (totalWidth - mBlockWidth);
                if (rate <= 0.18f) {
                    rate = 0.18f;
                }
                if (rate >= 1.28f) {
                    rate = 1.28f;
                }
                setScrollRate(rate);
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }

        // Called for every action, moves included; returning true keeps the whole gesture coming
        // to this view.
        performClick();

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScrollRate(float scrollRate) {
        // Skips the redraw when the rate has not changed. No clamping happens here, so a caller
        // may pass any value.
        if (this.scrollRate == scrollRate) {
            return;
        }

        this.scrollRate = scrollRate;

        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //整体宽度
        totalWidth = getWidth() - AppUtils.dipToPx(context, 100);
        //上结束刻度和底部刻度的距离
        float heightButtom = getHeight() - AppUtils.dipToPx(context, 30);
        //完整的刻度Y值间距
        float scalearea = (heightButtom - totalWidth / 8f) / 5.5f;
        //5个刻度的高度
        float scaleHeight = 5 * scalearea;
        //x轴间距
        float scalearea_x = totalWidth / 6f;
        //滑块视图的宽度
        mBlockWidth = (float) (2.1 * scalearea_x / 5);
        //x轴和底部刻度值的距离
        float dipToPx = 2.5f * scaleHeight / 5;
        //条状宽度的一半
        float rectWidth = AppUtils.dipToPx(context, 6);

        // Layout from the sizes above: scaleHeight is 5 * scalearea, the bar baseline is at
        // scaleHeight + 0.5 * scalearea, and day columns are scalearea_x apart. The knob's x is
        // rectF.left, and the selection tests below use the same x.
        rectF.left = (totalWidth - mBlockWidth) * scrollRate;
        rectF.top = 0;
        rectF.right = (totalWidth - mBlockWidth) * scrollRate + mBlockWidth;
        rectF.bottom = getHeight();
        mRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        paint.setColor(context.getResources().getColor(R.color.bg));
        paint.setStrokeWidth((float) (scalearea * 1.15));
        // Background band centred at scaleHeight + 2.5 * scalearea, which is 7.5 * scalearea, and
        // 1.15 * scalearea thick, behind the knob track.
        canvas.drawLine(0, (float) (scaleHeight + dipToPx), getWidth(), (float) (scaleHeight + dipToPx), paint);

        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.bg));
        // Knob as a background-coloured disc of radius scalearea / 2, with a smaller main-coloured
        // disc drawn over it.
        canvas.drawCircle((totalWidth - mBlockWidth) * scrollRate, (float) (scaleHeight + AppUtils.dipToPx(context, 20) + 2.85 * scalearea * 1 / 2), scalearea / 2, mBlockPaint);

        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.main_color));
        canvas.drawCircle((totalWidth - mBlockWidth) * scrollRate, (float) (scaleHeight + AppUtils.dipToPx(context, 20) + 2.65 * scalearea * 1 / 2), scalearea / 4, mBlockPaint);

        // Six dashed lines at y = scaleHeight - (i - 0.5) * scalearea. i = 0 gives the baseline
        // (5.5 * scalearea) and i = 5 gives the top line (0.5 * scalearea).
        for (int i = 0; i <= 5; i++) {
            float y = scaleHeight - (i - 1 + 0.5f) * scalearea;
            int left = AppUtils.dipToPx(context, 36);
            int right = AppUtils.dipToPx(context, 24);
            canvas.drawLine(left, y, getWidth() - right, y, mLinePaint);
        }

        if (isEmpty) {
            for (int i = 0; i < timeList.length; i++) {
                // A day counts as selected when its column x is within mBlockWidth of the knob x.
                // That window is 0.84 * scalearea_x wide, less than the column spacing, so at most
                // one day matches per draw.
                if (Math.abs((totalWidth - mBlockWidth) * scrollRate - (leftWidth + scalearea_x * i)) <= mBlockWidth) {
                    // The selected label is drawn scalearea_x / 6 higher than the others.
                    canvas.drawText(dataListWeek.get(i), leftWidth + scalearea_x * i, scaleHeight + scalearea * 1 / 2 + AppUtils.dipToPx(context, 20), textPaint);
                    if (listener != null) {
                        listener.onScroll(0d);
                    }
                } else {
                    canvas.drawText(dataListWeek.get(i), leftWidth + scalearea_x * i, scaleHeight + scalearea * 1 / 2 + AppUtils.dipToPx(context, 20) + scalearea_x / 6, textPaint);
                }
            }
        } else {
            // Stays -1 when no column is near the knob; then no bar is highlighted and the
            // listener is not called.
            int selected = -1;
            for (int selectedTry = 0; selectedTry < timeList.length; selectedTry++) {
                //当前数据项处于滑块位置（显示详细数值）
                if (Math.abs((totalWidth - mBlockWidth) * scrollRate - (leftWidth + scalearea_x * selectedTry)) <= mBlockWidth) {
                    canvas.drawText(dataListWeek.get(selectedTry), leftWidth + selectedTry * scalearea_x, scaleHeight + scalearea * 1 / 2 + AppUtils.dipToPx(context, 20), textPaint);
                    // The listener gets the selected day's total on every redraw, not only when
                    // the selection changes.
                    if (listener != null && selectedTry < dataList.size()) {
                        listener.onScroll(dataList.get(selectedTry));
                    }
                    selected = selectedTry;
                } else {
                    //普通数据项
                    canvas.drawText(dataListWeek.get(selectedTry), leftWidth + selectedTry * scalearea_x, scaleHeight + scalearea * 1 / 2 + AppUtils.dipToPx(context, 20) + scalearea_x / 6, textPaint);
                }
            }
            for (int i = 0; i <= 5; i++) {
                int dipToPx1 = AppUtils.spToPx(context, 5);
                //文字居中显示
                canvasValueY(canvas, (i + 0.5f) * scalearea - dipToPx1 - scalearea_x, (i + 0.5f) * scalearea + dipToPx1 + scalearea_x, String.valueOf(diff * (5 - i)));
            }
            //绘制每天的数据条
            for (int i = 0; i < dataList.size(); i++) {
                float x = leftWidth + i * scalearea_x;
                // Distance from the top down to the bar's end. For example, a total of 2.5 * diff
                // gives scaleHeight / 2, so the bar reaches halfway up.
                double height = scaleHeight * (1 - (dataList.get(i) / (diff * 5f)));
                rectF.set(x - rectWidth, scalearea * 1 / 2f + scaleHeight, x + rectWidth, (float) (height + scalearea * 1 / 2f));
                int allInt;
                //使条状左右都圆角
                if ((dataList.get(i) / diff) > 0.1f) {
                    int left = AppUtils.dipToPx(context, 2);
                    canvas.drawRoundRect(rectF, (float) left, (float) left, valueLinePaint);
                    if (selected == i) {
                        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                    } else {
                        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));
                    }
                    canvas.drawRect(rectF, valueLinePaint);
                    rectF.set(x - rectWidth, scaleHeight + scalearea * 0.3f, x + rectWidth, scaleHeight + scalearea * 1 / 2f);
                } else {
                    //使条状上圆角
                    if (dataList.get(i) > 0) {
                        allInt = AppUtils.dipToPx(context, 4);
                        if (i == selected) {
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                        } else {
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));
                        }
                    } else {
                        allInt = AppUtils.dipToPx(context, 2);
                        valueLinePaint.setColor(context.getResources().getColor(R.color.black_9));
                    }
                    // The stub is 0.005 * scaleHeight tall, measured from the baseline.
                    rectF.set(x - rectWidth, scalearea * 1 / 2f + scaleHeight, x + rectWidth, (float) (0.995 * scaleHeight + scalearea * 1 / 2f));
                    canvas.drawRoundRect(rectF, (float) allInt, allInt - scalearea_x * 4f / 5f, valueLinePaint);
                }
                canvas.drawRect(rectF, valueLinePaint);
            }
        }
    }


    /**
     * Centres text vertically in a band from top to bottom across the left label strip. Half the
     * font's full height is added to the band centre and the descent is taken off to get the
     * baseline.
     */
    private void canvasValueY(Canvas canvas, float top, float bottom, String content) {
        Paint.FontMetrics fontMetrics = verticalTextPaint.getFontMetrics();
        RectF r = new RectF(0, top, leftWidth, bottom);
        float baseline = r.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float tx = r.centerX();
        canvas.drawText(content, tx, baseline, verticalTextPaint);
    }

    public void setData(long startTime, List<MotionTotalResponse.SumListData> motionList) {
        // Every call starts again from seven zero totals, so earlier data never carries over.
        dataList.clear();
        for (int columnCount = 0; columnCount < 7; columnCount++) {
            // Day keys are startTime plus i whole days in milliseconds, formatted with
            // Config.TIME_TOTAL_RECORD in the Chinese locale, so record dates must use the same
            // format.
            timeList[columnCount] = AppUtils.timeToString(columnCount * 86400000L + startTime, Config.TIME_TOTAL_RECORD, Locale.CHINA);
            dataList.add(0.0d);
        }
        if (null != motionList && motionList.size() > 0) {
            isEmpty = false;
            for (MotionTotalResponse.SumListData data : motionList) {
                String motionDate = String.valueOf(data.getMotionDate());
                for (int index = 0; index < timeList.length; index++) {
                    // Records whose date matches no key are dropped. Several records on the same
                    // day add up.
                    if (motionDate.equals(timeList[index])) {
                        dataList.set(index, dataList.get(index) + UnitConversionUtil.formatDistance(data.getDistance()));
                    }
                }
            }
            // The tick step is taken from the largest daily total. It is not recomputed when the
            // list is empty, so diff keeps its previous value.
            diff = ChartUtils.getDistanceDifference(Collections.max(dataList));
        } else {
            isEmpty = true;
        }
        // postInvalidate lets this be called off the UI thread; the redraw also sends the listener
        // the new value for the day under the knob.
        postInvalidate();
    }

    public interface OnScrollListener {
        /**
         * Receives the total for the day under the knob, or 0 when there is no data.
         */
        void onScroll(Double value);
    }
}
