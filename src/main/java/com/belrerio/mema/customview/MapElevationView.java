/*
 * Draws an elevation profile as a polyline over time, with a highlighted, filled part that grows
 * with playback progress. updateView turns altitude samples into points and derives the vertical
 * range from the given min and max. Each point holds its time offset from the first sample and its
 * altitude in the user's unit, and long lists are thinned. onMeasure records the width, and onDraw
 * scales every point into the padded drawing area. update and endView only change the progress
 * fraction and request a redraw, so nothing is drawn until updateView has produced points.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.bean.AltitudeVos;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class MapElevationView extends android.view.View {
    private final int leftPadding;
    private final int rightPadding;
    private final int height;
    private final float itemHeight;

    private final Paint valuePaint;
    private final Paint valueProgressPaint;
    private final Paint valueBackgroundPaint;
    /**
     * Altitude bounds mapped to the bottom and top of the plot; both are set by updateView.
     */
    private float minValue, maxValue;
    /**
     * Number of points in mList; it stays zero until updateView runs, which stops onDraw from
     * drawing.
     */
    private int total;
    /**
     * Time span between the first and last sample, used as the denominator for horizontal scaling.
     */
    private long totalX;
    private int width;
    private final int numberY = 5;
    private List<PointF> mList;
    /**
     * Fraction of the segments drawn highlighted; onDraw compares it against total.
     */
    private float progress = 0;

    private final Path bgPath;
    private int[] colors;

    private final Context context;


    public MapElevationView(Context context) {
        this(context,null);
    }

    public MapElevationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MapElevationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        int bottomPadding = AppUtils.dipToPx(context, 45);
        leftPadding = AppUtils.dipToPx(context, 20);
        rightPadding = AppUtils.dipToPx(context, 20);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(AppUtils.spToPx(context, 2));
        valueProgressPaint = new Paint();
        valueProgressPaint.setAntiAlias(true);
        valueProgressPaint.setStyle(Paint.Style.FILL);
        valueProgressPaint.setStrokeWidth(AppUtils.spToPx(context, 2));

        valueBackgroundPaint = new Paint();
        valueBackgroundPaint.setAntiAlias(true);
        valueBackgroundPaint.setStyle(Paint.Style.FILL);

        bgPath = new Path();

        height = 300 - bottomPadding;
        // Splits the height into numberY rows plus half a row of top margin, 5.5 parts in all, so
        // a point at maxValue lands at itemHeight*0.5 and one at minValue lands at height.
        itemHeight = height / (numberY + 0.5f);

        colors = new int[]{context.getResources().getColor(R.color.main_color), context.getResources().getColor(R.color.main_color)};

        // Vertical gradient from the plot bottom up to the top margin; both of its colours are the
        // same.
        valueBackgroundPaint.setShader(new LinearGradient(leftPadding + (getWidth() - leftPadding - rightPadding) / 2f, height, leftPadding + (getWidth() - leftPadding - rightPadding) / 2f, itemHeight * 0.5f, colors, null, Shader.TileMode.REPEAT)); //线性渐变

    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (total <= 0) return;

        bgPath.reset();
        // The fill outline starts on the baseline at the left padding and grows segment by segment
        // below.
        bgPath.moveTo(leftPadding, height);
        for (int i = 1; i < total; i++) {
            // Horizontal position is the point's share of the time span, scaled into the width
            // between the paddings; for example, x at half of totalX gives leftPadding plus half
            // the usable width.
            float startX = leftPadding + (mList.get(i - 1).x / totalX) * (width - leftPadding - rightPadding);

            float stopX = leftPadding + (mList.get(i).x / totalX) * (width - leftPadding - rightPadding);

            // y轴
            float startY = itemHeight * numberY * (1f - ((mList.get(i - 1).y - minValue) / (maxValue - minValue)))+ itemHeight * 0.5f;

            float stopY = itemHeight * numberY * (1f - ((mList.get(i).y - minValue) / (maxValue - minValue)))+ itemHeight * 0.5f;


            // The base line is drawn for every segment, in the white set by updateView.
            canvas.drawLine(startX, startY, stopX, stopY, valuePaint);


            // Segments are highlighted while i ≤ progress·total: with progress 0.5 and total 100,
            // segments 1 to 50 are coloured and filled, and progress 0 highlights none.
            if (i <= progress * total) {
                canvas.drawLine(startX, startY, stopX, stopY, valueProgressPaint); // 画折线

                // Each highlighted segment adds its line plus a drop back to the baseline, so the
                // path encloses the area under the covered part and is repainted as it grows.
                bgPath.lineTo(startX, startY);
                bgPath.lineTo(stopX, stopY);
                bgPath.lineTo(stopX, height);

                canvas.drawPath(bgPath, valueBackgroundPaint);
            }


        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is kept; the vertical layout uses the fixed height.
        width = MeasureSpec.getSize(widthMeasureSpec);
    }


    public void endView() {
        // Zero progress leaves only the base line visible.
        this.progress = 0;
        postInvalidate();
    }

    public void update(float pro) {
        // pro is read as a fraction of the point count; postInvalidate lets this be called from a
        // non-UI thread.
        this.progress = pro;
        postInvalidate();
    }

    public void updateView(List<AltitudeVos> list, double altitudeMin, double altitudeMax) {

        // A null or empty list leaves mList empty and total at 0, so onDraw draws nothing, though
        // the range is still computed.
        mList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            long startTime = list.get(0).getTime();
            long endTime = list.get(list.size() - 1).getTime();

            totalX = endTime - startTime;
            int size = list.size();

            // Lists over 200 samples are thinned by taking every j-th sample, with j being
            // size/200 rounded up, and then appending the last sample; for example, 450 samples
            // give j = 3, indexes 0 to 447 (150 points) plus index 449, so 151 points.
            if (size > 200) {
                int j;
                if (size % 200 > 0) {
                    j = size / 200 + 1;
                } else {
                    j = size / 200;
                }


                for (int i = 0; i < size - 1; i = i + j) {
                    int x = (int) (list.get(i).getTime() - startTime) ;

                    // The altitude passes through the unit setting and is parsed back from its
                    // string value.
                    UnitBean unitBean = UnitConversionUtil.altitudeSetting(list.get(i).getValue());
                    double value = AppUtils.stringToFloat(unitBean.getValue());

                    mList.add(new PointF(x, (float) value));
                }

                int x = (int) (list.get(size - 1).getTime() - startTime) ;

                UnitBean unitBean = UnitConversionUtil.altitudeSetting(list.get(size - 1).getValue());
                double value = AppUtils.stringToFloat(unitBean.getValue());
                mList.add(new PointF(x, (float) value));

            } else {
                for (int i = 0; i < list.size(); i++) {
                    int x = (int) (list.get(i).getTime() - startTime) ;
                    UnitBean unitBean = UnitConversionUtil.altitudeSetting(list.get(i).getValue());
                    double value = AppUtils.stringToFloat(unitBean.getValue());
                    mList.add(new PointF(x, (float) value));
                }
            }

        }

        // Each side of the range is widened by 10 converted units; the first result is used as the
        // per-row step and the second as the bottom, so the top is minValue plus five steps.
        int altitude[] = ChartUtils.getAltitudeDifference(UnitConversionUtil.altitudeData(altitudeMax)+10f, UnitConversionUtil.altitudeData(altitudeMin)-10f);

        int altitudeDifference = altitude[0];
        minValue = altitude[1];


        maxValue = minValue+altitudeDifference*numberY;


        // The line colours are only assigned here, so they take effect after the first updateView.
        valuePaint.setColor(Color.WHITE);
        valueProgressPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        colors = new int[]{ContextCompat.getColor(context, R.color.main_color), ContextCompat.getColor(context, R.color.main_color)};

        total = mList.size();

        Log.e("MapElevationView", "total==" + total);

        postInvalidate();
    }

    public int getTotal() {
        return total;
    }
}
