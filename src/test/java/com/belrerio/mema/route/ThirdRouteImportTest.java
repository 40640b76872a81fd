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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.KomootRouteActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.StravaRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user links Strava (the browser's redirect brings the code back, the app trades it for
 * tokens and registers them), lists the Strava routes and imports one: its GPX goes to the object
 * store and the route to addRoute402 as a Strava route; then the library opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdRouteImportTest {

    @Test
    public void linkStravaAndImportARoute() throws Exception {
        HomeActivity home = RouteRun.routeTab();
        click(home, R.id.iv_add_route);
        clickInDialog(R.id.tv_item_3);
        ThirdRouteActivity third = started(ThirdRouteActivity.class);
        click(third, R.id.view_strava_un_auth);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("exampleapp://auth.example", browser.getData().getQueryParameter("redirect_uri"));
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://auth.example?code=c0de&scope=read,activity:write"));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(third, redirect));
        until("linked", () -> third.findViewById(R.id.view_strava).isShown());
        JSONObject auth = new JSONObject(sent("addAuthorize"));
        assertEquals("Bearer acc1", auth.getString("token"));
        assertEquals("555", auth.getString("thirdPartyUserId"));

        click(third, R.id.view_strava);
        StravaRouteActivity strava = started(StravaRouteActivity.class);
        RecyclerView list = strava.findViewById(R.id.rv_content);
        until("the Strava routes", () -> list.getChildCount() == 1);
        pass(600);
        list.getChildAt(0).performClick();
        click(strava, R.id.tv_import);
        until("imported", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        JSONObject add = new JSONObject(sent("route/v402/add"));
        assertEquals("Hill Repeat", add.getString("name"));
        assertEquals(4, add.getInt("source"));
        assertEquals("9001", add.getString("thirdPartyId"));
        assertEquals("446.0", add.getString("maxAltitude"));
        clickInDialog(R.id.tv_confirm);
        started(RouteManageActivity.class);
    }

    /** A Komoot tour listed with no distance: its slope can't be worked out, so the import ends in the failure dialog. */
    @Test
    public void aKomootTourWithNoDistanceEndsInTheFailureDialog() throws Exception {
        HomeActivity home = RouteRun.routeTab();
        AppRun.server("route/no-distance");
        ThirdRouteActivity third = link(home, R.id.view_komoot_un_auth, R.id.view_komoot, "exampleapp://auth.example?code=c0de");
        click(third, R.id.view_komoot);
        importFails(started(KomootRouteActivity.class));
    }

    /** The same with a Strava route listed with no distance. */
    @Test
    public void aStravaRouteWithNoDistanceEndsInTheFailureDialog() throws Exception {
        ThirdRouteActivity third = link(RouteRun.routeTab(), R.id.view_strava_un_auth, R.id.view_strava,
                "exampleapp://auth.example?code=c0de&scope=read,activity:write");
        AppRun.server("route/no-distance");
        click(third, R.id.view_strava);
        importFails(started(StravaRouteActivity.class));
    }

    /** From the route tab's add menu the user links a third party; the browser's redirect brings the code back. */
    private static ThirdRouteActivity link(HomeActivity home, int unlinked, int linked, String redirectUri) {
        click(home, R.id.iv_add_route);
        clickInDialog(R.id.tv_item_3);
        ThirdRouteActivity third = started(ThirdRouteActivity.class);
        click(third, unlinked);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(third, redirect));
        until("linked", () -> third.findViewById(linked).isShown());
        return third;
    }

    /** The user imports the one listed route, and the dialog says the import failed. */
    private static void importFails(Activity routes) {
        RecyclerView list = routes.findViewById(R.id.rv_content);
        until("the routes", () -> list.getChildCount() == 1);
        pass(600);
        list.getChildAt(0).performClick();
        click(routes, R.id.tv_import);
        until("the failure dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && routes.getString(R.string.import_route_fail_2).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));
    }
}
