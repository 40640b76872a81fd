/*
 * Sets the current user's unit through UserInfoHelper, then checks the value-and-unit pairs
 * UnitConversionUtil gives in both systems. It also checks DateUtils.getAge against dates built
 * relative to the current time.
 */
package com.belrerio.mema.home;

import static org.junit.Assert.assertEquals;

import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The rules the dashboard, the ride list and the personal info rest on: stored metres, km/h,
 * seconds, cm and kg shown in the user's metric or imperial units, and whole years since a date.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    private static String show(UnitBean b) {
        return b.getValue() + " " + b.getUnit();
    }

    /**
     * Installs a new user with only an id and a unit; 0 gives metric and 1 imperial, as the
     * assertions show.
     */
    private static void unit(int unit) {
        UserInfoEntity user = new UserInfoEntity();
        user.setUserId(7);
        user.setUnit(unit);
        UserInfoHelper.getInstance().setUserInfoEntity(user);
    }

    @Test
    public void metricAndImperialUnits() {
        unit(0);
        // 42195 m is 42.195 km, rounded to two decimals as 42.20.
        assertEquals("42.20 km", show(UnitConversionUtil.distanceSetting(42195)));
        assertEquals("27.7 km/h", show(UnitConversionUtil.speedSetting(27.7)));
        assertEquals("175 cm", show(UnitConversionUtil.heightSetting(175)));
        unit(1);
        // 42.195 km / 1.609344 ≈ 26.219 mi, shown as 26.22.
        assertEquals("26.22 mi", show(UnitConversionUtil.distanceSetting(42195)));
        // 27.7 / 1.609344 ≈ 17.21, shown with one decimal as 17.2.
        assertEquals("17.2 mph", show(UnitConversionUtil.speedSetting(27.7)));
        // 175 cm ≈ 5.74 ft, shown as 5.7; 70 kg ≈ 154.3 lb, shown whole as 154.
        assertEquals("5.7 ft", show(UnitConversionUtil.heightSetting(175)));
        assertEquals("154 lb", show(UnitConversionUtil.weightSetting(70)));
    }

    @Test
    public void wholeYearsSinceADate() {
        for (int years = 1; years <= 4; years++) {
            // Dates are built from the current time, so the test holds on any day it runs; one day
            // after the anniversary date is still a year short.
            Calendar since = Calendar.getInstance();
            since.add(Calendar.YEAR, -years);
            assertEquals("on the anniversary, " + years, years, DateUtils.getAge(since.getTime()));
            since.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals("a day before it, " + years, years - 1, DateUtils.getAge(since.getTime()));
        }
    }
}
