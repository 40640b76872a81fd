/*
 * Shows a map that can be centred on a "lat,lon" intent extra with a marker there, and then tracks
 * the current position with a second marker. onCreate asks LocationHelper for the current
 * location, and the answer arrives later as a GetLocationEvent on the main thread. The handler
 * reads the coordinates back from LocationHelper, converts them with GPSUtil.gps84_To_Gcj02 and
 * creates or moves the location marker. The MapView lifecycle calls are forwarded from the
 * activity's own callbacks.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpMapActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private MapView mapView;
    private Marker locationMarker;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_map);
        initView();
        // "31.2,121.5" gives latitude 31.2 and longitude 121.5, and fields after the second are
        // ignored. With no extra or fewer than two fields, both stay null and no camera move or
        // marker happens. A non-numeric field makes parseDouble throw NumberFormatException, which
        // is not caught here.
        String latlon = getIntent().getStringExtra("latlon");
        Double latitude = null;
        Double longitude = null;
        if (latlon != null) {
            String[] split = latlon.split(",");
            if (split.length >= 2) {
                latitude = Double.parseDouble(split[0]);
                longitude = Double.parseDouble(split[1]);
            }
        }
        ctvTitle.setBackClick(this);

        // Forwarded before getMap so the map is created with any saved state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(1);
        // Both values are set together, so a non-null latitude means longitude can be unboxed too.
        if (latitude != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            View markerView = LayoutInflater.from(HelpMapActivity.this).inflate(R.layout.view_map_user, mapView, false);
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(markerView)));
        }
        // The result is not returned here; it comes back through getLocationEvent.
        LocationHelper.getInstance().getCurLocation();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // Latitude and longitude both equal to -1 mean LocationHelper has no fix yet, so nothing
        // is drawn.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        // The returned array holds latitude at index 0 and longitude at index 1.
        double[] doubles = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());

        updateLoc(doubles[0], doubles[1]);
    }

    private void updateLoc(double latitude, double longitude) {
        if (latitude == -1 && longitude == -1) {
            return;
        }
        LatLng location = new LatLng(latitude, longitude);
        // The first fix creates the marker and later fixes only move it. The anchor centres the
        // icon horizontally and puts the map point 70% of the way down it.
        if (locationMarker == null) {
            View markerView = LayoutInflater.from(HelpMapActivity.this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 0.70f));
        } else {
            locationMarker.setPosition(location);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // An exception from the map's pause is printed and swallowed so the activity still pauses.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // As in onPause, a failure while destroying the map is only printed.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
