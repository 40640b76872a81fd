/*
 * Lets the user pick a place on an AMap map and returns it as the activity result. Several things
 * move the camera: a drag on the map, a pick from the search screen, the first location fix, or
 * the optional starting coordinates. Each of them calls getAddress, which reverse-geocodes the
 * point through the web API and fills searchAddressList with nearby POIs, with the first one
 * preselected. Tapping a list item recenters the map and selects that item. Finish converts the
 * selected POI with GPSUtil.gcj02_To_Gps84 and puts it in the result extras.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.SearchAddressAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SearchAddress;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles taps on the search bar and the locate button; the map camera is driven from several
 * listeners that share the flags and fields below.
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {


    private CommonTitleView ctvTitle;

    private MapView mapView;

    private AMap aMap;

    private ImageView ivLocation;
    private RecyclerView rvContent;

    /**
     * Backing list given to the adapter; getAddress clears and refills it in place, and the
     * adapter's selected position indexes into it.
     */
    private final List<SearchAddress> searchAddressList = new ArrayList<>();

    private SearchAddressAdapter searchAddressAdapter;

    /**
     * Set only while a finger is dragging, so onCameraChangeFinish geocodes only after user drags
     * and not after the animateCamera calls made in code.
     */
    private boolean isCameraChange;

    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL.
     */
    private boolean isTouchMap;

    /**
     * Latest location fix; null until the first fix, and only that first fix may recenter the map.
     */
    private LatLng curLatLng;

    private RelativeLayout viewSearch;

    /**
     * Optional starting coordinates read as strings from the intent; they are used only when both
     * are present.
     */
    private String init_lat;
    private String init_lng;

    private LinearLayout viewLoc;

    private MediumBoldTextView tvName;

    /**
     * Intent value that defaults to 0; the value 1 swaps the title to the address string.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        initView();

        init_lat = getIntent().getStringExtra("lat");
        init_lng = getIntent().getStringExtra("lng");

        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            ctvTitle.changeTitle(getResString(R.string.address));
        }

        ctvTitle.setBackClick(this);

        // Finish stays hidden until a POI is selected, either by tapping an item or by a geocode
        // result that has at least one POI.
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when nothing is selected (a negative position) or when the
                // position lies past the end of a refilled list.
                int selectPos = searchAddressAdapter.getSelectPos();
                if (selectPos < 0 || selectPos >= searchAddressList.size()) return;
                SearchAddress address = searchAddressList.get(selectPos);

                // Lat and lon are converted back before they are returned, matching the
                // gps84_To_Gcj02 conversion applied to the input; ds[0] goes out as lat and ds[1]
                // as lon, and "content" and "address" carry the same string.
                double[] ds = GPSUtil.gcj02_To_Gps84(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon()));

                Intent intent = new Intent();
                intent.putExtra("name", address.getName());
                intent.putExtra("content", address.getAddress());
                intent.putExtra("lat", String.valueOf(ds[0]));
                intent.putExtra("lon", String.valueOf(ds[1]));
                intent.putExtra("city", address.getCity());
                intent.putExtra("province", address.getProvince());
                intent.putExtra("address", address.getAddress());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The MapView gets lifecycle calls here and in each lifecycle override below; this call
        // comes before mapView.getMap.
        mapView.onCreate(savedInstanceState);

        searchAddressAdapter = new SearchAddressAdapter(R.layout.item_search_address, searchAddressList);
        searchAddressAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                // The camera move here is not caused by touch, so isTouchMap stays false, no
                // geocoding runs, and the list keeps its current items.
                ctvTitle.setRightVisible();

                SearchAddress address = searchAddressAdapter.getItem(position);
                LatLng lng = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon()));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));

                searchAddressAdapter.setSelectPos(position);

                viewLoc.setVisibility(View.VISIBLE);
                tvName.setText(address.getName());

            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(searchAddressAdapter);

        aMap = mapView.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // Tracks drag state for the camera listener; taps without movement never set the flag.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        isTouchMap = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchMap = false;
                        break;
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Trace: a drag fires ACTION_MOVE (isTouchMap true), then onCameraChange
                // (isCameraChange true), then onCameraChangeFinish, which geocodes once and clears
                // the flag, even when the finger has lifted before the camera settles.
                if (isTouchMap) {
                    isCameraChange = true;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (isCameraChange) {
                    isCameraChange = false;
                    getAddress(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });

        viewSearch.setOnClickListener(this);
        ivLocation.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Guarded so the activity is never registered twice; GetLocSuccessEvent then starts
        // location updates via activeLoc.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        checkLocPermissions(true);

        // Both values must be present and numeric, or Double.parseDouble throws
        // NumberFormatException; the point is converted with gps84_To_Gcj02 before it is shown and
        // geocoded.
        if (init_lat != null && init_lng != null) {
            double[] ds = GPSUtil.gps84_To_Gcj02(Double.parseDouble(init_lat), Double.parseDouble(init_lng));
            LatLng lng = new LatLng(ds[0], ds[1]);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));
            getAddress(lng.latitude, lng.longitude);
        }

    }

    /**
     * Registered as a field initializer, so it exists before the activity starts. The picked point
     * is recentered and geocoded, so the list is replaced by the POIs around it.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                SearchAddress address = (SearchAddress) result.getData().getSerializableExtra("address");
                LatLng lng = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon()));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));

                getAddress(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon()));
            }

        }
    });


    /**
     * Delivered on the main thread because it touches the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }


    /**
     * 激活定位
     */
    private void activeLoc() {
        // Fixes arrive every 2000 ms through the listener below; FOLLOW_NO_CENTER with
        // showMyLocation(false) means the map neither recenters nor draws a marker by itself.
        aMap.setMyLocationEnabled(true);
        MyLocationStyle style = new MyLocationStyle();
        style.interval(2000);
        style.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        style.showMyLocation(false);
        aMap.setMyLocationStyle(style);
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
     * 更新定位
     *
     * @param lat 纬度
     * @param lng 经度
     */
    private void updateLoc(double lat, double lng) {
        // A fix of (-1, -1) counts as no location and is ignored.
        if (lat == -1 && lng == -1) {
            // no valid location
        } else {
            // Both branches store the fix; only the first one, while curLatLng is still null, can
            // recenter and geocode, and only when both starting values are null. With exactly one
            // starting value present, neither this branch nor onCreate centers the map.
            if (curLatLng != null) {
                curLatLng = new LatLng(lat, lng);
            } else {
                curLatLng = new LatLng(lat, lng);

                if (init_lat == null && init_lng == null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                    getAddress(curLatLng.latitude, curLatLng.longitude);
                }
            }
        }


    }


    /**
     * Each branch returns early when isFastClick reports a repeated tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SearchAddressActivity.class);
                // Opens the search screen with mapType 0; its result comes back through
                // launcherPoiSearch.
                intent.putExtra("mapType", 0);
                launcherPoiSearch.launch(intent);
                break;
            case R.id.iv_location:
                if (isFastClick()) return;
                // Recenters on the last fix if one exists; checkLocPermissions runs in both cases,
                // so a tap before the first fix still starts the location flow.
                if (curLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                    getAddress(curLatLng.latitude, curLatLng.longitude);
                }
                checkLocPermissions(true);
                break;
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
        ivLocation = findViewById(R.id.iv_location);
        rvContent = findViewById(R.id.rv_content);
        viewSearch = findViewById(R.id.view_search);
        viewLoc = findViewById(R.id.view_loc);
        tvName = findViewById(R.id.tv_name);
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
     * Builds the location as "lng,lat", for example lat 39.9 and lng 116.4 give "116.4,39.9", and
     * asks with "all", whose response is read below for addressComponent and pois.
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
                        // The list is cleared before parsing, so a JSON error partway through
                        // leaves only the POIs parsed so far, and the adapter still shows them.
                        searchAddressList.clear();

                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            JSONObject object1 = object.getJSONObject("regeocode");
                            JSONObject objectAd = object1.getJSONObject("addressComponent");
                            String city = objectAd.getString("city");
                            String province = objectAd.getString("province");
                            String district = objectAd.getString("district");
                            JSONArray jsonArray = object1.getJSONArray("pois");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectArr = jsonArray.getJSONObject(i);
                                SearchAddress address = new SearchAddress();
                                address.setName(objectArr.getString("name"));
                                String add;
                                // The parts are joined with no separator: province, city,
                                // district, then the POI's own address.
                                add = province + city + district + objectArr.getString("address");
                                address.setAddress(add);

                                String location = objectArr.getString("location");

                                // The POI location is "lon,lat", so ss[0] is the longitude and
                                // ss[1] the latitude.
                                String[] ss = location.split(",");
                                address.setLon(ss[0]);
                                address.setLat(ss[1]);

                                address.setCity(city);
                                address.setProvince(province);

                                searchAddressList.add(address);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        searchAddressAdapter.setList(searchAddressList);


                        // The first POI is selected by default, Finish is shown, and the list
                        // scrolls back to the top.
                        if (searchAddressList.size() > 0) {

                            SearchAddress address = searchAddressList.get(0);

                            searchAddressAdapter.setSelectPos(0);

                            ctvTitle.setRightVisible();

                            viewLoc.setVisibility(View.VISIBLE);
                            tvName.setText(address.getName());

                            rvContent.scrollToPosition(0);

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a request failure the list is not cleared, so the previous results
                        // are shown again.
                        searchAddressAdapter.setList(searchAddressList);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        ;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the map is destroyed, so no location event reaches activeLoc
        // afterwards.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Exceptions from mapView.onDestroy are caught and printed rather than rethrown.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
