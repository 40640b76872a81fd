package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the phone's ride screen opens from the "me" tab; an outdoor ride starts after the battery
 * warning and pauses. (Recording is done by the native sensor library, which the JVM can't load.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRideTest {
    @Test
    public void startAndPauseRideOnPhone() throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_exercise);
        SensorHomeActivity ride = AppRun.started(SensorHomeActivity.class);
        AppRun.click(ride, R.id.tv_start);
        AppRun.clickInDialog(R.id.tv_close);
        assertEquals(View.INVISIBLE, ride.findViewById(R.id.view_bottom1).getVisibility());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.view_bottom3).getVisibility());
        AppRun.click(ride, R.id.iv_pause);
        assertEquals(View.INVISIBLE, ride.findViewById(R.id.view_bottom3).getVisibility());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.view_bottom4).getVisibility());
    }
}
