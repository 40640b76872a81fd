/*
 * Shows the current device's last reported position and the phone's own position on an AMap view,
 * and offers to play a sound on the device or to open an external map app for directions to it.
 * The device position comes from a server request made once in onCreate and then every 60 seconds
 * by a self-reposting runnable; each successful reply creates or moves deviceMark. The phone
 * position comes from the map's location callback, which creates or moves locationMarker. Both
 * markers must exist before any routing choice launches anything. The map view is driven through
 * the activity's lifecycle methods.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.dialog.NaviSelectDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.FindDeviceResponse;
import com.belrerio.mema.network.bean.request.FindDeviceRequest;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.MqttHelper;

public class FindDeviceActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private MapView mapView;
    private AMap aMap;
    private Marker deviceMark;
    private TextView tvPlayVoice;
    private TextView tvRoute;
    private NaviSelectDialog naviSelectDialog;
    private Marker locationMarker;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so findDev and the marker updates run there.
     */
    private Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before findDev keeps the 60-second cycle going even if findDev returns
            // early or throws. onDestroy clears it with removeCallbacksAndMessages(null).
            handler.postDelayed(this, 60 * 1000);
            findDev();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        initView();
        ctvTitle.setBackClick(this);
        // Forwards the saved bundle to the map view before getMap is used, so the map can restore
        // its own state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false); //隐藏缩放按钮
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Location updates run without drawing the built-in location dot and without recentering,
        // so only the custom locationMarker shows the phone and the camera stays where the device
        // marker put it.
        aMap.setMyLocationStyle(new MyLocationStyle()
                .myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER).showMyLocation(false));
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) updateLoc(location.getLatitude(), location.getLongitude());
            }
        });
        aMap.setMyLocationEnabled(true);
        // One immediate request. The runnable posted below repeats it after 60 seconds and every
        // 60 seconds after that.
        findDev();
        tvPlayVoice.setOnClickListener(this);
        tvRoute.setOnClickListener(this);
        handler.postDelayed(runnable, 60 * 1000);
        checkLocPermissions(true);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void updateLoc(double lat, double lon) {
        // The exact pair (-1, -1) is ignored, so no marker is placed for it.
        if (lat == -1 && lon == -1) return;
        LatLng location = new LatLng(lat, lon);
        if (locationMarker == null) {
            View markerView = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            // Anchor (0.5, 0.7) pins the point at the horizontal centre and 70% of the way down
            // the inflated view.
            locationMarker = aMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 0.7f));
        } else {
            locationMarker.setPosition(location);
        }
    }

    private void findDev() {
        DeviceInformationEntity device = DeviceController.getInstance().getCurrentDevice();
        // With no current device, no request is sent, but the runnable keeps rescheduling.
        if (device == null) return;
        FindDeviceRequest findDeviceRequest = new FindDeviceRequest();
        findDeviceRequest.setMac(device.getMacAddress());
        findDeviceRequest.setModel(device.getProductNo());
        findDeviceRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().selectDeviceLatlon(findDeviceRequest).compose(observableToMain()).
                subscribe(new MyObserver<FindDeviceResponse>() {
                    @Override
                    public void onSuccess(FindDeviceResponse response) {
                        if (response != null) {
                            String latLon = response.getLatLon();
                            // For a reply "a,b", part b is passed as the first argument of
                            // gps84_To_Gcj02 and a as the second. Element 0 of the result becomes
                            // latitude and element 1 longitude.
                            String[] strings = latLon.split(",");
                            double[] doubles = GPSUtil.gps84_To_Gcj02(Double.parseDouble(strings[1]), Double.parseDouble(strings[0]));
                            LatLng latLng = new LatLng(doubles[0], doubles[1]);
                            if (deviceMark == null) {
                                // Only the first successful reply moves the camera, at zoom 16.
                                // Later replies just move the marker, so periodic refreshes do not
                                // undo the user's panning.
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_map_user, mapView, false);
                                deviceMark = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view)));
                            } else {
                                deviceMark.setPosition(latLng);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int httpCode) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_play_voice) {
            MqttHelper.getInstance().playDevVoice();
        } else if (id == R.id.tv_route) {
            showSelectDialog();
        }
    }

    private void showSelectDialog() {
        // A new dialog is built on each tap. The field keeps the latest one so onDestroy can close
        // it.
        naviSelectDialog = new NaviSelectDialog(this);

        naviSelectDialog.setCallBack(new NaviSelectDialog.CallBack() {
            @Override
            public void onClickGoogle() {
            }

            @Override
            public void onClickGaode() {
                // Without both markers, the tap does nothing and the dialog stays open. The other
                // routing options use the same guard.
                if (deviceMark == null || locationMarker == null) return;
                try {
                    naviSelectDialog.dismiss();
                    // Route from the phone's marker (slat/slon) to the device's marker
                    // (dlat/dlon), with dev and t both 0.
                    String uri = "amapuri://route/plan/?" +
                            "slat=" + locationMarker.getPosition().latitude +
                            "&slon=" + locationMarker.getPosition().longitude + "&" +
                            "dlat=" + deviceMark.getPosition().latitude +
                            "&dlon=" + deviceMark.getPosition().longitude +
                            "&dev=0&" +
                            "t=0";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Restricting the intent to one package means only that app may handle it. If
                    // the app is absent, startActivity throws ActivityNotFoundException, which the
                    // catch prints; the dialog is already dismissed by then.
                    intent.setPackage("com.autonavi.minimap");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickBaidu() {
                if (deviceMark == null || locationMarker == null) return;
                try {
                    naviSelectDialog.dismiss();
                    // Only the destination is sent, taken from the device marker, with
                    // coord_type=gcj02 describing those coordinates and driving mode.
                    String uri = "baidumap://map/direction?destination="
                            + deviceMark.getPosition().latitude + "," + deviceMark.getPosition().longitude
                            + "&mode=driving&src=" + "com.belrerio.mema" + "&coord_type=gcj02";
                    // No package is set, so any app registered for the scheme may open it. When
                    // none is registered, the exception is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickTx() {
                if (deviceMark == null || locationMarker == null) return;
                try {
                    naviSelectDialog.dismiss();
                    // Destination only, taken from the device marker, with this app's package name
                    // as referer.
                    String uri = "qqmap://map/routeplan?type=drive&tocoord="
                            + deviceMark.getPosition().latitude + "," + deviceMark.getPosition().longitude
                            + "&referer=" + getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        naviSelectDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
        tvPlayVoice = findViewById(R.id.tv_play_voice);
        tvRoute = findViewById(R.id.tv_route);
    }

    //重写 activity 生命周期方法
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
        // The mapView calls in onPause and onDestroy are wrapped so an exception from the map does
        // not abort the lifecycle callback.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map write its state into the bundle that mapView.onCreate receives when the
        // activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the routing dialog, if one was created, so it does not outlive the activity.
        closeDialogSafety(naviSelectDialog);
        // Drops the pending runnable, so the 60-second polling stops with the activity.
        handler.removeCallbacksAndMessages(null);
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
