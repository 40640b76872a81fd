package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.RouteManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RouteLibraryTest {

    @Test
    public void browseCollectAndOpen() throws Exception {
        ShadowLog.stream = System.out;
        HomeActivity home = RouteRun.routeTab();
        click(home, R.id.iv_route_list);
        RouteManageActivity manage = started(RouteManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.rv_content);
        until("the list", () -> list.getChildCount() == 1);
        System.out.println("NAME " + ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText());
        pass(600);
        list.getChildAt(0).findViewById(R.id.view_collect).performClick();
        pass(1000);
        System.out.println("COLLECT " + AppRun.sent("addRouteCollect"));
        pass(600);
        list.getChildAt(0).performClick();
        RouteDetailMapBoxActivity detail = started(RouteDetailMapBoxActivity.class);
        until("detail", () -> "Lake Loop".contentEquals(((TextView) detail.findViewById(R.id.tv_name)).getText()));
        pass(3000);
        System.out.println("DIST " + ((TextView) detail.findViewById(R.id.tv_distance)).getText());
        click(detail, R.id.iv_collect);
        pass(1000);
        System.out.println("COLLECT2 " + AppRun.sent("RouteCollect"));
    }
}
