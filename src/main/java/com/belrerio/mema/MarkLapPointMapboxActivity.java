/*
 * Lets the user view and move the device's auto-lap point on a Mapbox map, then send the chosen
 * point to the device. The screen starts by showing the stored lap marker or, when the intent
 * carries no point, by waiting for the phone's first location fix. Edit swaps the lap marker for a
 * fix marker that follows the camera centre, and each camera change schedules a reverse-geocoding
 * lookup that fills the address text. Confirm writes the point into the cached AutoLapSetting,
 * scaled by 1e7, sends it over Bluetooth, and stores and broadcasts the address; cancel puts the
 * old marker back. All markers go through one point annotation manager.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marks the device's lap point on a Mapbox map, as MarkLapPointActivity does on AMap. Mapbox works
 * in WGS-84, the device's own datum, so the point needs no conversion either way.
 */
public class MarkLapPointMapboxActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private MapView mapView;
    /**
     * Created once in onCreate when the annotation plugin is found; while it is null the marker
     * helpers do nothing, and createPoint returns null.
     */
    private PointAnnotationManager pointAnnotationManager;
    private PointAnnotation locationMarker;
    /**
     * devLapMarker shows the stored lap point. A non-null fixMarker is what the camera listener,
     * the delayed lookup, confirm and cancel all treat as edit mode.
     */
    private PointAnnotation devLapMarker, fixMarker;
    private TextView tvCancel, tvConfirm, tvAddress;
    private ImageView ivLocation, ivSearch;
    /**
     * curLatLng is the latest phone location and cameraLatlng the latest camera centre; each stays
     * null until the first fix or camera change.
     */
    private Point curLatLng, cameraLatlng;
    private LinearLayout viewDetail, viewEdit;
    private TextView tvEdit, tvAddressOld;
    /**
     * True when the intent carried a lap point; when false, the first location fix places the
     * camera and the fix point.
     */
    private boolean hasLatLng;

    /**
     * Built on the thread that constructs the activity, the main thread, so the delayed lookup
     * also runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Mapbox reports every camera change and no end of a move, so the address is looked up once
     * the camera has been still for 200 ms, and only while editing.
     */
    private final Runnable cameraMoveTask = () -> {
        // In detail mode the centre is still recorded by the listener, but no lookup is made.
        if (fixMarker != null && cameraLatlng != null) {
            getAddress(cameraLatlng.latitude(), cameraLatlng.longitude());
        }
    };

    /**
     * Registered as a field so registration happens at construction, which the result API requires
     * before the activity starts.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String content = result.getData().getStringExtra("content");
                    double lat = result.getData().getDoubleExtra("lat", 0);
                    double lng = result.getData().getDoubleExtra("lng", 0);
                    // Moving the camera moves the fix marker and refreshes the address.
                    moveCamera(Point.fromLngLat(lng, lat));

                    // Mapbox places are cached under map type 1, as the other Mapbox screens do.
                    SearchCacheEntity data = new SearchCacheEntity();
                    data.setMapType(1);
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
        setContentView(R.layout.activity_mark_lap_point_mapbox);
        initView();

        // The coordinates come as ints, and -1 for both means the caller passed no point.
        int lat = getIntent().getIntExtra("lat", -1);
        int lng = getIntent().getIntExtra("lng", -1);
        logMsg("create gps lat==" + lat);
        logMsg("create gps lng==" + lng);
        hasLatLng = !(lat == -1 && lng == -1);

        ctvTitle.setBackClick(this);
        MapBoxUtils.setupMap(mapView);
        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // Marker icons are drawn in this manager's point layer and source; if the plugin is
            // missing, the map simply gets no markers.
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
        }
        mapView.getMapboxMap().addOnCameraChangeListener(eventData -> {
            // Called for every camera change, including those caused by moveCamera, so any camera
            // move also drags the fix marker and restarts the 200 ms wait.
            cameraLatlng = mapView.getMapboxMap().getCameraState().getCenter();
            // While editing, the fix marker stays pinned to the camera centre, so panning the map
            // chooses the point.
            if (fixMarker != null) {
                fixMarker.setPoint(cameraLatlng);
                updatePoint(fixMarker);
            }
            handler.removeCallbacks(cameraMoveTask);
            handler.postDelayed(cameraMoveTask, 200);
        });
        MapboxHelper mapboxHelper = new MapboxHelper();
        // Once the style has loaded, its labels are localised to the device locale.
        mapView.getMapboxMap().loadStyle(mapboxHelper.createStyle("mapbox://styles/mapbox/outdoors-v11"),
                style -> StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault()));

        if (hasLatLng) {
            // The intent carries WGS-84 degrees scaled by 1e7 as ints.
            Point point = Point.fromLngLat(lng * 1e-7d, lat * 1e-7d);
            // The ints become degrees, e.g. 225000000 and 1140000000 give 22.5 and 114.0, with
            // longitude first as fromLngLat expects; the marker is anchored at its bottom so the
            // pin tip sits on the point.
            devLapMarker = createPoint(point, R.layout.view_mark, IconAnchor.BOTTOM, 99);
            moveCamera(point);

            // The detail view shows the address saved on the current device, if a device is
            // selected.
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

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // Both values at -1 mean no fix is available yet.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1)
            return;
        updateLoc(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
    }

    private void updateLoc(double lat, double lng) {
        // fromLngLat takes longitude first.
        curLatLng = Point.fromLngLat(lng, lat);
        if (locationMarker != null) {
            locationMarker.setPoint(curLatLng);
            updatePoint(locationMarker);
        } else {
            // The first fix creates the location marker, centred on the position, with sort key 0
            // so it draws below the lap and fix markers.
            locationMarker = createPoint(curLatLng, R.layout.a_map_mark, IconAnchor.CENTER, 0);
            // On the first fix, with no device point, the camera and the editable fix point start
            // at the user's position. Later fixes only move the location marker.
            if (!hasLatLng) {
                moveCamera(curLatLng);
                addFixPoint(curLatLng);
                getAddress(curLatLng.latitude(), curLatLng.longitude());
            }
        }
    }

    private void addFixPoint(Point point) {
        fixMarker = createPoint(point, R.layout.view_fix_point, IconAnchor.BOTTOM, 99);
    }

    /** The lap and fix points sort above the location marker, as their z-index 99 does on AMap. */
    private PointAnnotation createPoint(Point point, int layout, IconAnchor anchor, double sortKey) {
        if (pointAnnotationManager == null) return null;
        // The layout is inflated with mapView as parent for its layout params but is not attached;
        // BitmapUtils.generate renders it into the icon image.
        View view = LayoutInflater.from(this).inflate(layout, mapView, false);
        return pointAnnotationManager.create(new PointAnnotationOptions()
                .withPoint(point)
                .withIconImage(BitmapUtils.generate(view))
                .withIconAnchor(anchor)
                .withSymbolSortKey(sortKey));
    }

    private void updatePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            // Changes made to an existing annotation's properties only reach the map once update
            // is called.
            pointAnnotationManager.update(point);
        }
    }

    private void deletePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.delete(point);
        }
    }

    private void moveCamera(Point point) {
        // Jumps straight to zoom 15; the camera change this causes also moves any fix marker to
        // the new centre.
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(point).zoom(15.0).build());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Cancel acts only when a stored lap point exists to return to.
            if (devLapMarker != null) {
                // The fix marker is removed and nulled first, so the camera move below no longer
                // drags it along.
                deletePoint(fixMarker);
                fixMarker = null;

                viewEdit.setVisibility(View.GONE);
                viewDetail.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.GONE);

                // The lap point goes back where it was before editing.
                devLapMarker = createPoint(devLapMarker.getPoint(), R.layout.view_mark, IconAnchor.BOTTOM, 99);
                moveCamera(devLapMarker.getPoint());
            }
        } else if (id == R.id.tv_confirm) {
            // Confirm acts only in edit mode.
            if (fixMarker != null) {
                // This is the setting last reported by the device; with none cached, confirm does
                // nothing and the screen stays in edit mode.
                AutoLapSetting cacheAutoLap = deviceViewModel.getAutoLap().getValue();
                if (cacheAutoLap == null) return;
                double latitude = fixMarker.getPoint().latitude();
                double longitude = fixMarker.getPoint().longitude();
                logMsg("confirm lat==" + latitude);
                logMsg("confirm lng==" + longitude);
                // Degrees are scaled by 1e7 and truncated toward zero, e.g. 22.51234567 becomes
                // 225123456.
                cacheAutoLap.setLat((int) (latitude * 1e7d));
                cacheAutoLap.setLng((int) (longitude * 1e7d));
                cacheAutoLap.setState(1);
                cacheAutoLap.setType(3);
                BleClient.setAutoLap(cacheAutoLap);
                if (DeviceController.getInstance().getCurrentDevice() != null) {
                    // The saved address is whatever the last lookup showed, which is empty if that
                    // lookup failed.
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

                // The new lap marker is made from fixMarker's point, so it must be created before
                // the fix marker is deleted and nulled.
                deletePoint(devLapMarker);
                devLapMarker = createPoint(fixMarker.getPoint(), R.layout.view_mark, IconAnchor.BOTTOM, 99);
                deletePoint(fixMarker);
                fixMarker = null;
            }
        } else if (id == R.id.iv_location) {
            if (curLatLng != null) {
                moveCamera(curLatLng);
            }
            // 检测定位权限
            checkLocPermissions(true);
        } else if (id == R.id.iv_search) {
            // isFastClick stops a double tap from opening the search twice.
            if (isFastClick()) return;
            Intent intent = new Intent(getContext(), PoiSearchActivity.class);
            // mapType 1 is the same type the result handler uses when caching Mapbox searches.
            intent.putExtra("mapType", 1);
            launcherPoiSearch.launch(intent);
        } else if (id == R.id.tv_edit) {
            // Editing starts from the camera centre, so the camera must have been placed once.
            if (cameraLatlng != null) {
                // The fix marker appears at the current centre and the lap marker is removed, so
                // panning now moves the point being chosen.
                addFixPoint(cameraLatlng);
                viewEdit.setVisibility(View.VISIBLE);
                viewDetail.setVisibility(View.GONE);
                getAddress(cameraLatlng.latitude(), cameraLatlng.longitude());
                ivSearch.setVisibility(View.VISIBLE);
                deletePoint(devLapMarker);
            }
        }
    }

    /**
     * Runs right after setContentView and before any view field is used.
     */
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // The screen closes as soon as Bluetooth is off or the device status is no longer 2.
        if (!(isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2)) {
            finish();
        }
    }

    /**
     * The place name is the first address or POI feature's text, the lookup the app makes for the
     * device's lap point outside China.
     */
    private void getAddress(double lat, double lng) {
        // The query puts longitude first, e.g. "114.0,22.5".
        String location = lng + "," + lat;
        // The lookup is limited to address and POI features and asks for English text.
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN", "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        try {
                            // A body that is not JSON, or that has no features array, ends in the
                            // catch and clears the address.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray features = jsonObject.getJSONArray("features");
                            if (features.length() > 0) {
                                // Only the first feature's short "text" is shown.
                                tvAddress.setText(features.getJSONObject(0).getString("text"));
                            } else {
                                tvAddress.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvAddress.setText("");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The address is cleared, so an earlier name is not left showing for the
                        // new point.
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
        // Dropping pending callbacks stops a queued lookup from running after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
