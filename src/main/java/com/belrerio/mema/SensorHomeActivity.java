/*
 * Hosts the ride screen and the map page in one container and switches between them with hide and
 * show, so each page keeps its state. onCreate either adds the ride screen or, after recreation,
 * takes the restored pages back from the fragment manager. It also starts the sensor service,
 * which onDestroy stops.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.service.SensorControllerService;
import com.belrerio.mema.ui.sensor.ExerciseFragment;
import com.belrerio.mema.ui.sensor.SensorAmapFragment;

/**
 * The phone as bike computer: the ride screen (ExerciseFragment) and, for outdoor rides, its map
 * page (SensorAmapFragment). SensorControllerService keeps the phone's sensor connections while
 * this screen is open.
 */
public class SensorHomeActivity extends BaseActivity {
    private Fragment homeFragment = new ExerciseFragment();
    /**
     * Null until the map is first shown; the other methods test this to know whether the map page
     * exists.
     */
    private Fragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_host);
        findViewById(R.id.ctv_title).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, homeFragment).commitAllowingStateLoss();
        } else {
            // This lets later hide and show calls act on the pages actually in the container
            // rather than on new instances that were never added.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExerciseFragment) {
                    homeFragment = fragment;
                } else if (fragment instanceof SensorAmapFragment) {
                    mapFragment = fragment;
                }
            }
        }
        Intent service = new Intent(this, SensorControllerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.startForegroundService(this, service);
        } else {
            startService(service);
        }
        setApplyNavigationBars();
    }

    /**
     * The map page is made on first use, as only outdoor rides show it.
     */
    public void selectMapFragment() {
        if (mapFragment == null) {
            mapFragment = new SensorAmapFragment();
            // The map is added over the hidden ride screen instead of replacing it, so the ride
            // screen keeps its views.
            getSupportFragmentManager().beginTransaction().hide(homeFragment)
                    .add(R.id.fl_content, mapFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).show(mapFragment).commitAllowingStateLoss();
        }
    }

    public void selectHomeFragment() {
        if (mapFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mapFragment).show(homeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the map returns to the ride screen; only from the ride screen does back leave
        // the activity.
        if (mapFragment != null && mapFragment.isVisible()) {
            selectHomeFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start in onCreate.
        stopService(new Intent(this, SensorControllerService.class));
    }
}
