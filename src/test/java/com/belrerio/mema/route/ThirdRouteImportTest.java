package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.StravaRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.belrerio.mema.ride.HostShadows.class)
public class ThirdRouteImportTest {

    @Test
    public void linkStravaAndImport() throws Exception {
        ShadowLog.stream = System.out;
        HomeActivity home = RouteRun.routeTab();
        click(home, R.id.iv_add_route);
        AppRun.clickInDialog(R.id.tv_item_3);
        ThirdRouteActivity third = started(ThirdRouteActivity.class);
        click(third, R.id.view_strava_un_auth);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("BROWSER " + browser);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(third, new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://auth.example?state=&code=c0de&scope=read,activity:write,read_all"))));
        until("linked", () -> third.findViewById(R.id.view_strava).isShown());
        System.out.println("AUTH " + AppRun.sent("addAuthorize"));
        click(third, R.id.view_strava);
        StravaRouteActivity strava = started(StravaRouteActivity.class);
        RecyclerView list = strava.findViewById(R.id.rv_content);
        until("routes", () -> list.getChildCount() == 1);
        pass(600);
        list.getChildAt(0).performClick();
        click(strava, R.id.tv_import);
        pass(3000);
        System.out.println("ADD " + AppRun.sent("route/v402/add"));
        AppRun.clickInDialog(R.id.tv_confirm);
        started(RouteManageActivity.class);
    }
}
