// Stand-in for MPAndroidChart 3.1.0 (not the library): a horizontal line at a y value, drawn by the
// chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    public enum LimitLabelPosition { LEFT_TOP }

    private final float mLimit;
    private float mLineWidth = 2f;
    private int mLineColor = Color.RED;
    private float[] mDash;

    public LimitLine(float limit) { mLimit = limit; }

    public float getLimit() { return mLimit; }
    /**
     * Keeps the dp value as given; the library clamps it to 0.2 to 12 and converts it to pixels.
     */
    public void setLineWidth(float dp) { mLineWidth = dp; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineColor(int color) { mLineColor = color; }
    public int getLineColor() { return mLineColor; }

    /** Dash lengths in pixels; the phase is ignored here. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { mDash = new float[]{lineLength, spaceLength}; }
    public float[] getDash() { return mDash; }

    /** These limit lines carry no label text, so there is nothing to place. */
    public void setLabelPosition(LimitLabelPosition pos) { }
}
