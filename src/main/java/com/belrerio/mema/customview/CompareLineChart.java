/*
 * LineChart whose only change is to replace the data renderer right after the base chart's setup,
 * so all data drawing goes through CompareLineChartRender.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart for comparing several metrics on one x axis: its renderer marks the highlighted x on
 * every data set at once (CompareLineChartRender).
 */
public class CompareLineChart extends LineChart {

    public CompareLineChart(Context context) {
        super(context);
    }

    public CompareLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // super.init must run first, because it sets up mAnimator and installs the default
        // renderer; assigning mRenderer afterwards replaces that renderer.
        super.init();
        mRenderer = new CompareLineChartRender(this, mAnimator, mViewPortHandler);
    }
}
