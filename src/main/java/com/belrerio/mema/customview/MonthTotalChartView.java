/*
 * Draws a month of daily distance totals as thin vertical bars over six dashed gridlines, with
 * date labels underneath and a draggable round knob that highlights the day nearest to it. setData
 * fills one value per day of a month, picks the gridline step and asks for a redraw. onDraw then
 * lays everything out from the current view size and scrollRate. Touches turn the finger's x into
 * a new scrollRate, which triggers another draw, and each draw reports the highlighted day's value
 * to the OnScrollListener. onTouchEvent uses the width values computed during the latest onDraw.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import java.util.Locale;

public class MonthTotalChartView extends View {

    private final Context context;
    private Paint mLinePaint;
    private Paint verticalTextPaint;
    private Paint textPaint;
    /**
     * Chart width in pixels (view width minus 100dp). It is set in onDraw and read by
     * onTouchEvent, so it stays 0 until the first draw.
     */
    int totalWidth;
    private Paint valueLinePaint;
    private RectF rectF;
    private Paint mBlockPaint;
    private Region mRegion;
    /**
     * Knob position as a fraction of the track width totalWidth - mBlockWidth. onTouchEvent keeps
     * it between 0.18 and 1.2, and the starting value equals that lower bound.
     */
    private float scrollRate = 0.18f;
    private Paint paint;
    /**
     * Formatted date of each day shown. setData matches a record to a day only when the record's
     * date string equals the entry exactly.
     */
    private String[] timeList;
    /**
     * One distance total per day, with the same index as timeList. It is null until setData runs.
     */
    private List<Double> dataList;
    /**
     * True when setData got no records. onDraw then skips the y labels and bars and reports 0 to
     * the listener.
     */
    private boolean isEmpty;
    /**
     * Value step between two gridlines; the top gridline stands for 5 * diff.
     */
    private int diff;
    /**
     * Width of the knob's hit rectangle, 0.42 of the day spacing. It also sets the highlight
     * window of plus or minus 2 * mBlockWidth around the knob.
     */
    private float mBlockWidth;
    /**
     * 48dp: the x of the first day's column and the width of the y-label column.
     */
    private int leftWidth;
    /**
     * Days in the shown month, which is also the column count, so the day spacing is totalWidth /
     * (numberX - 1).
     */
    private int numberX;
    private OnScrollListener listener;


    public MonthTotalChartView(Context context) {
        this(context, null);
    }

    public MonthTotalChartView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MonthTotalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init(){

        leftWidth = AppUtils.dipToPx(context,48);
        int mLinePaintWidth = AppUtils.dipToPx(context,1f);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5},2));
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.line_colors));
        mLinePaint.setStrokeWidth(mLinePaintWidth);

        verticalTextPaint = new Paint();
        verticalTextPaint.setAntiAlias(true);
        verticalTextPaint.setColor(context.getResources().getColor(R.color.black_6));
        verticalTextPaint.setTextSize(AppUtils.spToPx(context,12));
        verticalTextPaint.setStyle(Paint.Style.FILL);
        verticalTextPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.black_3));
        textPaint.setTextSize(AppUtils.spToPx(context,14));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        valueLinePaint = new Paint();
        valueLinePaint.setAntiAlias(true);
        valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
        valueLinePaint.setStyle(Paint.Style.FILL);

        mBlockPaint = new Paint();

        rectF = new RectF();
        mRegion = new Region();

        // Builds default labels for the current month so the view can draw before setData. The
        // calendar moves to day 1 of this month and keeps the current time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long timeInMillis = calendar.getTimeInMillis();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.setTimeInMillis(timeInMillis);

        // Example: in a 30-day month numberX is 30 and timeList holds day 1 through day 30, each
        // 86,400,000 ms (one day) after the one before.
        numberX = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        timeList = new String[numberX];
        for (int i = 0; i < numberX; i++) {
                    timeList[i] = AppUtils.timeToString(timeInMillis + i * 86400000L, Config.TIME_TOTAL_RECORD, Locale.CHINA);
        }

        paint = new Paint();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float rate;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps the finger x to a knob fraction so the knob centres under the finger. For
                // example, with totalWidth 900 and mBlockWidth 20, x = 460 gives (460 - 10) / 880,
                // about 0.51. The result is clamped to 0.18..1.2.
                rate = (x - mBlockWidth / 2) / (totalWidth - mBlockWidth);
                rate = rate <= 0.18f ? 0.18f : rate;
                setScrollRate(rate >= 1.2f ? 1.2f : rate);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the gesture once the finger drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                rate = (x - mBlockWidth / 2) / (totalWidth - mBlockWidth);
                rate = rate <= 0.18f ? 0.18f : rate;
                setScrollRate(rate >= 1.2f ? 1.2f : rate);
                break;
        }

        // Every event, moves included, is consumed and also reported as a click.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScrollRate(float scrollRate) {
        // Skips the redraw when the value is unchanged, so repeated touches at the same spot cost
        // nothing.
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

        // Layout comes from the view size. For example, height 400px, bottomHeight 90px and
        // totalWidth 900 give itemHeight (310 - 112.5) / 5.5, about 35.9, which is the gap between
        // gridlines. coreY is 5 * itemHeight, and the bar baseline sits at coreY + 0.5 *
        // itemHeight.
        int bottomHeight = AppUtils.dipToPx(context, 30);
        totalWidth = getWidth() - AppUtils.dipToPx(context, 100);
        float totalHeight = getHeight() - bottomHeight;

        float itemWidth = (float) totalWidth / (numberX -1);
        mBlockWidth = (float) (itemWidth * 2.1 / 5);
        float itemHeight = totalHeight - (totalWidth / 8f);
        itemHeight = itemHeight / (5 + 0.5f);
        float coreY = itemHeight * 5;
        // coreY2 is 1.5 * coreY, the centre of the background band behind the date labels and the
        // knob.
        float coreY2 = (float) (coreY + 2.5 * coreY / 5);


        //逻辑与视觉矩形
        rectF.left = (totalWidth - mBlockWidth) * scrollRate;
        // The knob rectangle spans the full view height, and its left edge moves along the track
        // as scrollRate changes.
        rectF.top = 0;
        rectF.right = (totalWidth - mBlockWidth) * scrollRate + mBlockWidth;
        rectF.bottom = getHeight();
        mRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);


        paint.setColor(context.getResources().getColor(R.color.bg));
        paint.setStrokeWidth((float) (1.15 * itemHeight));
        // The band's stroke is 1.15 * itemHeight thick and runs across the whole view width.
        canvas.drawLine(0, coreY2, getWidth(), coreY2, paint);

        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.bg));
        // The knob is a background-coloured disc of radius itemHeight / 2 with a main-colour dot
        // of half that radius on top. Both are centred at the knob's left edge x = (totalWidth -
        // mBlockWidth) * scrollRate.
        canvas.drawCircle((totalWidth - mBlockWidth) * scrollRate, (float) (2.85 * itemHeight) * 0.5f + coreY + AppUtils.dipToPx(context, 20), itemHeight / 2, mBlockPaint);
        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(context.getResources().getColor(R.color.main_color));
        canvas.drawCircle((totalWidth - mBlockWidth) * scrollRate, (float) (2.65 * itemHeight) * 0.5f + coreY + AppUtils.dipToPx(context, 20), itemHeight / 4, mBlockPaint);

        //y虚线
        for (int i = 0; i <= 5; i++) {
            // Draws six gridlines, itemHeight apart, from y = coreY + 0.5 * itemHeight (i = 0, the
            // bar baseline) up to 0.5 * itemHeight (i = 5).
            float offsetY = coreY - (i - 1 + 0.5f) * itemHeight;
            int startX = AppUtils.dipToPx(context, 36);
            int endX = AppUtils.dipToPx(context, 24);
            canvas.drawLine(startX, offsetY, getWidth()-endX, offsetY, mLinePaint);
        }

        // Runs the same labelling pass as the data branch, but every highlighted day reports 0.
        if (isEmpty) {
            for (int i = 0; i < timeList.length; i++) {
                if (Math.abs(((float) (totalWidth - mBlockWidth) * scrollRate) - (leftWidth + i * itemWidth)) <= 2*mBlockWidth) {
                    if (i==0||i==10||i==20||i==timeList.length - 1){
                        if (!TextUtils.isEmpty(timeList[i])) {
                            canvas.drawText(timeList[i].substring(timeList[i].length() - 4,timeList[i].length()-2)+"/"+timeList[i].substring(timeList[i].length() - 2), leftWidth + i * itemWidth, itemHeight * 0.5f + coreY + AppUtils.dipToPx(context, 20), textPaint);
                        }
                    }
                    if (listener != null) listener.onScroll(0d);
                } else {
                    if (i==0||i==10||i==20||i==timeList.length - 1){
                        if (!TextUtils.isEmpty(timeList[i])) {
                            canvas.drawText(timeList[i].substring(timeList[i].length() - 4,timeList[i].length()-2)+"/"+timeList[i].substring(timeList[i].length() - 2), leftWidth + i * itemWidth, itemHeight * 0.5f + coreY + AppUtils.dipToPx(context, 20)+itemWidth*5f/6, textPaint);
                        }
                    }
                }
            }
        } else {
            int position = -1;
            for (int i = 0; i < timeList.length; i++) {
                // A day is highlighted when its column lies within 2 * mBlockWidth of the knob x.
                // That window is 1.68 day spacings wide, so up to two neighbouring days can match,
                // and position keeps the later one.
                if (Math.abs(((float) (totalWidth - mBlockWidth) * scrollRate) - (leftWidth + i * itemWidth)) <= 2*mBlockWidth) {
                    position = i;
                    // Only days 1, 11, 21 and the last day get a label, built from the last four
                    // characters of the date string. For example, a string ending in 0315 is drawn
                    // as 03/15.
                    if (i==0||i==10||i==20||i==timeList.length - 1){
                        if (!TextUtils.isEmpty(timeList[i])) {
                            canvas.drawText(timeList[i].substring(timeList[i].length() - 4,timeList[i].length()-2)+"/"+timeList[i].substring(timeList[i].length() - 2), leftWidth + i * itemWidth, itemHeight * 0.5f + coreY + AppUtils.dipToPx(context, 20), textPaint);
                        }
                    }
                    // This runs on every redraw, not only on touch, and passes the highlighted
                    // day's total.
                    if (listener != null) listener.onScroll(dataList != null ? dataList.get(i) : 0d);
                } else {
                    // Labels of days away from the knob are drawn itemWidth * 5 / 6 lower than
                    // highlighted ones.
                    if (i==0||i==10||i==20||i==timeList.length - 1){
                        if (!TextUtils.isEmpty(timeList[i])) {
                            canvas.drawText(timeList[i].substring(timeList[i].length() - 4,timeList[i].length()-2)+"/"+timeList[i].substring(timeList[i].length() - 2), leftWidth + i * itemWidth, itemHeight * 0.5f + coreY + AppUtils.dipToPx(context, 20)+itemWidth*5f/6, textPaint);
                        }
                    }
                }
            }
            //y值
            for (int i = 0; i <= 5; i++) {
                // Labels run from diff * 5 at the top gridline down to 0 at the baseline, each
                // centred vertically in a box around its gridline. For example, diff 2 gives 10,
                // 8, 6, 4, 2, 0.
                int textSize = AppUtils.spToPx(context, 5);
                float offset = (i + 0.5f) * itemHeight;
                canvasValueY(canvas, offset - textSize-itemWidth, offset + textSize+itemWidth, String.valueOf(diff * (5 - i)));
            }

            //数据
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    float offsetX = (float) (leftWidth + i * itemWidth);
                    double offsetY;
                    // The bar top scales the value against the top label diff * 5. With diff 2, a
                    // value of 5 gives offsetY = 0.5 * coreY, so the bar reaches halfway up.
                    offsetY = coreY * (1 - (dataList.get(i) / (diff * 5)));
                    rectF.set(offsetX - AppUtils.dipToPx(context, 2.5f), itemHeight * 0.5f + coreY, offsetX + AppUtils.dipToPx(context, 2.5f), (float) (offsetY + itemHeight * 0.5f));

                    // Values above a tenth of a gridline step get a full bar, and rectF is then
                    // reset to the bottom strip between coreY + 0.3 * itemHeight and the baseline.
                    // With diff 2, a value of 0.15 has a ratio of 0.075 and falls to the stub
                    // branch.
                    if (dataList.get(i)/diff > 0.1f){
                        int radius = AppUtils.dipToPx(context, 2);
                        canvas.drawRoundRect(rectF, radius, radius, valueLinePaint);
                        // The highlighted day is drawn in main_color and the other days in
                        // main_color_80.
                        if (position == i) {
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                        } else {
                            valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));
                        }
                        canvas.drawRect(rectF, valueLinePaint);
                        rectF.set(offsetX - AppUtils.dipToPx(context, 2.5f), itemHeight * 0.3f + coreY, offsetX + AppUtils.dipToPx(context, 2.5f), itemHeight * 0.5f + coreY);
                    }else {
                        int radius ;
                        // Small positive values show a short stub, 0.005 * coreY tall, in the
                        // highlight colours. Zero or negative values show the same stub in
                        // black_9.
                        if (dataList.get(i)>0){
                            radius = AppUtils.dipToPx(context, 4);
                            if (i == position) {
                                valueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                            } else {
                                valueLinePaint.setColor(context.getResources().getColor(R.color.main_color_80));
                            }
                        }else {
                            radius = AppUtils.dipToPx(context, 2);
                            valueLinePaint.setColor(context.getResources().getColor(R.color.black_9));
                        }
                        rectF.set(offsetX - AppUtils.dipToPx(context, 2.5f), (float) (itemHeight * (0.5f) + coreY), offsetX + AppUtils.dipToPx(context, 2.5f), (float) (0.995 * coreY + itemHeight * 0.5f));
                        canvas.drawRoundRect(rectF, radius, radius -itemWidth*4/5, valueLinePaint);
                    }
                    // Draws whatever rectangle the branch left in rectF: the bottom strip for full
                    // bars, or the stub otherwise.
                    canvas.drawRect(rectF, valueLinePaint);
                }
            }
        }
    }

    private void canvasValueY(Canvas canvas, float top, float bottom, String text) {
        Paint.FontMetrics fontMetrics = verticalTextPaint.getFontMetrics();
        RectF rectF = new RectF(0, top, leftWidth, bottom);
        // This offset from the box centre to the text baseline centres the glyphs vertically.
        // Horizontal centring comes from the paint's CENTER alignment.
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseline = rectF.centerY() + distance;
        canvas.drawText(text, rectF.centerX(), baseline, verticalTextPaint);
    }


    /**
     * Replaces the shown month. The month containing time sets the day count that sizes both
     * arrays, and each label is time plus i whole days, so passing the first day of a month lists
     * exactly that month's days.
     */
    public void setData(long time, List<MotionTotalResponse.SumListData> list) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.setTimeInMillis(time);

        numberX = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        timeList = new String[numberX];
        dataList = new ArrayList<>(numberX);
        for (int i = 0; i < numberX; i++) {
            timeList[i] = AppUtils.timeToString(time+i*86400000L, Config.TIME_TOTAL_RECORD, Locale.CHINA);
            dataList.add(0d);
        }
        // Each record is added to the day whose label equals its motionDate as text. Several
        // records for one day add up, and dates that match no label are dropped.
        if (list != null && list.size() > 0) {
            //有数据
            isEmpty = false;
            for (MotionTotalResponse.SumListData sumListData : list) {
                String time1 = String.valueOf(sumListData.getMotionDate());
                for (int i = 0; i < timeList.length; i++) {
                    if (time1.equals(timeList[i])){
                        double v = dataList.get(i) +(UnitConversionUtil.formatDistance(sumListData.getDistance()));
                        dataList.set(i,v);
                    }
                }
            }
            // The gridline step is derived from the largest daily total. With no records, diff
            // keeps its earlier value.
            diff = ChartUtils.getDistanceDifference(Collections.max(dataList));
        } else {
            //无数据
            isEmpty = true;
        }

        // postInvalidate lets callers run this off the UI thread.
        postInvalidate();
    }

    /**
     * Receives the value of the highlighted day, called from inside onDraw.
     */
    public interface OnScrollListener {
        void onScroll(Double s);
    }
}
