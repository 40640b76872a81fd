/*
 * Shows a recorded route full screen on an AMap map, drawing the track as a textured polyline,
 * labelling waypoints or the track's two ends, and placing one marker per typed mark point.
 * onCreate reads the track, waypoints and mark points from routeViewModel, draws them, and frames
 * the camera on the track. Clicking a mark-point marker opens EditMarkPointFragment and overlays
 * an enlarged copy of that point's icon in the shared selMarker. Location fixes keep a separate
 * marker and curLatLng up to date for the locate button. markPointList holds markers only for mark
 * points with a type, and markerIndexOf maps between it and markPointInfoList.
 */
package com.belrerio.mema;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.ui.EditMarkPointFragment;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteFullDetailActivity extends BaseActivity {
    private MapView mapView;
    private ImageView ivClose;
    private ImageView ivLocation;
    private AMap aMap;
    /**
     * Null until the first usable location fix, so the locate button does nothing before then.
     */
    private LatLng curLatLng;
    private Marker locationMarker;
    /**
     * Holds markers only for entries of markPointInfoList whose PointTypeEntity is non-null, in
     * the same order, so its indexes differ from that list's whenever an untyped entry comes
     * first.
     */
    private List<Marker> markPointList;
    private EditMarkPointFragment editMarkPoiDialog;
    /**
     * One enlarged highlight marker, reused across selections and removed when the edit fragment
     * closes.
     */
    private Marker selMarker;
    @Nullable
    private List<MarkPointInfo> markPointInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_full_detail);
        initView();
        // The MapView must get onCreate before getMap is called, and the lifecycle overrides below
        // forward the other callbacks it needs.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // Tapping or long-pressing empty map closes any open edit fragment.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
            }
        });
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
            }
        });
        // Style 0 gives the normal map, style 1 sets type 3, and any other value falls back to
        // satellite.
        int mapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (mapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (mapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
        List<LatLng> wptList = routeViewModel.wptList;
        List<LatLng> trkptList = routeViewModel.trkptList;
        markPointInfoList = routeViewModel.markPointInfoList;
        markPointList = new ArrayList<Marker>();
        // All drawing, the listeners, the EventBus registration and location tracking are set up
        // only when both lists are present. If either is null, the map is left empty and the close
        // and locate buttons get no handlers.
        if (wptList != null && trkptList != null) {
            // Only markers tagged "point_<id>" react. For example, "point_42" splits to id 42,
            // which is searched for in markPointInfoList. Every branch returns true, so the map's
            // default marker-click handling never runs.
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Object object = marker.getObject();
                    if (object == null) {
                        return true;
                    }
                    String pointId = object.toString();
                    if (TextUtils.isEmpty(pointId) || !pointId.startsWith("point")) {
                        return true;
                    }
                    String[] temp = pointId.split("_");
                    // A tag with no text after the underscore, or a non-numeric one, throws here.
                    int id = Integer.parseInt(temp[1]);
                    int index = -1;
                    for (int i = 0; i < markPointInfoList.size(); i++) {
                        MarkPointInfo info = markPointInfoList.get(i);
                        if (info.getId() == id) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        showEditPoiDialog(index);
                    }
                    return true;
                }
            });
            // With no waypoints, only the first and last track points get A and B labels. A
            // single-point track puts both labels on the same spot.
            if (wptList.size() == 0) {
                if (trkptList.size() > 0) {
                    View startPoint = LayoutInflater.from(RouteFullDetailActivity.this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName1 = startPoint.findViewById(R.id.tv_name);
                    tvName1.setText("A");
                    Marker start = aMap.addMarker(new MarkerOptions().position(trkptList.get(0)).zIndex(100f).icon(BitmapDescriptorFactory.fromView(startPoint)));
                    start.setClickable(false);
                    View endPoint = LayoutInflater.from(RouteFullDetailActivity.this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName2 = endPoint.findViewById(R.id.tv_name);
                    tvName2.setText("B");
                    Marker end = aMap.addMarker(new MarkerOptions().position(trkptList.get(trkptList.size() - 1)).zIndex(100f).icon(BitmapDescriptorFactory.fromView(endPoint)));
                    end.setClickable(false);
                }
            } else {
                // Waypoints are labelled A for the first, B for the last, and their index for the
                // rest. Four waypoints give A, 1, 2, B. A single waypoint gets only A, because the
                // i == 0 test wins.
                for (int i = 0; i < wptList.size(); i++) {
                    View view = LayoutInflater.from(RouteFullDetailActivity.this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    if (i == 0) {
                        tvName.setText("A");
                    } else if (i == wptList.size() - 1) {
                        tvName.setText("B");
                    } else {
                        tvName.setText(String.valueOf(i));
                    }
                    Marker start = aMap.addMarker(new MarkerOptions().position(wptList.get(i)).zIndex(100f).icon(BitmapDescriptorFactory.fromView(view)));
                    start.setClickable(false);
                }
            }
            // One texture, used from index 0, covers the whole 30-pixel-wide line. zIndex 99 keeps
            // it under the labels at 100.
            List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
            textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
            List<Integer> textureIndex = new ArrayList<Integer>();
            textureIndex.add(0);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(30);
            polylineOptions.addAll(trkptList);
            polylineOptions.setCustomTextureList(textureList);
            polylineOptions.setCustomTextureIndex(textureIndex);
            polylineOptions.zIndex(99f);
            aMap.addPolyline(polylineOptions);
            // The camera is fitted to the track only, with 100 dp of padding on each side.
            // Waypoints and mark points outside the track can fall off screen.
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < trkptList.size(); i++) {
                builder.include(new com.amap.api.maps.model.LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude));
            }
            int newWidth = dipToPx(100);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), newWidth, newWidth, newWidth, newWidth));
            // Untyped mark points get no marker at all, which is why markPointList can be shorter
            // than markPointInfoList.
            if (markPointInfoList != null && markPointInfoList.size() > 0) {
                for (MarkPointInfo info : markPointInfoList) {
                    PointTypeEntity pointTypeEntity = info.getPointTypeEntity();
                    if (pointTypeEntity != null) {
                        // Mark-point coordinates pass through GPSUtil.gps84_To_Gcj02 before
                        // placement, while track and waypoint coordinates are used as given.
                        double[] doubles = GPSUtil.gps84_To_Gcj02(info.getLat(), info.getLng());
                        View view = LayoutInflater.from(getContext())
                                .inflate(R.layout.view_mark_point, mapView, false);
                        Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(doubles[0], doubles[1])).zIndex(99f).icon(BitmapDescriptorFactory.fromView(view)));
                        // This tag is what the marker-click listener parses back into a mark-point
                        // id.
                        marker.setObject("point_" + info.getId());
                        markPointList.add(marker);
                    }
                }
                // Icons are fetched only after every marker exists, because each async callback
                // looks up its marker in markPointList by position.
                for (int i = 0; i < markPointInfoList.size(); i++) {
                    if (markPointInfoList.get(i).getPointTypeEntity() != null) {
                        loadMarkPointIcon(i);
                    }
                }
            }
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ivLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMarkPoiDialog != null) {
                        editMarkPoiDialog.dismiss();
                    }
                    if (curLatLng != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                    }
                }
            });
            setApplyNavigationBars();
            // The guard keeps a second registration from being attempted if this code runs again
            // on the same instance.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            activeLoc();
        }
    }

    /**
     * Each successful-location event calls activeLoc again, which re-applies the style and
     * replaces the location listener rather than adding another.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);// 连续定位，视角不移动到地图中心点（2秒1次定位）
        // The SDK's own blue dot is hidden. updateLoc draws a custom marker from the reported
        // fixes instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    double latitude = location.getLatitude();//获取纬度
                    double longitude = location.getLongitude();//获取经度
                    updateLoc(latitude, longitude);
                }
            }
        });
    }

    /**
     * Index i points into markPointInfoList, and markerIndexOf maps it to the matching marker in
     * markPointList. The icon arrives asynchronously and replaces the
     * placeholder drawn when the marker was added.
     */
    private void loadMarkPointIcon(int i) {
        MarkPointInfo markPointInfo = markPointInfoList.get(i);
        Glide.with(this).load(markPointInfo.getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        // The marker is looked up when the icon arrives, so markPointList must
                        // still hold this marker at the same position by then.
                        Marker marker = markPointList.get(markerIndexOf(i));
                        marker.setIcon(BitmapDescriptorFactory.fromView(view));
                    }
                });
    }

    /**
     * Counts typed entries before infoIndex to get that entry's position in markPointList. For
     * infos [typed, untyped, typed], index 2 gives 1. The result is only valid when the entry at
     * infoIndex is itself typed.
     */
    private int markerIndexOf(int infoIndex) {
        int count = 0;
        for (int k = 0; k < infoIndex; k++) {
            if (markPointInfoList.get(k).getPointTypeEntity() != null) {
                count++;
            }
        }
        return count;
    }

    private void updateLoc(double latitude, double longitude) {
        // A fix of exactly (-1, -1) is ignored and leaves the previous position and marker
        // unchanged.
        if (latitude == -1 && longitude == -1) {
            return;
        }
        curLatLng = new LatLng(latitude, longitude);
        // The location marker is created once, then moved on later fixes. zIndex 0 keeps it under
        // the route and the mark points.
        if (locationMarker == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            // Anchoring at 0.7 of the height puts a point below the icon's centre on the
            // coordinate.
            locationMarker = aMap.addMarker(new MarkerOptions().position(curLatLng).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.7f));
            locationMarker.setZIndex(0);
            locationMarker.setClickable(false);
        } else {
            locationMarker.setZIndex(0);
            locationMarker.setPosition(curLatLng);
        }
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        ivClose = findViewById(R.id.iv_close);
        ivLocation = findViewById(R.id.iv_location);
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
        // Exceptions from the map view here are printed rather than passed on, so pausing the
        // activity goes ahead anyway.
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
     * Index refers to markPointInfoList. The marker-click listener only passes indexes of typed
     * entries, which both markerIndexOf and getPointTypeEntity below depend on.
     */
    private void showEditPoiDialog(int index) {
        // Only one edit fragment is tracked at a time, so the previous one is dismissed before the
        // field is overwritten.
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
        Marker marker = markPointList.get(markerIndexOf(index));
        MarkPointInfo markPointInfo = markPointInfoList.get(index);
        PointTypeEntity pointTypeEntity = markPointInfo.getPointTypeEntity();
        // The big icon loads asynchronously. Until it arrives, the highlight stays where it was,
        // or is absent on the first selection.
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        // zIndex 111 and setToTop keep the enlarged icon above the normal marker
                        // at the same position.
                        if (selMarker == null) {
                            selMarker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).zIndex(111f).icon(BitmapDescriptorFactory.fromView(view)));
                        } else {
                            selMarker.setPosition(marker.getPosition());
                            selMarker.setZIndex(111f);
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                        selMarker.setToTop();
                    }
                });
        // A new fragment is built on each selection and replaces whatever occupies fl_content.
        editMarkPoiDialog = new EditMarkPointFragment();
        editMarkPoiDialog.setMarkPointInfo(markPointInfoList.get(index));
        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {
            @Override
            public void onClose() {
                // Closing removes the highlight and clears the field, so the next selection
                // creates a fresh marker.
                if (selMarker != null) {
                    selMarker.remove();
                    selMarker = null;
                }
                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    getSupportFragmentManager().beginTransaction().hide(editMarkPoiDialog).commitAllowingStateLoss();
                }
            }
        });
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        // That state change can then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editMarkPoiDialog).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible edit fragment and only finishes the activity when none is
        // showing.
        if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
            editMarkPoiDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops location events from reaching this activity after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
