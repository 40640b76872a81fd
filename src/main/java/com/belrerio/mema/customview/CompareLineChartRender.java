/*
 * Draws the highlight for an MPAndroidChart line chart. It first draws crosshair lines for each
 * highlighted data set, then a dot on every data set at the highlighted x, so series can be
 * compared at one point. The first pass stores each highlight's pixel position with setDraw, and
 * the second pass reads it back for its bounds check, so the passes must stay in this order.
 */
package com.belrerio.mema.customview;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 显示比较图的折线渲染器
 *
 */

public class CompareLineChartRender extends LineChartRenderer {
    public CompareLineChartRender(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();


        for (Highlight high : indices) {

            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            // Looks up the entry at the highlighted x, with y used to choose among candidates.
            Entry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;

            // Scaling y by the animator phase keeps the marker on the line while a vertical
            // animation runs.
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());

            high.setDraw((float) pix.x, (float) pix.y);

            // draw the lines
            float[] pts = new float[]{high.getDrawX(), high.getDrawY()};

            if (!mViewPortHandler.isInBounds(pts[0], pts[1])) {
                // 不在有效范围内的,不画
                continue;
            }
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }

        // Dots are drawn after all lines so they sit on top of them.
        for (Highlight high : indices) {
            drawLineCircle(high, c);
        }
    }

    private void drawLineCircle(Highlight high, Canvas canvas) {
        LineData lineData = mChart.getLineData();

        for (ILineDataSet set : lineData.getDataSets()) {
            if (set == null || !set.isHighlightEnabled())
                continue;

            Entry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;

            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());

            // The bounds test uses the highlight's stored position, not this set's pixel, so when
            // the highlighted point is off screen every set's dot is skipped together.
            float[] pts = new float[]{high.getDrawX(), high.getDrawY()};

            if (!mViewPortHandler.isInBounds(pts[0], pts[1])) {
                // 不在有效范围内的,不画
                continue;
            }

            mCirclePaintInner.setColor(set.getCircleHoleColor());
            // Uses a fixed 10 px radius whatever the screen density, in the set's circle hole
            // colour.
            canvas.drawCircle((float) pix.x, (float) pix.y, 10, mCirclePaintInner);
        }
    }
}
