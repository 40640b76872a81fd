/*
 * Fills the seven rows of the ZoneChartView base, passing it the power title and a count of 7.
 * Each row gets its zone's colour and name, the time text from UnitConversionUtil.timeToHMS and
 * its rounded share of the total. The view is shown once the data is bound.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

/**
 * Time in each of the seven power zones, zone 7 at the top. With zone type 1 and a boundary list
 * "z0,z1,...,z6" (watts) each row also shows its range, zone 1 up to z1 and zone 7 above z6.
 */
public class PowerChartView extends ZoneChartView {

    private static final int[] COLORS = {R.color.power_zone_1, R.color.power_zone_2, R.color.power_zone_3,
            R.color.power_zone_4, R.color.power_zone_5, R.color.power_zone_6, R.color.power_zone_7};
    private static final int[] NAMES = {R.string.zone_1, R.string.zone_2, R.string.zone_3, R.string.zone_4,
            R.string.zone_5, R.string.zone_6, R.string.zone_7};

    public PowerChartView(Context context) {
        this(context, null);
    }

    public PowerChartView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.power, 7);
    }

    /**
     * @param zoneSeconds seconds spent in zones 1 to 7, at least seven entries
     */
    public void updatePowerChart(List<Long> zoneSeconds, int zoneType, String boundary) {
        // The first seven entries make the denominator, and any entries after them are ignored.
        long total = 0;
        for (int i = 0; i < 7; i++) {
            total += zoneSeconds.get(i);
        }
        // A null boundary, or fewer than seven values, leaves every range empty.
        String[] split = boundary == null ? new String[0] : boundary.split(",");
        for (int zone = 0; zone < 7; zone++) {
            String range = "";
            // Example "0,120,150,180,210,240,270": zone 1 shows "(≤120)", zone 2 "(121-150)" and
            // zone 7 "(≥271)".
            if (zoneType == 1 && split.length >= 7) {
                // same labels as the heart rate chart: split[0] is not shown
                if (zone == 0) {
                    range = "(≤" + split[1].trim() + ")";
                } else if (zone == 6) {
                    range = "(≥" + (Integer.parseInt(split[6].trim()) + 1) + ")";
                } else {
                    range = "(" + (Integer.parseInt(split[zone].trim()) + 1) + "-" + split[zone + 1].trim() + ")";
                }
            }
            long s = zoneSeconds.get(zone);
            // Rounded per zone, so the shares can sum to 99 or 101; 30 s out of 90 s gives 33, and
            // a zero total gives 0 everywhere.
            int percent = total == 0 ? 0 : (int) Math.round(s * 100.0 / total);
            // Index 6 - zone puts zone 7 in row 0 and zone 1 in row 6.
            rows[6 - zone].bind(bar(getContext(), COLORS[zone]), getContext().getString(NAMES[zone]),
                    UnitConversionUtil.timeToHMS(s), percent, range, "");
        }
        setVisibility(VISIBLE);
    }
}
