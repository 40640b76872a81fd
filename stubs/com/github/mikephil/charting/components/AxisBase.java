// Stand-in for MPAndroidChart 3.1.0 (not the library): range, labels and lines of one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Renders MPAndroidChart's axis range and label computation only in part; see the line notes for
 * where the behaviour departs from the library.
 */
public abstract class AxisBase extends ComponentBase {
    protected float mAxisMinimum, mAxisMaximum, mGranularity;
    protected boolean mCustomMin, mCustomMax, mForceLabels, mDrawGridLines = true, mDrawAxisLine = true;
    protected int mLabelCount = 6, mAxisLineColor = Color.GRAY;
    protected float[] mGridDash;
    protected ValueFormatter mFormatter;
    /** Label values worked out by {@link #calculate}. */
    public float[] mEntries = new float[0];
    private int mDecimals;

    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setGranularity(float g) { mGranularity = g; }
    public void setDrawGridLines(boolean b) { mDrawGridLines = b; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean b) { mDrawAxisLine = b; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setValueFormatter(ValueFormatter f) { mFormatter = f; }
    public float[] getGridDash() { return mGridDash; }

    /**
     * The phase is dropped here; the library passes it into the grid's dash effect.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { mGridDash = new float[]{lineLength, spaceLength}; }

    /** force: exactly count labels from minimum to maximum; otherwise about count labels on round steps. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    /** Sets the range from the data unless it was set by hand, then works out the labels. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomMin ? mAxisMinimum : dataMin, max = mCustomMax ? mAxisMaximum : dataMax;
        if (!mCustomMin || !mCustomMax) {
            float range = Math.abs(max - min);
            // A flat range pads by a share of max(1, |max|), so 5 to 5 with 10 percent spaces
            // gives 4.5 to 5.5; the library's YAxis first widens a flat range by 1 each way.
            if (range == 0f) range = Math.max(1f, Math.abs(max));
            if (!mCustomMin) min -= range * spaceBottom();
            if (!mCustomMax) max += range * spaceTop();
        }
        if (max <= min) max = min + 1f;
        mAxisMinimum = min;
        mAxisMaximum = max;
        double step;
        if (mForceLabels) {
            step = (max - min) / (mLabelCount - 1);
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) mEntries[i] = (float) (min + i * step);
        } else {
            double raw = (max - min) / (mLabelCount - 1), mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
            step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag;
            if (mGranularity > 0 && step < mGranularity) step = mGranularity;
            double first = Math.ceil(min / step) * step;
            int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
            mEntries = new float[Math.max(0, count)];
            for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) (first + i * step);
        }
        mDecimals = step >= 1 || step <= 0 ? 0 : (int) Math.ceil(-Math.log10(step));
    }

    /**
     * An index outside mEntries throws here; the library returns an empty string.
     */
    public String getFormattedLabel(int index) {
        float v = mEntries[index];
        if (mFormatter != null) return mFormatter.getAxisLabel(v, this);
        return String.format(java.util.Locale.US, "%." + mDecimals + "f", v);
    }

    protected float spaceTop() { return 0f; }
    protected float spaceBottom() { return 0f; }
}
