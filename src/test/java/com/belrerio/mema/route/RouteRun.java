/*
 * Brings the app from a cold start to the signed-in route tab with a GPS fix, and gives access to
 * that tab's fragment view. Every route test starts with routeTab. The server data set is switched
 * from "server" (consent and sign-in) to "route" before the tab opens, so all route requests are
 * answered from the route resources.
 */
package com.belrerio.mema.route;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SplashActivity;
import com.belrerio.mema.ui.home.RouteMapboxFragment;

import org.robolectric.Robolectric;

/** What the route tests share: the signed-in user on the route tab, with a GPS fix. */
final class RouteRun {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private RouteRun() {
    }

    /**
     * The user consents on the first start and signs in; then the server answers from
     * src/test/resources/route, the route tab opens and the phone gets a GPS fix.
     */
    static HomeActivity routeTab() throws Exception {
        // The "server" set must be active before SplashActivity starts, since consent and sign-in
        // are answered from it.
        AppRun.server("server");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.clickInDialog(R.id.tv_agree);
        HomeActivity home = AppRun.signIn();
        AppRun.server("route");
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the tab opens and before a fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRun.click(home, R.id.bv_home_item5);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        // The fix carries the current time, so it is a fresh location.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppRun.pass(500);
        return home;
    }

    /** The route tab's own view tree. */
    static View tab(HomeActivity home) {
        // The fragment is found by a tag equal to its class name. Called before the tab exists,
        // findFragmentByTag returns null and getView throws.
        return home.getSupportFragmentManager().findFragmentByTag(RouteMapboxFragment.class.getName()).getView();
    }
}
