/*
 * Lets the user pick a point on an AMap map and returns its address and coordinates to the caller.
 * onCreate reads optional integer lat/lng extras. If they are present, it converts them, marks the
 * device position and centres the map there. If not, it calls checkLocPermissions(true) and waits
 * for the first location fix to centre the map and place the fix marker. The fix marker follows
 * the camera centre, and each time the camera stops, a reverse-geocoding web request refills
 * tvAddress. Confirm returns that text with the fix marker's coordinates, and the search button
 * opens PoiSearchActivity to move the camera elsewhere.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Receives clicks for cancel, confirm, locate, search and edit through the single onClick switch
 * below.
 */
public class SelectAtAddressActivity extends BaseActivity implements  View.OnClickListener {

    /**
     * The MapView needs every lifecycle callback forwarded to it, as done in onCreate, onResume,
     * onPause, onSaveInstanceState, onLowMemory and onDestroy.
     */
    private MapView mapView;
    private AMap aMap;

    /**
     * Marks the user's own position; it is created on the first location update and only moved
     * afterwards.
     */
    private Marker locationMarker;

    /**
     * Pinned to the camera centre; its position is what Confirm returns, and while it is null
     * Confirm does nothing.
     */
    private Marker fixMarker;
    /**
     * Shows the position passed in by the device; it is removed when the user switches to edit
     * mode.
     */
    private Marker devLapMarker;

    /**
     * Latest location fix, used by the locate button to recentre; null until the first fix
     * arrives.
     */
    private LatLng curLatLng;
    /**
     * Camera target from the last camera change; the edit button is ignored while this is still
     * null.
     */
    private LatLng cameraLatlng;

    private CommonTitleView ctvTitle;

    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvAddress;
    private ImageView ivLocation;

    private TextView tvEdit;
    private TextView tvAddressOld;

    private LinearLayout viewEdit;
    private LinearLayout viewDetail;

    private ImageView ivSearch;


