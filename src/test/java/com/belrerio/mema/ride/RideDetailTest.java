package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/** J9: a ride from the home list opens with the server's summary, map and charts. */
@RunWith(RobolectricTestRunner.class)
public class RideDetailTest {
    @Test
    public void openRideFromHomeList() throws Exception {
        DetailsHomeActivity details = openServerRide(AppRun.signIn());
        AppRun.until("summary", () -> details.findViewById(R.id.tv_details_total_distance) != null);
        System.out.println("DIST " + ((TextView) details.findViewById(R.id.tv_details_total_distance)).getText()
            + " TIME " + ((TextView) details.findViewById(R.id.tv_activity_time)).getText()
            + " SPD " + ((TextView) details.findViewById(R.id.tv_avg_speed)).getText()
            + " RISE " + ((TextView) details.findViewById(R.id.tv_rise_all)).getText());
        AppRun.click(details, R.id.tv_tab_chart);
        AppRun.pass(500);
        for (int id : new int[]{R.id.ccv_chart_speed, R.id.ccv_chart_altitude, R.id.ccv_chart_heart_rate, R.id.ccv_chart_power, R.id.sv_slope, R.id.hr_zone}) {
            View v = details.findViewById(id);
            System.out.println("CHART " + details.getResources().getResourceEntryName(id) + " " + (v != null && v.isShown()));
        }
    }

    /** The user pulls the home list to refresh it and taps the ride the server lists. */
    static DetailsHomeActivity openServerRide(HomeActivity home) throws Exception {
        AppRun.server("ride");
        SmoothRefreshLayout refresh = home.findViewById(R.id.sr_homeRecord);
        refresh.autoRefresh();
        RecyclerView list = home.findViewById(R.id.rvHome);
        AppRun.until("the ride is listed", () -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1);
        AppRun.pass(600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return AppRun.started(DetailsHomeActivity.class);
    }
}
