// Stand-in for MPAndroidChart 3.1.0 (not the library): entries sorted by x and how their line is
// drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> mValues;
    private String mLabel;
    public int mColor = Color.rgb(140, 234, 255), mFillColor = Color.rgb(140, 234, 255), mCircleHoleColor = Color.WHITE;
    public float mLineWidth = 1f;
    /**
     * The renderer here reads neither mDrawValues nor mDrawIcons, so no value text or icons
     * appear; the library draws both.
     */
    public boolean mDrawCircles = true, mDrawCircleHole = true, mDrawValues = true, mDrawFilled, mHighlightEnabled = true,
            mDrawVerticalHighlight = true, mDrawHorizontalHighlight = true, mDrawIcons = true;
    public MPPointF mIconsOffset = new MPPointF(0f, 0f);
    public Drawable mFillDrawable;
    public IFillFormatter mFillFormatter;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<>() : values;
        mLabel = label;
    }

    public List<Entry> getValues() { return mValues; }
    public String getLabel() { return mLabel; }
    public void setLabel(String label) { mLabel = label; }
    public void setColor(int color) { mColor = color; }
    /**
     * Kept in dp with no clamp and scaled by density at draw time; the library clamps it to 0 to
     * 10 and stores pixels.
     */
    public void setLineWidth(float dp) { mLineWidth = dp; }
    public void setDrawCircles(boolean b) { mDrawCircles = b; }
    public void setDrawCircleHole(boolean b) { mDrawCircleHole = b; }
    public void setCircleHoleColor(int color) { mCircleHoleColor = color; }
    public void setDrawValues(boolean b) { mDrawValues = b; }
    public void setDrawFilled(boolean b) { mDrawFilled = b; }
    public void setFillDrawable(Drawable d) { mFillDrawable = d; }
    public void setFillColor(int color) { mFillColor = color; mFillDrawable = null; }
    public void setFillFormatter(IFillFormatter f) { mFillFormatter = f; }
    public void setHighlightEnabled(boolean b) { mHighlightEnabled = b; }
    public void setDrawVerticalHighlightIndicator(boolean b) { mDrawVerticalHighlight = b; }
    public void setDrawHorizontalHighlightIndicator(boolean b) { mDrawHorizontalHighlight = b; }

    public void setDrawIcons(boolean b) { mDrawIcons = b; }
    /** Offset of entry icons from their points, in dp. */
    public void setIconsOffset(MPPointF offset) { mIconsOffset = offset; }

    /** No legend is drawn in this stand-in, so these have nothing to act on. */
    public void setFormLineWidth(float w) { }
    public void setFormSize(float s) { }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    @Override public int getCircleHoleColor() { return mCircleHoleColor; }
    /**
     * Always LEFT here; the library returns whatever setAxisDependency chose.
     */
    @Override public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }

    /** All entries whose x equals xValue. */
    public List<Entry> getEntriesForXValue(float xValue) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : mValues) if (e.getX() == xValue) out.add(e);
        return out;
    }

    @Override
    public Entry getEntryForXValue(float xValue, float closestToY) {
        Entry best = null;
        for (Entry e : mValues) {
            if (best == null) { best = e; continue; }
            float dx = Math.abs(e.getX() - xValue), bx = Math.abs(best.getX() - xValue);
            if (dx < bx || (dx == bx && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) best = e;
        }
        return best;
    }
}
