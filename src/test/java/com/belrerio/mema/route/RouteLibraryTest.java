/*
 * Walks the route library in one session. RouteManageActivity lists the server's single route, and
 * its collect button sends addRouteCollect. The row opens RouteDetailMapBoxActivity, where
 * uncollecting sends deleteRouteCollect and the still-open list's icon follows. Sending to a
 * device is retried until DeviceNotConnectDialog shows. Searching from the library sends
 * selectRouteList. The private collectIcon reads the first row's collect drawable as a resource
 * id, so icon state is compared by resource rather than by view flags.
 */
package com.belrerio.mema.route;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.sent;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.SearchRouteActivity;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The route library: the user's routes from the server, collected from the list and
 * uncollected in the detail screen (the list follows), the detail with its GPX from the object
 * store, and the search. From there: with no navigation device, sending asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteLibraryTest {

    @Test
    public void browseCollectOpenAndSearch() throws Exception {
        HomeActivity home = RouteRun.routeTab();
        click(home, R.id.iv_route_list);
        RouteManageActivity manage = started(RouteManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.rv_content);
        // The server lists one route, so a single row means the reply has been bound.
        until("my routes", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row shows the route id 41 with a "#R" prefix. The same 41 is expected in both
        // collect requests below, and the distance is shown with two decimals.
        assertEquals("#R41", ((TextView) row.findViewById(R.id.tv_route_no)).getText().toString());
        assertEquals("25.30", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        pass(600);
        row.findViewById(R.id.view_collect).performClick();
        until("collected", () -> collectIcon(list) == R.drawable.ic_has_collect);
        assertEquals(41, new JSONObject(sent("addRouteCollect")).getInt("routeId"));

        pass(600);
        list.getChildAt(0).performClick();
        RouteDetailMapBoxActivity detail = started(RouteDetailMapBoxActivity.class);
        until("the route", () -> "Lake Loop".contentEquals(((TextView) detail.findViewById(R.id.tv_name)).getText()));
        click(detail, R.id.iv_collect);
        // The wait reads the library list, not the detail screen. It passes only if the uncollect
        // done in the detail reaches the list behind it.
        until("uncollected", () -> collectIcon(list) == R.drawable.ic_collect_normal);
        assertEquals(41, new JSONObject(sent("deleteRouteCollect")).getInt("routeId"));
        // sending waits for the GPX to be drawn; with no navigation device it asks for one
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof DeviceNotConnectDialog); i++) {
            click(detail, R.id.view_send_dev);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotConnectDialog && ShadowDialog.getLatestDialog().isShowing());

        // The search is opened from the library screen, which is still alive under the detail
        // screen.
        click(manage, R.id.view_search);
        SearchRouteActivity search = started(SearchRouteActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("Lake");
        click(search, R.id.tv_search);
        RecyclerView found = search.findViewById(R.id.rv_content);
        until("found", () -> found.getChildCount() == 1);
        // routeNameID carries the typed text, and routeListType is sent as 4 for this search.
        JSONObject query = new JSONObject(sent("selectRouteList"));
        assertEquals("Lake", query.getString("routeNameID"));
        assertEquals(4, query.getInt("routeListType"));
    }

    /**
     * Only row 0 is read, so the list must already hold at least one row.
     * ShadowDrawable.getCreatedFromResId gives the resource the current drawable was loaded from.
     */
    private static int collectIcon(RecyclerView list) {
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_collect);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
