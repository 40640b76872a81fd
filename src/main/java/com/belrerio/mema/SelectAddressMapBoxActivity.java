/*
 * Lets the user pick a place on a Mapbox map and returns it to the caller as intent extras. The
 * camera can move by dragging, by tapping a list row, by the locate button, by a result from
 * SearchAddressActivity, by starting coordinates in the intent, or by the first location event.
 * Most of these paths call getAddress, which reverse-geocodes a point and refills the shared
 * searchAddressList that backs the RecyclerView. The isFirst and isClickBtn flags let the
 * debounced camera task skip lookups for camera moves the code made itself. The title's right
 * button sends the selected row back with RESULT_OK.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.belrerio.mema.adapter.SearchAddressAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SearchAddress;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAddressMapBoxActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewSearch;
    private MapView mapView;
    private ImageView ivLocation;
    private RecyclerView rvContent;
    private SearchAddressAdapter searchAddressAdapter;
    private LinearLayout viewLoc;
    private MediumBoldTextView tvName;
    /**
     * Starting coordinates from the "lat" and "lng" extras, kept as strings; when they are absent,
     * the first location event centres the map instead.
     */
    private String init_lat, init_lng;
    /**
     * A value of 1 switches the title to the address string; the default 0 keeps the layout's own
     * title.
     */
    private int type;

    private Handler handler = new Handler();
    /**
     * Swallows the first debounced camera event, so the camera settling at startup triggers no
     * lookup.
     */
    private boolean isFirst = true;
    /**
     * Set before a camera move made in code (row tap, locate button, search result) so that the
     * next debounced task skips one lookup; the task resets it.
     */
    private boolean isClickBtn = false;
    private final List<SearchAddress> searchAddressList = new ArrayList<>();

    /**
     * Latest camera centre, written on every camera change and read by the task once motion stops.
     */
    private Point cameraLatlng;

    /**
     * Device position from LocationHelper; it stays null until the first usable GetLocationEvent,
     * and that first fix decides whether the map is centred on it.
     */
    private Point curLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_mapbox);

        initView();

        init_lat = getIntent().getStringExtra("lat");
        init_lng = getIntent().getStringExtra("lng");
        type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            ctvTitle.changeTitle(getResString(R.string.address));
        }

        ctvTitle.setBackClick(this);
        // Hidden until a row is selected, because its click handler reads the adapter's selected
        // row.
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends back the row at the adapter's selected position under the keys name,
                // content, lat, lon and city, then closes.
                SearchAddress searchAddress = searchAddressList.get(searchAddressAdapter.getSelectPos());
                Intent intent = new Intent();
                intent.putExtra("name", searchAddress.getName());
                intent.putExtra("content", searchAddress.getAddress());
                intent.putExtra("lat", searchAddress.getLat());
                intent.putExtra("lon", searchAddress.getLon());
                intent.putExtra("city", searchAddress.getCity());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchAddressAdapter = new SearchAddressAdapter(R.layout.item_search_address, searchAddressList);
        searchAddressAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Marks this camera move as code-driven so the debounced task does not re-geocode
                // and replace the list the user just picked from.
                isClickBtn = true;
                ctvTitle.setRightVisible();
                searchAddressAdapter.setSelectPos(position);
                SearchAddress searchAddress = searchAddressAdapter.getItem(position);
                // Point.fromLngLat takes longitude first; a coordinate string that is not numeric
                // makes parseDouble throw NumberFormatException.
                Point point = Point.fromLngLat(Double.parseDouble(searchAddress.getLon()), Double.parseDouble(searchAddress.getLat()));
                mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(point).zoom(15.0).build());
                searchAddressAdapter.setSelectPos(position);

                viewLoc.setVisibility(View.VISIBLE);
                tvName.setText(searchAddress.getName());
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(searchAddressAdapter);


        MapBoxUtils.setupMap(mapView);
        // Debounce camera movement: look up the address once the camera has been still for 200 ms
        mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChanged(@NonNull CameraChangedEventData eventData) {
                cameraLatlng = mapView.getMapboxMap().getCameraState().getCenter();
                handler.removeCallbacks(cameraMoveTask);
                // Example: three camera changes 50 ms apart each cancel and repost the task, so it
                // runs once, 200 ms after the last change.
                handler.postDelayed(cameraMoveTask, 200);
            }
        });
        loadMap();


        checkLocPermissions(true);

        viewSearch.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Guarded because EventBus throws when an already registered subscriber registers again;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadMap() {
        MapboxHelper mapboxHelper = new MapboxHelper();
        // The style loads asynchronously, so label localization and the initial camera move wait
        // for this callback.
        mapView.getMapboxMap().loadStyle(mapboxHelper.createStyle("mapbox://styles/mapbox/outdoors-v11"), style -> {
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());

            // Both extras are needed; when they are present, getLocationEvent leaves the camera
            // alone and only records the device position.
            if (init_lat != null && init_lng != null) {
                Point point = Point.fromLngLat(Double.parseDouble(init_lng), Double.parseDouble(init_lat));
                mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(point).zoom(15.0).build());
                getAddress(point.latitude(), point.longitude());
            }

        });
    }

    /**
     * Runs on the main thread once the camera has been still; isFirst and isClickBtn each consume
     * one run before any geocoding of cameraLatlng.
     */
    private class Task implements Runnable {
        @Override
        public void run() {
            logMsg("camera move end");
            if (isFirst) {
                isFirst = false;
                return;
            }
            if (isClickBtn) {
                isClickBtn = false;
                return;
            }
            getAddress(cameraLatlng.latitude(), cameraLatlng.longitude());
        }
    }

    /**
     * A single shared instance, so removeCallbacks can find and cancel the pending post.
     */
    private Task cameraMoveTask = new Task();

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewSearch = findViewById(R.id.view_search);
        mapView = findViewById(R.id.mapView);
        ivLocation = findViewById(R.id.iv_location);
        rvContent = findViewById(R.id.rv_content);
        viewLoc = findViewById(R.id.view_loc);
        tvName = findViewById(R.id.tv_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SearchAddressActivity.class);
                intent.putExtra("mapType", 1);
                launcherPoiSearch.launch(intent);
                break;
            case R.id.iv_location:
                if (isFastClick()) return;
                // With a known position, the map jumps there and geocodes directly, and isClickBtn
                // stops the debounced task from doing the same lookup again; the permission check
                // below runs either way.
                if (curLatLng != null) {
                    isClickBtn = true;
                    mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(curLatLng).zoom(15.0).build());
                    getAddress(curLatLng.latitude(), curLatLng.longitude());
                }
                checkLocPermissions(true);
                break;
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            isClickBtn = true;

                            // The picked place arrives as a serialized SearchAddress under
                            // "address"; its string coordinates are parsed for the camera and
                            // again for the lookup.
                            SearchAddress searchAddress = (SearchAddress) result.getData().getSerializableExtra("address");

                            Point point = Point.fromLngLat(Double.parseDouble(searchAddress.getLon()), Double.parseDouble(searchAddress.getLat()));
                            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(point).zoom(15.0).build());

                            getAddress(Double.parseDouble(searchAddress.getLat()), Double.parseDouble(searchAddress.getLon()));
                        }
                    }
                }
            });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // A reading of -1 for both latitude and longitude is treated as no fix yet.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1)
            return;
        // After the first fix, only curLatLng is refreshed, so later location updates do not move
        // the map while the user is choosing.
        if (curLatLng != null) {
            curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
            return;
        } else {
            curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        }
        // Centres on the device only when the intent gave no starting coordinates.
        if (init_lat == null && init_lng == null) {
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(curLatLng).zoom(15.0).build());
            getAddress(curLatLng.latitude(), curLatLng.longitude());
        }
    }

    private void getAddress(double latitude, double longitude) {
        // Longitude comes first; for example latitude 48.85 and longitude 2.35 give "2.35,48.85".
        String position = longitude + "," + latitude;
        RetrofitUtils.getApiUrl(). getMapBoxGeoCodingLimit(position, "place", "YOUR_MAPBOX_ACCESS_TOKEN", 1)
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // The list is cleared before parsing. If parsing fails or finds nothing,
                        // no entry is selected and the right button is hidden.
                        searchAddressList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray features = jsonObject.getJSONArray("features");
                            for (int i = 0; i < features.length(); i++) {
                                JSONObject feature = features.getJSONObject(i);
                                String place_name = feature.getString("place_name");
                                String text = feature.getString("text");

                                // Coordinates come from the response's top-level "query" array, so
                                // each row stores the queried point rather than a coordinate of
                                // its own feature.
                                JSONArray query = jsonObject.getJSONArray("query");

                                SearchAddress searchAddress = new SearchAddress();
                                searchAddress.setName(text);
                                searchAddress.setAddress(place_name);
                                // City reuses the feature's text, the same value as the name.
                                searchAddress.setCity(text);
                                searchAddress.setLon(query.getString(0));
                                searchAddress.setLat(query.getString(1));
                                searchAddressList.add(searchAddress);
                            }
                            searchAddressAdapter.setList(searchAddressList);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a successful lookup, the first row is selected, scrolled into view
                        // and named in the viewLoc banner.
                        if (searchAddressList.size() > 0) {
                            searchAddressAdapter.setSelectPos(0);
                            ctvTitle.setRightVisible();
                            SearchAddress searchAddress = searchAddressList.get(0);
                            rvContent.scrollToPosition(0);

                            viewLoc.setVisibility(View.VISIBLE);
                            tvName.setText(searchAddress.getName());
                        } else {
                            ctvTitle.setRightGone();
                        }
                    }

                    // A failed request leaves the list and the selection as they were.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending cameraMoveTask so that it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
