/*
 * Shows a live exercise dashboard over an AMap map. A once-per-second handler tick refreshes the
 * speed, distance, time and altitude tiles and redraws the user marker, start marker and route
 * line from exerciseViewModel and LocationHelper. Tapping a tile hides the grid and enlarges that
 * one metric; index remembers which metric it is, so each tick keeps it current. Positions are
 * converted from WGS-84 to GCJ-02 before reaching the map. The tick runs from onResume to onPause,
 * while the EventBus subscription lasts from first visibility to onDestroyView.
 */
package com.belrerio.mema.ui.sensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.mapbox.geojson.Point;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.CusFntTextView;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SensorAmapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by casting the host context in onAttach, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private SensorHomeActivity sensorHomeActivity;
    /**
     * Each lifecycle callback below forwards to this view, as the map view needs.
     */
    private TextureMapView mapView;
    private AMap aMap;

    private LinearLayout viewAll;
    private LinearLayout viewSpeed;
    private CusFntTextView ctvSpeed;
    private TextView tvSpeedTitle;
    private TextView tvSpeedUnit;
    private LinearLayout viewDistance;
    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;
    private LinearLayout viewTime;
    private CusFntTextView ctvTime;
    private LinearLayout viewAltitude;
    private CusFntTextView ctvAltitude;
    private TextView tvAltitudeUnit;

    private RelativeLayout viewShow;
    private CusFntTextView ctvShow;
    private TextView tvTitleShow;
    private TextView tvUnitShow;

    private ImageView ivLocation;
    private ImageView ivBack;

    /**
     * Created on the first valid fix, moved on later ticks, and cleared in onDestroyView because
     * it belongs to the destroyed map.
     */
    private Marker curPoint;
    private Marker startPoint;
    /**
     * Removed and re-added on every tick once the route has two or more points, rather than
     * updated in place.
     */
    private Polyline polylineAnnotation;

    /**
     * 0 to 3 select speed, distance, time or altitude for the enlarged view; -1 means none, and
     * showView(-1) matches no branch, so the tick changes nothing there.
     */
    private int index = -1;

    /**
     * Message 0 is a self-rescheduling tick: each run queues the next one, so removing message 0
     * in onPause ends the chain.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                // Queued before the work, so the next tick fires about one second after this one
                // starts.
                mHandler.sendEmptyMessageDelayed(0, 1000);
                showCurrentLocation();
                // 0xFFFF marks an invalid speed value
                if (exerciseViewModel.mRealtimeBean.getSpeed() != 0xFFFF) {
                    // Raw speed is in tenths, so a raw 125 is passed on as 12.5.
                    UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    ctvSpeed.setText(unitBean.getValue());
                } else {
                    ctvSpeed.setText("0.0");
                }
                UnitBean unitBean = UnitConversionUtil.distanceSetting(exerciseViewModel.sessionData.getDist_travelled());
                ctvDistance.setText(unitBean.getValue());

                ctvTime.setText(UnitConversionUtil.timeToMS(exerciseViewModel.sessionData.getActivity_time()));

                // A null altitude means none is known, and the tile is blanked instead of showing
                // a stale value.
                Double altitude = LocationHelper.getInstance().getAltitude();
                if (altitude == null) {
                    ctvAltitude.setText("");

                } else {
                    UnitBean altitudeBean = UnitConversionUtil.altitudeSetting(altitude);
                    ctvAltitude.setText(altitudeBean.getValue());
                }

                // Refreshes the enlarged view with the remembered metric even while it is hidden,
                // so it is current when shown again.
                showView(index);
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * True until the first valid fix; then the camera jumps once to zoom 16, and later ticks leave
     * the user's panning alone. Reset in onDestroyView so a recreated view centers again.
     */
    private boolean isFirstLoc = true;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.sensorHomeActivity = (SensorHomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_sensor_amap, container, false);
        this.initView(view);

        // The map view must receive the saved state before getMap is called, so aMap is ready
        // before onFragmentFirstVisible uses it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // Grid unit labels are set only once, here, while showView reads the unit setting each
        // time it runs.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            tvDistanceUnit.setText(getResString(R.string.unit_km));
            tvSpeedUnit.setText(getResString(R.string.unit_kmh));
            tvAltitudeUnit.setText(getResString(R.string.unit_m));
        } else {
            tvDistanceUnit.setText(getResString(R.string.unit_mile));
            tvSpeedUnit.setText(getResString(R.string.unit_mph));
            tvAltitudeUnit.setText(getResString(R.string.unit_feet));
        }

        // Returns to the home screen; any exception from the host is printed, not thrown.
        ivBack.setOnClickListener(v -> {
            try {
                sensorHomeActivity.selectHomeFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        viewSpeed.setOnClickListener(this);
        viewDistance.setOnClickListener(this);
        viewTime.setOnClickListener(this);
        viewAltitude.setOnClickListener(this);
        viewShow.setOnClickListener(this);
        ivLocation.setOnClickListener(this);

        // Draws right away instead of waiting for the next tick.
        showCurrentLocation();
        // The check stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tile maps to its index, and the enlarged view replaces the grid; INVISIBLE keeps
        // the grid's layout space.
        if (id == R.id.view_speed) {
            showView(0);
            viewAll.setVisibility(View.INVISIBLE);
            viewShow.setVisibility(View.VISIBLE);

        } else if (id == R.id.view_distance) {
            showView(1);
            viewAll.setVisibility(View.INVISIBLE);
            viewShow.setVisibility(View.VISIBLE);

        } else if (id == R.id.view_time) {
            showView(2);
            viewAll.setVisibility(View.INVISIBLE);
            viewShow.setVisibility(View.VISIBLE);

        } else if (id == R.id.view_altitude) {
            showView(3);
            viewAll.setVisibility(View.INVISIBLE);
            viewShow.setVisibility(View.VISIBLE);

        } else if (id == R.id.view_show) {
            // Back to the grid; index keeps its last value, so ticks still refresh the hidden
            // enlarged view.
            viewAll.setVisibility(View.VISIBLE);
            viewShow.setVisibility(View.INVISIBLE);

        } else if (id == R.id.iv_location) {
            // If a marker exists, recenters on it at the current zoom.
            sensorHomeActivity.checkLocPermissions(true);
            if (curPoint != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(curPoint.getPosition()));
            }

        }
    }

    /**
     * Stores the index first, so the next tick repeats the same metric. The unit label follows the
     * current unit setting: metric picks km/h, km or m.
     */
    private void showView(int index) {
        this.index = index;
        if (index == 0) {
            if (exerciseViewModel.mRealtimeBean.getSpeed() != 0xFFFF) {
                UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                ctvShow.setText(unitBean.getValue());
            } else {
                ctvShow.setText("0.0");
            }
            tvTitleShow.setText(R.string.speed);
            if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                tvUnitShow.setText(getResString(R.string.unit_kmh));
            } else {
                tvUnitShow.setText(getResString(R.string.unit_mph));
            }


        } else if (index == 1) {
            UnitBean unitBean = UnitConversionUtil.distanceSetting(exerciseViewModel.sessionData.getDist_travelled());
            ctvShow.setText(unitBean.getValue());
            tvTitleShow.setText(R.string.distance_sport);
            if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                tvUnitShow.setText(getResString(R.string.unit_km));
            } else {
                tvUnitShow.setText(getResString(R.string.unit_mile));
            }


        } else if (index == 2) {
            // Time is shown in minutes and seconds; the unit text is cleared so an earlier label
            // does not remain.
            ctvShow.setText(UnitConversionUtil.timeToMS(exerciseViewModel.sessionData.getActivity_time()));
            tvTitleShow.setText(R.string.time);
            tvUnitShow.setText("");


        } else if (index == 3) {
            // With no altitude known, nothing is set, so switching from speed to altitude keeps
            // showing the speed value, title and unit until an altitude arrives.
            Double altitude = LocationHelper.getInstance().getAltitude();
            if (altitude != null) {
                UnitBean altitudeBean = UnitConversionUtil.altitudeSetting(altitude);
                ctvShow.setText(altitudeBean.getValue());
                tvTitleShow.setText(R.string.altitude);
                if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                    tvUnitShow.setText(getResString(R.string.unit_m));
                } else {
                    tvUnitShow.setText(getResString(R.string.unit_feet));
                }
            }

        }
    }

    /**
     * Delivered on the main thread because it moves the map camera.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // -1 marks a missing coordinate; with OR, only both being -1 counts as no fix.
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            // Follows the user only at a speed of at least 1.39 after dividing by ten: raw 14
            // gives 1.4 and recenters, raw 13 gives 1.3 and does not.
            if (curPoint != null && exerciseViewModel.mRealtimeBean.getSpeed() / 10f >= 1.39) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(curPoint.getPosition()));
            }
        }
    }

    /**
     * Called on every tick and once at first visibility. It does nothing until LocationHelper has
     * a fix, then keeps the markers and line in step with the view model.
     */
    private void showCurrentLocation() {
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            if (curPoint == null) {
                // The icon is decoded and scaled to 26 dp square only when the marker is first
                // made.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sensor_location);
                bitmap = Bitmap.createScaledBitmap(bitmap, dipToPx(26), dipToPx(26), true);

                // AMap works with GCJ-02 coordinates
                double[] gcj02 = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
                // Index 0 is latitude and index 1 longitude, matching the order of the arguments
                // passed in.
                LatLng point = new LatLng(gcj02[0], gcj02[1]);

                // zIndex 100 draws the marker above the route line at 99.
                curPoint = aMap.addMarker(new MarkerOptions().position(point).zIndex(100).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            } else {
                double[] gcj02 = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
                LatLng point = new LatLng(gcj02[0], gcj02[1]);

                curPoint.setPosition(point);
            }
            if (isFirstLoc) {
                isFirstLoc = false;
                // moveCamera jumps without animation, unlike the animated recentering used
                // elsewhere.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPoint.getPosition(), 16));
            }

            // The start marker needs both coordinates to be non-zero; a zero in either one skips
            // it.
            if (exerciseViewModel.startLatitude != 0 && exerciseViewModel.startLongitude != 0) {
                if (startPoint == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1);
                    // The start icon is 23 by 30 dp, unlike the square location icon.
                    bitmap = Bitmap.createScaledBitmap(bitmap, dipToPx(23), dipToPx(30), true);

                    double[] gcj02 = GPSUtil.gps84_To_Gcj02(exerciseViewModel.startLatitude, exerciseViewModel.startLongitude);
                    LatLng point = new LatLng(gcj02[0], gcj02[1]);

                    startPoint = aMap.addMarker(new MarkerOptions().position(point).zIndex(100).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                } else {
                    double[] gcj02 = GPSUtil.gps84_To_Gcj02(exerciseViewModel.startLatitude, exerciseViewModel.startLongitude);
                    LatLng point = new LatLng(gcj02[0], gcj02[1]);

                    startPoint.setPosition(point);
                }
            }

            // A line needs at least two points, so a route of zero or one point draws nothing.
            if (exerciseViewModel.routeCoordinates.size() >= 2) {
                if (polylineAnnotation == null) {
                    List<LatLng> pointList = new ArrayList<>();
                    for (Point point : exerciseViewModel.routeCoordinates) {
                        double[] gcj02 = GPSUtil.gps84_To_Gcj02(point.latitude(), point.longitude());
                        LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
                        pointList.add(latLng);
                    }
                    int color = getResColor(R.color.main_color);

                    PolylineOptions options = new PolylineOptions();
                    options.width(15);
                    options.addAll(pointList);
                    options.color(color);
                    options.zIndex(99);

                    polylineAnnotation = aMap.addPolyline(options);

                } else {
                    // The old line is removed before the new one is added, so only one line is
                    // ever on the map. Every point is converted again, so each tick's work grows
                    // with the route length.
                    polylineAnnotation.remove();

                    List<LatLng> pointList = new ArrayList<>();
                    for (Point point : exerciseViewModel.routeCoordinates) {
                        double[] gcj02 = GPSUtil.gps84_To_Gcj02(point.latitude(), point.longitude());
                        LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
                        pointList.add(latLng);
                    }
                    int color = getResColor(R.color.main_color);

                    PolylineOptions options = new PolylineOptions();
                    options.width(15)
                            .addAll(pointList)
                            .color(color)
                            .zIndex(99);
                    polylineAnnotation = aMap.addPolyline(options);

                }
            }
        }
    }

    /**
     * Looks up every view that later code reads; must run before any of them is used, which
     * onCreateView ensures.
     */
    private void initView(View view) {
        mapView = view.findViewById(R.id.mapView);

        viewAll = view.findViewById(R.id.view_all);
        viewSpeed = view.findViewById(R.id.view_speed);
        ctvSpeed = view.findViewById(R.id.ctv_speed);
        tvSpeedTitle = view.findViewById(R.id.tv_speed_title);
        tvSpeedUnit = view.findViewById(R.id.tv_speed_unit);
        viewDistance = view.findViewById(R.id.view_distance);
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        viewTime = view.findViewById(R.id.view_time);
        ctvTime = view.findViewById(R.id.ctv_time);
        viewAltitude = view.findViewById(R.id.view_altitude);
        ctvAltitude = view.findViewById(R.id.ctv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);

        viewShow = view.findViewById(R.id.view_show);
        ctvShow = view.findViewById(R.id.ctv_show);
        tvTitleShow = view.findViewById(R.id.tv_title_show);
        tvUnitShow = view.findViewById(R.id.tv_unit_show);

        ivLocation = view.findViewById(R.id.iv_location);
        ivBack = view.findViewById(R.id.iv_back);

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
        // Starts the tick at once, without the one-second delay.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the tick while the fragment is paused.
        mHandler.removeMessages(0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map restore its own state when mapView.onCreate is given this bundle.
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A null token removes every pending message and callback, not just the tick.
        mHandler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            mapView.onDestroy();
        }
        // These map objects belong to the destroyed map, so clearing them makes a recreated view
        // add new ones rather than move stale ones.
        curPoint = null;
        startPoint = null;
        polylineAnnotation = null;
        isFirstLoc = true;
        super.onDestroyView();
    }

}
