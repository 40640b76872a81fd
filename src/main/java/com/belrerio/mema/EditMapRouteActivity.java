/*
 * Picks a route editor fragment from the "mapType" extra, hands it the route details from the
 * launching intent, then shows it in fl_content and applies the status and navigation bar insets.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ui.EditMapboxRouteFragment;
import com.belrerio.mema.ui.EditRouteFragment;

public class EditMapRouteActivity extends BaseActivity {

    private FrameLayout flContent;
    private LinearLayout viewPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_map_route);
        initView();

        // Missing int extras read as 0 and missing strings as null. The values are forwarded
        // unchanged, so the fragment has to handle those defaults.
        int source = getIntent().getIntExtra("source", 0);
        int routeId = getIntent().getIntExtra("routeId", 0);
        int editType = getIntent().getIntExtra("editType", 0);
        int mapType = getIntent().getIntExtra("mapType", 0);
        String routeName = getIntent().getStringExtra("routeName");
        String gpxFilePath = getIntent().getStringExtra("gpxFilePath");

        // map type 1 uses the Mapbox editor
        if (mapType == 1) {
            EditMapboxRouteFragment editRouteFragment = new EditMapboxRouteFragment();
            editRouteFragment.setSource(source);
            editRouteFragment.setEditType(editType);
            editRouteFragment.setRouteId(routeId);
            editRouteFragment.setGpxFilePath(gpxFilePath);
            editRouteFragment.setRouteName(routeName);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editRouteFragment).commitAllowingStateLoss();
        } else {
            EditRouteFragment editRouteFragment = new EditRouteFragment();
            editRouteFragment.setSource(source);
            editRouteFragment.setEditType(editType);
            editRouteFragment.setRouteId(routeId);
            editRouteFragment.setGpxFilePath(gpxFilePath);
            editRouteFragment.setRouteName(routeName);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editRouteFragment).commitAllowingStateLoss();
        }
        setApplyStatusBars(viewPadding);
        setApplyNavigationBars();
    }

    private void initView() {
        flContent = findViewById(R.id.fl_content);
        viewPadding = findViewById(R.id.view_padding);
    }


}
