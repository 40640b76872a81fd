// Stand-in for MPAndroidChart 3.1.0 (not the library): draws the lines, fills, circles and
// highlights of a line chart.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Always draws straight segments; the library also draws stepped and bezier modes.
 */
public class LineChartRenderer {
    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = Resources.getSystem().getDisplayMetrics().density;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(Color.DKGRAY);
        mHighlightPaint.setStrokeWidth(mDensity);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            Transformer t = mChart.getTransformer(set.getAxisDependency());
            Path line = new Path();
            float[] px = new float[values.size() * 2];
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                // Only the Y phase scales values here; the library also cuts the drawn line short
                // by the X phase.
                MPPointD p = t.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
                px[2 * i] = (float) p.x;
                px[2 * i + 1] = (float) p.y;
                if (i == 0) line.moveTo(px[0], px[1]); else line.lineTo(px[2 * i], px[2 * i + 1]);
            }
            c.save();
            c.clipRect(mViewPortHandler.mContentRect);
            if (set.mDrawFilled && values.size() > 1) drawFill(c, set, t, line, px);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.mColor);
            mRenderPaint.setStrokeWidth(set.mLineWidth * mDensity);
            c.drawPath(line, mRenderPaint);
            c.restore();
            if (set.mDrawCircles) {
                for (int i = 0; i < px.length; i += 2) {
                    if (!mViewPortHandler.isInBounds(px[i], px[i + 1])) continue;
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    // Circles use the line color and fixed radii; the library reads circle colors
                    // and radii from the data set.
                    c.drawCircle(px[i], px[i + 1], 4 * mDensity, mRenderPaint);
                    if (set.mDrawCircleHole) {
                        mCirclePaintInner.setColor(set.mCircleHoleColor);
                        c.drawCircle(px[i], px[i + 1], 2 * mDensity, mCirclePaintInner);
                    }
                }
            }
        }
    }

    private void drawFill(Canvas c, LineDataSet set, Transformer t, Path line, float[] px) {
        // Without a formatter the fill always reaches the axis minimum; the library's default
        // formatter fills to zero when the data crosses zero.
        float fillY = set.mFillFormatter != null ? set.mFillFormatter.getFillLinePosition(set, mChart)
                : mChart.getAxis(set.getAxisDependency()).getAxisMinimum();
        float base = (float) t.getPixelForValues(0, fillY).y;
        Path fill = new Path(line);
        fill.lineTo(px[px.length - 2], base);
        fill.lineTo(px[0], base);
        fill.close();
        if (set.mFillDrawable != null) {
            c.save();
            c.clipPath(fill);
            set.mFillDrawable.setBounds((int) mViewPortHandler.mContentRect.left, (int) mViewPortHandler.mContentRect.top,
                    (int) mViewPortHandler.mContentRect.right, (int) mViewPortHandler.mContentRect.bottom);
            set.mFillDrawable.draw(c);
            c.restore();
        } else {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor((set.mFillColor & 0xffffff) | 0x55000000);
            c.drawPath(fill, mRenderPaint);
        }
    }

    /** Draws the highlight lines at each highlighted entry and records where it was drawn. */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        for (Highlight h : indices) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(h.getX(), h.getY());
            if (!isInBoundsX(e, set)) continue;
            MPPointD p = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            h.setDraw((float) p.x, (float) p.y);
            if (mViewPortHandler.isInBounds((float) p.x, (float) p.y)) drawHighlightLines(c, (float) p.x, (float) p.y, set);
        }
    }

    /** True when the entry lies inside the chart's x range. */
    protected boolean isInBoundsX(Entry e, ILineDataSet set) {
        if (e == null) return false;
        // Compares the pixel x with the content area, with 1 px slack; the library instead checks
        // the entry's index against the animated entry count.
        float x = (float) mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), 0).x;
        return x >= mViewPortHandler.mContentRect.left - 1f && x <= mViewPortHandler.mContentRect.right + 1f;
    }

    protected void drawHighlightLines(Canvas c, float x, float y, ILineDataSet set) {
        LineDataSet s = (LineDataSet) set;
        android.graphics.RectF r = mViewPortHandler.mContentRect;
        if (s.mDrawVerticalHighlight) c.drawLine(x, r.top, x, r.bottom, mHighlightPaint);
        if (s.mDrawHorizontalHighlight) c.drawLine(r.left, y, r.right, y, mHighlightPaint);
    }
}
