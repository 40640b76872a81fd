// Stand-in for MPAndroidChart 3.1.0 (not the library): a y axis with its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    /**
     * Only the bottom space has a setter, so the top stays 10 percent; the library also offers
     * setSpaceTop.
     */
    private float mSpaceTop = 10f, mSpaceBottom = 10f;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public YAxis(AxisDependency dependency) { mDependency = dependency; }

    public AxisDependency getAxisDependency() { return mDependency; }
    /** Room below the lowest value, in percent of the range. */
    public void setSpaceBottom(float percent) { mSpaceBottom = percent; }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    @Override protected float spaceTop() { return mSpaceTop / 100f; }
    @Override protected float spaceBottom() { return mSpaceBottom / 100f; }
}
