/*
 * LineChart with no added behaviour; its three constructors let it be created in code or inflated
 * from XML, with or without a style.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart used by the route and altitude screens. The screens configure it through the
 * LineChart API themselves.
 */
public class MyLineChart extends LineChart {

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
