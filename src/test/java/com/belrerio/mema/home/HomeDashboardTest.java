/*
 * Signs in against the start server data and checks the dashboard: the week's distance and time,
 * then every text in the ride list. The list is scrolled one position at a time, and each pass
 * collects the texts of all rows currently shown. Repeats are therefore harmless, and containsAll
 * checks only that each expected text appeared somewhere.
 */
package com.belrerio.mema.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home dashboard shows the week's totals and the ride list the server gives, in the
 * user's units (metric here): a month header, then each ride with its name, distance and time.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    @Test
    public void weekTotalsAndRideListFromTheServer() throws Exception {
        HomeActivity home = AppRun.signIn("start");
        TextView km = home.findViewById(R.id.tv_km);
        // The same text UnitRulesTest expects for 42195 metres in metric units.
        AppRun.until("the week's distance", () -> "42.20 km".equals(km.getText().toString()));
        assertEquals("01:31 " + home.getString(R.string.total_time),
                ((TextView) home.findViewById(R.id.tv_time)).getText().toString());

        RecyclerView rides = home.findViewById(R.id.rvHome);
        AppRun.until("the rides are listed", () -> rides.getAdapter().getItemCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Scrolling to each position and pausing lets the RecyclerView bind rows that start
            // off screen.
            rides.scrollToPosition(i);
            AppRun.pass(100);
            texts(rides, shown);
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("2025/11", "42.20", "01:31",
                "Harbour loop", "30.00", "01:05:00", "27.7", "km/h",
                home.getString(R.string.cycling_outdoor), "12.20", "00:26:00", "28.1")));
    }

    /**
     * Walks the views depth first and adds each TextView's text in view order; other views without
     * children add nothing, and out is returned so calls can be chained.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