    /**
     * True when the launching intent carried a device position, meaning at least one extra was not
     * -1.
     */
    private boolean hasLatLng;
    /**
     * On RESULT_OK with data, moves the camera to the chosen place and stores the search in the
     * cache table under map type 0. Missing lat/lng extras default to 0.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String address = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);
            // update map
            LatLng curLatlng = new LatLng(lat, lng);
            // Moving the camera fires the camera-change listener, which repositions the fix marker
            // and re-geocodes if that marker exists.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(curLatlng));

            // save search cache to db
            SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
            searchCacheEntity.setMapType(0);
            searchCacheEntity.setUserId(getUserId_2());
            searchCacheEntity.setContent(address);
            searchCacheEntity.setLat(lat);
            searchCacheEntity.setLon(lng);
            DbUtils.saveSearchCache(searchCacheEntity);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_select_at_address);
        initView();

        // The extras are integers scaled by 1e7; -1 is the default when one is absent.
        int gpsLat = getIntent().getIntExtra("lat", -1);
        int gpsLng = getIntent().getIntExtra("lng", -1);
        logMsg("create gps lat==" + gpsLat);
        logMsg("create gps lng==" + gpsLng);
        // Only both values at -1 count as absent, so lat -1 with lng 5 still sets hasLatLng true.
        if (gpsLat == -1 && gpsLng == -1) {
            hasLatLng = false;
        } else {
            hasLatLng = true;
        }

        ctvTitle.setBackClick(this);
        // The saved state is handed to the MapView here, before getMap is called on the next
        // lines.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mapView.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // The fix marker tracks every camera frame, but reverse geocoding runs only in
        // onCameraChangeFinish, once per movement. Before a fix marker exists, camera changes only
        // record cameraLatlng.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                cameraLatlng = cameraPosition.target;
                if (fixMarker != null) {
                    fixMarker.setPosition(cameraLatlng);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                cameraLatlng = cameraPosition.target;
                if (fixMarker != null) {
                    fixMarker.setPosition(cameraLatlng);
                    getAddress(cameraLatlng.latitude, cameraLatlng.longitude);
                }
            }
        });

        // Location updates are enabled in both modes, so curLatLng and locationMarker stay current
        // even when a device position is shown.
        activeLoc();

        // if from device
        if (hasLatLng) {
            // Undoes the 1e7 scaling; for example 315000000 becomes 31.5 degrees.
            double lat = gpsLat * 1.0 * 1e-7;
            double lng = gpsLng * 1.0 * 1e-7;
            logMsg("create lat==" + lat);
            logMsg("create lng==" + lng);
            // Converted with GPSUtil.gps84_To_Gcj02; the returned array is read as [latitude,
            // longitude].
            double[] latLng = GPSUtil.gps84_To_Gcj02(lat, lng);
            logMsg("create convert lat==" + latLng[0]);
            logMsg("create convert lng==" + latLng[1]);

            LatLng lapMark = new LatLng(latLng[0], latLng[1]);
            View viewMark = LayoutInflater.from(this).inflate(R.layout.view_mark, mapView, false);
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(viewMark);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(lapMark)
                    .icon(bdA);
            devLapMarker = aMap.addMarker(markerOption);
            // A z-index of 99 draws it above locationMarker, which uses 0.
            devLapMarker.setZIndex(99f);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lapMark, 16));
            // set dev lap address
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                tvAddressOld.setText(DeviceController.getInstance().getCurrentDevice().getLapAddress());
            }
        } else {
            // Without a device position, the first location fix in updateLoc centres the map and
            // creates the fix marker.
            checkLocPermissions(true);
        }

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

        // Guarded so that a repeated onCreate path cannot register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests a location every 2000 ms with showMyLocation(false), so the built-in indicator is
     * hidden and updates are drawn only through updateLoc's custom marker.
     */
    private void activeLoc() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Ignores the (-1, -1) pair. The first valid fix creates locationMarker; later fixes only move
     * it.
     */
    private void updateLoc(double lat, double lon) {
        if (lat == -1 && lon == -1) {
            return;
        }
        curLatLng = new LatLng(lat, lon);
        if (locationMarker == null) {
            View viewMark = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(viewMark);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(curLatLng)
                    .icon(bdA)
                    .anchor(0.5f, 0.5f);
            locationMarker = aMap.addMarker(markerOption);
            locationMarker.setZIndex(0f);
            locationMarker.setClickable(false);
            // Only the first fix moves the camera, so later fixes do not undo the user's panning.
            // In device mode the camera stays on the device marker.
            if (!hasLatLng) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                // set fix point
                addFixPoint(curLatLng.latitude, curLatLng.longitude);
                getAddress(curLatLng.latitude, curLatLng.longitude);
            }
        } else {
            locationMarker.setPosition(new LatLng(lat, lon));
            locationMarker.setZIndex(0f);
        }
    }

    /**
     * Each call adds a new marker and overwrites fixMarker, so the tv_edit case checks for null
     * first.
     */
    private void addFixPoint(double lat, double lng) {
        View viewMark = LayoutInflater.from(this).inflate(R.layout.view_fix_point, mapView, false);
        BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(viewMark);
        MarkerOptions markerOption = new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(bdA);
        fixMarker = aMap.addMarker(markerOption);
        fixMarker.setZIndex(99f);
    }

    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // The returned content is whatever tvAddress shows, which can be empty if
                // geocoding failed or has not answered yet.
                if (fixMarker != null) {
                    Intent intent = new Intent();
                    intent.putExtra("content", tvAddress.getText().toString());
                    intent.putExtra("lat", fixMarker.getPosition().latitude);
                    intent.putExtra("lng", fixMarker.getPosition().longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.iv_location:
                if (curLatLng != null) {
                    // Recentres on the last fix if one exists, then calls
                    // checkLocPermissions(true) in every case.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                }
                checkLocPermissions(true);
                break;
            case R.id.tv_edit:
                // Switches from the device detail view to the edit view. It ensures a fix marker
                // at the current camera centre, geocodes that point, shows the search button and
                // drops the device marker.
                if (cameraLatlng != null) {
                    // set fix point
                    if (fixMarker == null) {
                        addFixPoint(cameraLatlng.latitude, cameraLatlng.longitude);
                    }
                    viewEdit.setVisibility(View.VISIBLE);
                    viewDetail.setVisibility(View.GONE);
                    getAddress(cameraLatlng.latitude, cameraLatlng.longitude);
                    ivSearch.setVisibility(View.VISIBLE);
                    // remove dev point
                    if (devLapMarker != null) {
                        // The field is not cleared, so a later edit click calls remove on the same
                        // marker again.
                        devLapMarker.remove();
                    }
                }
                break;
            case R.id.iv_search:
                // isFastClick debounces repeated taps so that only one search screen is launched.
                if (isFastClick()) return;
                Intent startIntent = new Intent(getContext(), PoiSearchActivity.class);
                // Map type 0 matches the mapType written to the search cache in the result
                // callback.
                startIntent.putExtra("mapType", 0);
                launcherPoiSearch.launch(startIntent);
                break;
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvAddress = findViewById(R.id.tv_address);
        ivLocation = findViewById(R.id.iv_location);
        ivSearch = findViewById(R.id.iv_search);
        viewDetail = findViewById(R.id.view_detail);
        tvEdit = findViewById(R.id.tv_edit);
        tvAddressOld = findViewById(R.id.tv_address_old);
        viewEdit = findViewById(R.id.view_edit);
    }

    /**
     * Delivered on the main thread; the screen closes when Bluetooth is off or the device status
     * is anything other than 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        // An exception from the map's pause is printed rather than allowed to end onPause.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Reverse-geocodes through the AMap web API and writes the formatted address into tvAddress.
     * The location string puts longitude first, so lat 31.5 with lng 121.4 becomes "121.4,31.5".
     */
    private void getAddress(double lat, double lng) {
        String location = lng + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Reads regeocode.formatted_address; a missing key or unparsable body
                            // drops into the catch, which clears the address.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            String address = jsonObject.getJSONObject("regeocode").getString("formatted_address");
                            tvAddress.setText(address);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvAddress.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors also clear the address, so Confirm then returns empty
                        // content.
                        tvAddress.setText("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The map is destroyed inside a try so that a failure there cannot skip the EventBus
            // unregistering below.
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
