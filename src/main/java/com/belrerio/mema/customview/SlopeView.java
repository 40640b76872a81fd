/*
 * Turns each metre count into a display distance with UnitConversionUtil and works out its share
 * of the summed total. It binds both, with a bar in the slope colour, into one of the three rows
 * built by ZoneChartView, then shows the chart.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

/**
 * Uphill, flat and downhill share of a ride. The list holds the distances in metres in the order
 * downhill, flat, uphill.
 */
public class SlopeView extends ZoneChartView {

    private static final int[] COLORS = {R.color.slope_lev_0, R.color.slope_lev_2, R.color.slope_lev_4};
    private static final int[] NAMES = {R.string.views_slope_down, R.string.views_slope_flat, R.string.views_slope_up};

    public SlopeView(Context context) {
        this(context, null);
    }

    public SlopeView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.views_slope_title, 3);
    }

    /**
     * The list needs at least three entries; only the first three are read.
     */
    public void updateSlope(List<Long> metres) {
        long total = metres.get(0) + metres.get(1) + metres.get(2);
        for (int i = 0; i < 3; i++) {
            long m = metres.get(i);
            UnitBean distance = UnitConversionUtil.distanceSetting(m);
            // Shares are rounded to whole percents, e.g. 300, 500 and 200 m give 30, 50 and 20; an
            // all-zero list gives 0 for every row instead of dividing by zero.
            int percent = total == 0 ? 0 : (int) Math.round(m * 100.0 / total);
            // uphill first
            rows[2 - i].bind(bar(getContext(), COLORS[i]), getContext().getString(NAMES[i]),
                    distance.getValue() + distance.getUnit(), percent, "", "");
        }
        setVisibility(VISIBLE);
    }
}
