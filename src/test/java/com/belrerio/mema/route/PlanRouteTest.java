package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest {

    @Test
    public void planOnMapAndSave() throws Exception {
        ShadowLog.stream = System.out;
        HomeActivity home = AppRun.signIn();
        AppRun.server("route");
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(home, R.id.bv_home_item5);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        pass(500);
        click(home, R.id.iv_add_route);
        dialogClick(R.id.tv_item_1);
        pass(500);
        search(home, "Start");
        click(home, R.id.ll_set_start);
        search(home, "Finish");
        until("route", () -> home.findViewById(R.id.tv_distance) != null
                && !"0".equals(((android.widget.TextView) home.findViewById(R.id.tv_distance)).getText().toString()));
        System.out.println("DIST " + ((android.widget.TextView) home.findViewById(R.id.tv_distance)).getText());
        pass(1000);
        home.findViewById(R.id.ctv_title).findViewById(R.id.tv_right).performClick();
        pass(500);
        dialogClick(R.id.tv_save);
        RouteDetailMapBoxActivity detail = started(RouteDetailMapBoxActivity.class);
    }

    private static void search(HomeActivity home, String text) {
        click(home, R.id.iv_search);
        PoiSearchActivity s = started(PoiSearchActivity.class);
        ((EditText) s.findViewById(R.id.et_search)).setText(text);
        RecyclerView list = s.findViewById(R.id.rv_content);
        until("found", () -> list.getChildCount() == 1 && s.getString(R.string.no_result) != null);
        pass(1000);
        list.getChildAt(0).performClick();
        pass(200);
        shadowOf(home).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        pass(500);
    }

    private static void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        d.findViewById(id).performClick();
        pass(300);
    }
}
