/*
 * Plans a route on the Mapbox route tab and saves it. The private search helper opens
 * PoiSearchActivity, waits for the single expected hit and hands its result back to HomeActivity.
 * The test calls it for the start, for an unreachable finish and for a reachable finish. Saving
 * opens the route detail. The checks then compare the add request, the uploaded GPX it points to
 * and the local GPX copy.
 */
package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.clickInDialog;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.sent;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Plan a route on the route tab (Mapbox path): the route is saved as a GPX in the object
 * store and registered with addRoute402.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest {

    /**
     * Start and finish come from the place search; a finish the directions service can't reach is
     * taken back with its message, and the next one is routed from the start. The route's
     * elevations and distance go into the GPX and the request, and the saved route opens.
     */
    @Test
    public void planOnTheMapAndSave() throws Exception {
        HomeActivity home = RouteRun.routeTab();
        // Lookups on the fragment's own view tree avoid matching views with the same id elsewhere
        // in HomeActivity.
        View tab = RouteRun.tab(home);
        click(home, R.id.iv_add_route);
        clickInDialog(R.id.tv_item_1);
        search(home, "Start", "Old Town");
        click(home, R.id.ll_set_start);
        // The "Island" hit is one the directions service can't reach. The test waits for the "No
        // route found" toast, and the save button must stay hidden because no route exists yet.
        search(home, "Island", "Island");
        until("no route", () -> "No route found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(tab.findViewById(R.id.rl_common_right).isShown());
        search(home, "Finish", "Lakeside");
        TextView distance = tab.findViewById(R.id.tv_distance);
        // The tab shows kilometres with two decimals. The 1835 m sent later shows as 1835 / 1000 =
        // 1.835, which rounds to "1.84".
        until("the route", () -> "1.84".contentEquals(distance.getText()));

        pass(600);
        tab.findViewById(R.id.rl_common_right).performClick();
        pass(200);
        clickInDialog(R.id.tv_save);
        RouteDetailMapBoxActivity detail = started(RouteDetailMapBoxActivity.class);
        // The route id 31 comes from the server's reply to the add request. The local GPX name
        // R31.gpx checked below uses the same id.
        assertEquals(31, detail.getIntent().getIntExtra("routeId", 0));

        JSONObject add = new JSONObject(sent("route/v402/add"));
        // Only the path of planUrl is used, because sent looks bodies up by path. That returns the
        // GPX the app uploaded before registering the route.
        String gpx = sent(Uri.parse(add.getString("planUrl")).getPath());
        // Each trackpoint carries the looked-up elevation and the place name from the directions
        // reply.
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.386\" lon=\"8.549\"><ele>420.0</ele><name>Main Street</name></trkpt>"));
        assertTrue(new File(FileUtil.getExternalFilesDir(), "7/gpx/R31.gpx").isFile());
        // The default name joins the start and finish hit names with '-'.
        assertEquals("Old Town-Lakeside", add.getString("name"));
        assertEquals(1835, add.getInt("distance"));
        assertEquals(56, add.getInt("ascent"));
        assertEquals("446.0", add.getString("maxAltitude"));
        // latLonList uses the same "lat,lon|..." form as the elevation request in ImportRouteTest.
        assertEquals("47.3769,8.5417|47.378,8.548|47.386,8.549|47.39,8.55", add.getString("latLonList"));
    }

    /** The user searches a place from the route tab and picks the hit. */
    private static void search(HomeActivity home, String text, String hit) {
        click(home, R.id.iv_search);
        PoiSearchActivity search = started(PoiSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        RecyclerView hits = search.findViewById(R.id.rv_content);
        // Requiring exactly one row whose text equals the hit stops a list left from an earlier
        // search from passing too early.
        until(hit, () -> hits.getChildCount() == 1
                && hit.contentEquals(((TextView) hits.getChildAt(0).findViewById(R.id.tv_content)).getText()));
        pass(600);
        hits.getChildAt(0).performClick();
        // Robolectric does not pass a finished activity's result back to its caller. The search
        // screen's own intent, result code and result intent are therefore delivered to
        // HomeActivity by hand.
        shadowOf(home).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        pass(500);
    }
}
