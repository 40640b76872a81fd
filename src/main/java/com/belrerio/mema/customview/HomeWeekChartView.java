/*
 * Draws a seven-day bar chart of distances, with day labels under a baseline and a touch-driven
 * window that reveals the values of nearby bars. setData converts each entry's distance, scales
 * the bars against the week's maximum, fills the labels and asks for a redraw. onDraw recomputes
 * all geometry from the current size on every pass. Touches map the finger's x to scrollRate,
 * which places the window rectangle that onDraw stores in mRegion and that the next ACTION_DOWN
 * tests. Value labels use a paint that is transparent until a touch and turns transparent again
 * five seconds later.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.response.CurrentWeekResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeWeekChartView extends View {
    private final Context context;
    /**
     * Number of vertical bands in the plot: the bars span numberY bands and half a band sits above
     * them as a margin.
     */
    private final static int numberY = 5;
    /**
     * Width of the touch window, recomputed in onDraw as 2.1 × itemWidth / numberY; it is zero
     * until the first draw.
     */
    private float mBlockWidth;

    private final int numberX = 7;
    private final String[] timeList;
    /**
     * Per-day converted values, indexed by the same column as timeList; after setData it holds
     * exactly seven entries.
     */
    private final List<Double> dataList;
    private final Handler handler = new Handler();
    private RectF rectF;
    private Paint mLinePaint, verticalTextPaint, textPaint, ValueLinePaint;
    int totalWidth;
    private RectF ovalRect;
    /**
     * A quarter of the week's maximum; bar heights divide by diff × numberY, which is 1.25 × max.
     */
    private double diff;
    double max = 0d;
    /**
     * Set by setData when it receives no entries; onDraw then draws only the day labels and the
     * baseline.
     */
    private boolean isEmpty;
    List<String> dataListWeek = new ArrayList<>();
    /**
     * X of the first column's centre in px (48dp); column i sits at leftWidth + i × itemWidth.
     */
    private int leftWidth;

    public HomeWeekChartView(Context context) {
        this(context, null);
    }

    public HomeWeekChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private Region mRegion;

    public HomeWeekChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // timeList and dataList are assigned after init runs, so init must not read them.
        timeList = new String[7];
        dataList = new ArrayList<>(7);
    }

    public void init() {
        leftWidth = AppUtils.dipToPx(context, 48);
        int linePx = AppUtils.dipToPx(context, 1);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(linePx);

        verticalTextPaint = new Paint();
        verticalTextPaint.setAntiAlias(true);
        verticalTextPaint.setColor(context.getResources().getColor(R.color.transparent));
        verticalTextPaint.setTextSize(AppUtils.spToPx(context,12));
        verticalTextPaint.setStyle(Paint.Style.FILL);
        verticalTextPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.black_6));
        textPaint.setTextSize(AppUtils.spToPx(context,14));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint verticalPaint = new Paint();
        verticalPaint.setAntiAlias(true);
        verticalPaint.setColor(context.getResources().getColor(R.color.black_6));
        verticalPaint.setTextSize(AppUtils.spToPx(context,14));
        verticalPaint.setStyle(Paint.Style.FILL);
        verticalPaint.setTextAlign(Paint.Align.CENTER);
        //打点样式
        ValueLinePaint = new Paint();
        ValueLinePaint.setAntiAlias(true);
        ValueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
        ValueLinePaint.setStyle(Paint.Style.FILL);
        // Seven day labels in column order; setData copies them into timeList, so this list needs
        // at least numberX entries.
        dataListWeek.add(getResources().getString(R.string.day));
        dataListWeek.add(getResources().getString(R.string.mon));
        dataListWeek.add(getResources().getString(R.string.tue));
        dataListWeek.add(getResources().getString(R.string.wed));
        dataListWeek.add(getResources().getString(R.string.thur));
        dataListWeek.add(getResources().getString(R.string.fri));
        dataListWeek.add(getResources().getString(R.string.sat));
        rectF = new RectF();
        mRegion = new Region();
        ovalRect = new RectF();
    }

    /**
     * Fraction of the track (totalWidth − mBlockWidth) at which the window's left edge sits;
     * onDraw multiplies it in directly.
     */
    private float scrollRate = 0.01F;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parent from intercepting the gesture, so a scrolling container does not take
        // over while the window is dragged.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Makes the value labels visible and schedules them to turn transparent again five
            // seconds after this press.
            verticalTextPaint.setColor(context.getResources().getColor(R.color.black_3));
            handler.postDelayed(() -> {
                verticalTextPaint.setColor(context.getResources().getColor(R.color.transparent));
                invalidate();
            }, 5000);
            // Within 1.5 block widths of either edge the rate is pinned; elsewhere x maps
            // linearly, e.g. totalWidth 840, mBlockWidth 58.8 and x 400 give (400 − 29.4) / 781.2
            // ≈ 0.47.
            if (x < mBlockWidth * 1.5) {
                setScrollRate(0.18f);
            } else if (x > getWidth() - mBlockWidth * 1.5) {
                setScrollRate(1.25f);
            } else {
                setScrollRate((float) ((x - mBlockWidth / 2) / (totalWidth - mBlockWidth)));
            }
            // Returning false for a press outside the current window means the rest of the gesture
            // is not delivered here, so a drag only starts from the window.
            return mRegion.contains((int) x, (int) y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (x < mBlockWidth * 1.5) {
                setScrollRate(0.18f);
            } else if (x > getWidth() - mBlockWidth * 1.5) {
                setScrollRate(1.25f);
            } else {
                setScrollRate((float) ((x - mBlockWidth / 2) / (totalWidth - mBlockWidth)));
            }
            return true;
        } else {
            // Any other action, such as ACTION_UP, reports a click and returns false.
            performClick();
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setScrollRate(float scrollRate) {
        // Skips the redraw when the rate is unchanged.
        if (this.scrollRate == scrollRate) {
            return;
        }
        if (this.scrollRate > 1.28) {
            this.scrollRate = 1.28F;
        } else if (this.scrollRate < 0) {
            this.scrollRate = 0.86F;
        } else {
            this.scrollRate = scrollRate;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is rebuilt from the current size on every draw; e.g. width 1080px at density 3
        // gives totalWidth 840, itemWidth 140 and mBlockWidth 58.8.
        totalWidth = getWidth() - AppUtils.dipToPx(context, 80);
        // The height minus 25dp for the labels is split into numberY + 0.5 bands; the baseline
        // sits at lineHeight + 0.5 × bottomHeight.
        float bottomHeight = (getHeight() - AppUtils.dipToPx(context, 25)) / (numberY + 0.5f);
        //基准线
        float lineHeight = bottomHeight * numberY;
        float itemWidth = totalWidth / (numberX - 1.0f);
        //计算横向宽度
        mBlockWidth = (float) (2.1 * itemWidth / numberY);
        rectF.left = (totalWidth - mBlockWidth) * scrollRate;
        rectF.top = 0;
        rectF.right = (totalWidth - mBlockWidth) * scrollRate + mBlockWidth;
        rectF.bottom = getHeight();
        // mRegion captures the window before rectF is reused for the bars below, so touch
        // hit-testing uses the window and not the last bar.
        mRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        // The empty layout uses its own left offset (38dp) and its own baseline extents, which
        // differ from the populated layout.
        if (isEmpty) {
            //文字
            for (int i = 0; i < timeList.length; i++) {
                if (!TextUtils.isEmpty(timeList[i])) {
                    //画文字
                    canvas.drawText(timeList[i], i * itemWidth + AppUtils.dipToPx(context, 38), lineHeight + 0.5f * bottomHeight + AppUtils.dipToPx(context, 20), textPaint);
                }
            }
            //横轴线
            canvas.drawLine(AppUtils.dipToPx(context, 24), lineHeight + 0.5f * bottomHeight, getWidth() - AppUtils.dipToPx(context, 24), lineHeight + 0.5f * bottomHeight, mLinePaint);
            return;
        }
        //文字
        for (int i = 0; i < timeList.length; i++) {
            if (!TextUtils.isEmpty(timeList[i])) {
                //画文字
                canvas.drawText(timeList[i], leftWidth + i * itemWidth, lineHeight + 0.5f * bottomHeight + AppUtils.dipToPx(context, 20), textPaint);
            }
            // A value label is drawn only for columns whose x lies within one block width of the
            // window's left edge, so moving the window reveals nearby values.
            if (i < dataList.size() && Math.abs((totalWidth - mBlockWidth) * scrollRate - (leftWidth + i * itemWidth)) <= this.mBlockWidth) {
                canvas.drawText(String.valueOf(dataList.get(i)), leftWidth + i * itemWidth, 0.5f + AppUtils.dipToPx(context, 10), verticalTextPaint);
            }
        }
        canvas.drawLine(AppUtils.dipToPx(context, 34), lineHeight + 0.5f * bottomHeight, getWidth() - AppUtils.dipToPx(context, 15), lineHeight + 0.5f * bottomHeight, mLinePaint);

        for (int i = 0; i < dataList.size(); i++) {
            float leftWith = leftWidth + i * itemWidth;
            // Top y of the bar: because diff × numberY is 1.25 × max, the tallest bar stops at 20%
            // of lineHeight below the top margin; e.g. max 10 and value 5 give 0.6 × lineHeight +
            // 0.5 × bottomHeight.
            double value = lineHeight * (1 - dataList.get(i) / (diff * numberY)) + 0.5f * bottomHeight;
            // A 12dp-wide column centred on the label's x, spanning from the baseline to that y.
            rectF.set(leftWith - AppUtils.dipToPx(context, 6), lineHeight + 0.5f * bottomHeight, leftWith + AppUtils.dipToPx(context, 6), (float) value);
            // Bars above 5% of the maximum get a rounded top plus a square strip 0.2 band high at
            // the base; smaller ones become a stub coloured main_color when positive and gray when
            // zero.
            if (dataList.get(i) / diff > 0.2f) {
                //画打点
                canvas.drawRoundRect(rectF, (float) AppUtils.dipToPx(context, 2), (float) AppUtils.dipToPx(context, 2), ValueLinePaint);
                // The paint is shared across bars and the stub branch may leave it gray, so the
                // colour is set back here before the square fill.
                ValueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                canvas.drawRect(rectF, ValueLinePaint);
                ovalRect.set(leftWith - AppUtils.dipToPx(context, 6), lineHeight + 0.3f * bottomHeight, leftWith + AppUtils.dipToPx(context, 6), lineHeight + 0.5f * bottomHeight);
            } else {
                int i2;
                if (dataList.get(i) > 0) {
                    i2 = AppUtils.dipToPx(context, 4);
                    ValueLinePaint.setColor(context.getResources().getColor(R.color.main_color));
                } else {
                    i2 = AppUtils.dipToPx(context, 2);
                    ValueLinePaint.setColor(context.getResources().getColor(R.color.black_9));
                }
                //画打点
                canvas.drawRoundRect(rectF, i2, i2, ValueLinePaint);
                // A stub 0.02 × lineHeight tall above the baseline, so even zero days show a mark.
                ovalRect.set(leftWith - AppUtils.dipToPx(context, 6), lineHeight + 0.5f * bottomHeight, leftWith + AppUtils.dipToPx(context, 6), (float) (0.98 * lineHeight + 0.5f * bottomHeight));
            }
            canvas.drawRect(ovalRect, ValueLinePaint);
        }
    }


    /**
     * Expects at most seven entries in column order; an eighth makes tmpList.set throw
     * IndexOutOfBoundsException. Labels and values are reset to zero first, so missing trailing
     * days draw as stubs.
     */
    public void setData(List<CurrentWeekResponse.SumListData> listData) {
        dataList.clear();
        List<Double> tmpList = new ArrayList<>(7);
        for (int i = 0; i < numberX; i++) {
            timeList[i] = dataListWeek.get(i);
            dataList.add(0d);
            tmpList.add(0d);
        }
        if (listData != null && listData.size() > 0) {
            isEmpty = false;
            for (int j = 0; j < listData.size(); j++) {
                    double value = UnitConversionUtil.distanceConvert(listData.get(j).getDistance()) + 0d;
                    tmpList.set(j, value);
            }
            // diff is only set when data is present, so an empty call keeps the previous diff.
            max = Collections.max(tmpList);
            diff = max * 0.25;
            for (int j = 0; j < listData.size(); j++) {
                dataList.set(j, tmpList.get(j));
            }
        } else {
            isEmpty = true;
        }
        // postInvalidate lets this method be called from a non-UI thread.
        postInvalidate();
    }

}
