/*
 * Lets the user pick an auto-lap point on an AMap map and send it to the connected device. If the
 * intent carries a stored point, it arrives as WGS-84 degrees scaled by 1e7 in ints; the point is
 * converted with GPSUtil and shown as the device marker. Otherwise, after a location permission
 * check, the first location fix centres the map and places an edit marker. While that edit marker
 * exists, the camera listener keeps it at the map centre and, when a move ends, reverse-geocodes
 * the centre into tvAddress. Confirm converts the edit marker back, scales it to 1e7 ints, sends
 * it over BLE, saves the address on the current device and posts it as an event.
 */
package com.belrerio.mema;

import android.app.Activity;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc   : 标记一个路点
 */
public class MarkLapPointActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private MapView mapView;
    private AMap aMap;
    /**
     * User's own position marker, created on the first location fix and only moved after that.
     */
    private Marker locationMarker;
    /**
     * devLapMarker shows the point stored on or sent to the device; fixMarker exists only in edit
     * mode, and its being non-null is what confirm and the end-of-move geocoding check.
     */
    private Marker devLapMarker, fixMarker;
    private TextView tvCancel, tvConfirm, tvAddress;
    private ImageView ivLocation, ivSearch;
    /**
     * curLatLng is the latest location fix; cameraLatlng is the map centre as reported by the
     * camera listener and stays null until the camera first changes.
     */
    private LatLng curLatLng, cameraLatlng;
    private LinearLayout viewDetail, viewEdit;
    private TextView tvEdit, tvAddressOld;
    /**
     * True when the intent supplied a point, which stops the first location fix from recentring
     * the map or opening edit mode.
     */
    private boolean hasLatLng;

    /**
     * On RESULT_OK with data, moves the camera to the chosen place; missing extras read as 0. The
     * move fires the camera listener, which drags the edit marker and geocodes the new centre. The
     * search is then cached with map type 0 for the current user.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String content = result.getData().getStringExtra("content");
                    double lat = result.getData().getDoubleExtra("lat", 0);
                    double lng = result.getData().getDoubleExtra("lng", 0);
                    Log.e("PoiSearchActivity", "lat==" + lat);
                    Log.e("PoiSearchActivity", "lng==" + lng);
                    LatLng latLng = new LatLng(lat, lng);
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                    SearchCacheEntity data = new SearchCacheEntity();
                    data.setMapType(0);
                    data.setUserId(getUserId_2());
                    data.setContent(content);
                    data.setLat(lat);
                    data.setLon(lng);
                    DbUtils.saveSearchCache(data);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_lap_point);
        initView();

        // -1 is the "absent" default for both extras.
        int lat = getIntent().getIntExtra("lat", -1);
        int lng = getIntent().getIntExtra("lng", -1);
        logMsg("create gps lat==" + lat);
        logMsg("create gps lng==" + lng);

        // Only both values being -1 counts as "no point"; for example lat -1 with lng 1213000000
        // is still treated as a stored point.
        if (lat == -1 && lng == -1) {
            hasLatLng = false;
        } else {
            hasLatLng = true;
        }

        ctvTitle.setBackClick(this);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // onCameraChange drags the edit marker with the centre on every frame, while geocoding
        // waits for the move to finish so that only one request goes out per gesture, and none in
        // detail mode.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                cameraLatlng = position.target;
                if (fixMarker != null) {
                    fixMarker.setPosition(cameraLatlng);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                cameraLatlng = position.target;
                if (fixMarker != null) {
                    fixMarker.setPosition(cameraLatlng);
                    // 逆地址解析
                    getAddress(cameraLatlng.latitude, cameraLatlng.longitude);
                }
            }
        });

        if (hasLatLng) {
            // Undoes the 1e7 fixed-point scaling, for example 314159265 becomes 31.4159265
            // degrees.
            double decodeLat = lat * 1e-7d;
            double decodeLng = lng * 1e-7d;
            logMsg("create lat==" + decodeLat);
            logMsg("create lng==" + decodeLng);

            // The stored point is in GPS (WGS-84) form; markers are placed in the converted frame,
            // and confirm applies the reverse conversion before sending.
            double[] gcj02Point = GPSUtil.gps84_To_Gcj02(decodeLat, decodeLng);
            logMsg("create convert lat==" + gcj02Point[0]);
            logMsg("create convert lng==" + gcj02Point[1]);
            LatLng latLng = new LatLng(gcj02Point[0], gcj02Point[1]);

            View lapPointView = LayoutInflater.from(MarkLapPointActivity.this).inflate(R.layout.view_mark, mapView, false);
            devLapMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(lapPointView)));
            // Z-index 99 keeps the lap marker above the location marker, which uses 0.
            devLapMarker.setZIndex(99f);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

            // The old-address label shows the address previously saved on the current device, if
            // any.
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                tvAddressOld.setText(DeviceController.getInstance().getCurrentDevice().getLapAddress());
            }
        } else {
            // 检测定位权限
            checkLocPermissions(true);
        }

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

        // Location tracking starts in both cases; with a stored point, fixes only move the
        // location marker.
        activeLoc();

        // 沉浸式状态栏
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Re-runs activeLoc, which replaces the location style and the change listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * 激活定位
     */
    private void activeLoc() {
        // 激活定位
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置定位间隔,单位毫秒
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // The SDK's own location dot is hidden because updateLoc draws a custom marker.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        // Every fix, every 2000 ms, is routed to updateLoc; null locations are ignored.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    private void updateLoc(double lat, double lng) {
        // A fix is skipped only when both coordinates equal -1.
        if (lat != -1f || lng != -1f) {
            curLatLng = new LatLng(lat, lng);
            if (locationMarker != null) {
                locationMarker.setPosition(curLatLng);
                locationMarker.setZIndex(0f);
            } else {
                // The first fix builds the marker and, only when no stored point was given,
                // centres the map at zoom 16, opens an edit marker there and geocodes it. Later
                // fixes only move the marker, so the camera does not follow the user.
                View markerView = LayoutInflater.from(MarkLapPointActivity.this).inflate(R.layout.a_map_mark, mapView, false);
                locationMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 0.5f));
                locationMarker.setZIndex(0f);
                locationMarker.setClickable(false);
                if (!hasLatLng) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                    // 添加修复点
                    addFixPoint(curLatLng.latitude, curLatLng.longitude);
                    // 获取地址
                    getAddress(curLatLng.latitude, curLatLng.longitude);
                }
            }
        }
    }

    /**
     * Creates the edit marker at the given point above the location marker; from then on the
     * camera listener keeps it at the map centre.
     */
    private void addFixPoint(double lat, double lng) {
        View markerView = LayoutInflater.from(MarkLapPointActivity.this).inflate(R.layout.view_fix_point, mapView, false);
        fixMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromView(markerView)));
        fixMarker.setZIndex(99f);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel acts only when a device marker exists. It drops the edit marker, returns to the
        // detail view and rebuilds the device marker at the position read from the removed marker
        // object, then recentres on it.
        if (id == R.id.tv_cancel) {
            if (devLapMarker != null) {
                if (fixMarker != null) {
                    fixMarker.remove();
                    fixMarker = null;
                }

                if (devLapMarker != null) {
                    devLapMarker.remove();
                }

                viewEdit.setVisibility(View.GONE);
                viewDetail.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.GONE);

                View lapPointView = LayoutInflater.from(MarkLapPointActivity.this).inflate(R.layout.view_mark, mapView, false);
                devLapMarker = aMap.addMarker(new MarkerOptions().position(devLapMarker.getPosition()).icon(BitmapDescriptorFactory.fromView(lapPointView)));
                devLapMarker.setZIndex(99f);

                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(devLapMarker.getPosition(), 16));
            }
        } else if (id == R.id.tv_confirm) {
            // Confirm needs both edit mode (fixMarker) and a cached AutoLapSetting from the view
            // model; without the setting it returns with nothing changed.
            if (fixMarker != null) {
                AutoLapSetting cacheAutoLap = (AutoLapSetting) deviceViewModel.getAutoLap().getValue();
                if (cacheAutoLap == null) return;
                double latitude = fixMarker.getPosition().latitude;
                double longitude = fixMarker.getPosition().longitude;
                logMsg("confirm lat==" + latitude);
                logMsg("confirm lng==" + longitude);
                double[] gcj02Point = GPSUtil.gcj02_To_Gps84(latitude, longitude);
                // Rescales to 1e7 fixed point, truncating toward zero: 31.41592659 becomes
                // 314159265. ±180 degrees gives ±1.8e9, which fits in an int.
                cacheAutoLap.setLat((int) (gcj02Point[0] * 1e7d));
                cacheAutoLap.setLng((int) (gcj02Point[1] * 1e7d));
                logMsg("confirm gps lat==" + cacheAutoLap.getLat());
                logMsg("confirm gps lng==" + cacheAutoLap.getLng());
                cacheAutoLap.setState(1);
                cacheAutoLap.setType(3);
                BleClient.setAutoLap(cacheAutoLap);
                // tvAddress holds the latest geocode result for the edit marker, or an empty
                // string if the lookup failed.
                if (DeviceController.getInstance().getCurrentDevice() != null) {
                    DeviceController.getInstance().getCurrentDevice().setLapAddress(tvAddress.getText().toString());
                    DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                    GetLapAddressEvent getLapAddressEvent = new GetLapAddressEvent();
                    getLapAddressEvent.setContent(tvAddress.getText().toString());
                    EventBus.getDefault().post(getLapAddressEvent);
                }
                viewEdit.setVisibility(View.GONE);
                viewDetail.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.GONE);
                tvAddressOld.setText(tvAddress.getText().toString());

                // The device marker is rebuilt at the confirmed position and the edit marker
                // removed, which also stops geocoding on later camera moves.
                View lapPointView = LayoutInflater.from(MarkLapPointActivity.this).inflate(R.layout.view_mark, mapView, false);
                if (devLapMarker != null) {
                    devLapMarker.remove();
                }
                devLapMarker = aMap.addMarker(new MarkerOptions().position(fixMarker.getPosition()).icon(BitmapDescriptorFactory.fromView(lapPointView)));
                devLapMarker.setZIndex(99f);
                fixMarker.remove();
                fixMarker = null;
            }
        } else if (id == R.id.iv_location) {
            // Recentres only if a fix has arrived; the permission check then runs either way.
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }

            // 检测定位权限
            checkLocPermissions(true);
        } else if (id == R.id.iv_search) {
            // The fast-click guard stops a double tap from launching the search screen twice.
            if (isFastClick()) return;
            Intent intent = new Intent(getContext(), PoiSearchActivity.class);
            intent.putExtra("mapType", 0);
            launcherPoiSearch.launch(intent);
        } else if (id == R.id.tv_edit) {
            // Edit mode starts at the current map centre, so it does nothing before the camera has
            // reported a position.
            if (cameraLatlng != null) {
                addFixPoint(cameraLatlng.latitude, cameraLatlng.longitude);
                viewEdit.setVisibility(View.VISIBLE);
                viewDetail.setVisibility(View.GONE);
                getAddress(cameraLatlng.latitude, cameraLatlng.longitude);
                ivSearch.setVisibility(View.VISIBLE);
                devLapMarker.remove();
            }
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
     * Closes the screen when Bluetooth is off or the device status is anything other than 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (!(isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2)) {
            finish();
        }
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
        // Exceptions from the map's pause are logged so they do not crash the activity.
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


    /**
     * Reverse-geocodes a point through the AMap web API, which takes "lng,lat" order: (31.2,
     * 121.5) is sent as "121.5,31.2". The "all" option asks for extended results, including the
     * pois array whose first entry names the address.
     */
    private void getAddress(double lat, double lng) {
        String location = lng + "," + lat;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Any missing key or malformed body throws here and falls through to
                            // clearing the address.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                            JSONArray array = regeocode.getJSONArray("pois");
                            // Only the first POI's name is used; with no POIs the address is
                            // cleared.
                            if (array.length() > 0) {
                                String stringUrl = array.getJSONObject(0).getString("name");
                                tvAddress.setText(stringUrl);
                            } else {
                                tvAddress.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvAddress.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures also clear the address, so confirm may save an empty
                        // string.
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
        // Map teardown errors are logged so that EventBus unregistration still runs.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
