/*
 * Drives a GPX import from the route tab under Robolectric. The add menu's second item opens
 * AddRouteActivity, the file picker's result is handed back with a GPX from the test resources,
 * and upload opens CreateRouteMapboxActivity. Saving there opens the route detail. The test checks
 * the elevation lookup and the add request through the bodies AppRun.sent reports for each path.
 */
package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.clickInDialog;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.sent;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.CreateRouteMapboxActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Plan a route from a GPX file the user picks (AddRouteActivity, CreateRouteMapboxActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImportRouteTest {

    /** A picked GPX without elevations: they are looked up, and the route is saved as an import. */
    @Test
    public void importAPickedGpx() throws Exception {
        HomeActivity home = RouteRun.routeTab();
        click(home, R.id.iv_add_route);
        clickInDialog(R.id.tv_item_2);
        AddRouteActivity add = started(AddRouteActivity.class);
        click(add, R.id.ll_select_file);
        // Robolectric does not answer the picker, so its intent is taken from the application's
        // queue of started activities and the same intent is given back with RESULT_OK, which the
        // activity matches to its own request.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getAbsoluteFile resolves the relative resource path against the working directory, so
        // Uri.fromFile gets a full file URI.
        Uri file = Uri.fromFile(new File("src/test/resources/route/pick/morning-loop.gpx").getAbsoluteFile());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        pass(500);
        click(add, R.id.tv_upload);
        CreateRouteMapboxActivity create = started(CreateRouteMapboxActivity.class);
        // The save button only shows once the elevations are in, so the request check waits for
        // it. The expected locations string is the GPX's four points as "lat,lon" joined by '|'.
        until("elevations", () -> create.findViewById(R.id.rl_common_right).isShown());
        assertEquals("{\"locations\":\"47.3769,8.5417|47.378,8.548|47.386,8.549|47.39,8.55\"}", sent("elevation/get"));

        click(create, R.id.rl_common_right);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_route_name)).setText("Morning loop");
        clickInDialog(R.id.tv_save);
        started(RouteDetailMapBoxActivity.class);
        // The add request carries the name typed in the save dialog, source 1 for this picked-file
        // path (the Strava import sends 4) and an ascent of 56 computed from the looked-up
        // elevations.
        JSONObject req = new JSONObject(sent("route/v402/add"));
        assertEquals("Morning loop", req.getString("name"));
        assertEquals(1, req.getInt("source"));
        assertEquals(56, req.getInt("ascent"));
    }

}
