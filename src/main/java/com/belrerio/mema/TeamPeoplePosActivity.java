/*
 * Shows a team's members on an AMap map, along with the device's own position. onCreate prepares
 * the map, starts location tracking and asks the server for the positions of the team passed in
 * the intent under "team". Each member with a usable "lon,lat" string gets a marker showing the
 * nickname. A Glide request later redraws that marker with the member's avatar. markPointList and
 * teamPeoplePosInfoList are filled in step, so the same index names a marker and its member. The
 * device's own fix is drawn as a separate marker by updateLoc, a GetLocSuccessEvent restarts
 * tracking, and the activity callbacks are forwarded to the MapView.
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.TeamPeoplePosInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.utils.GPSUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamPeoplePosActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private MapView mapView;
    private AMap aMap;
    private ImageView ivLocation;

    /**
     * Kept parallel to teamPeoplePosInfoList: index i in both lists refers to the same member, and
     * loadMarkPointIcon depends on that.
     */
    private List<Marker> markPointList = new ArrayList<>();
    private List<TeamPeoplePosInfo> teamPeoplePosInfoList = new ArrayList<>();
    /**
     * Marker for the device's own position; it stays null until updateLoc receives the first fix.
     */
    private Marker locationMarker;

    private TeamInfo teamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_people_pos);
        initView();

        // getData reads this team's id, so the extra must be present before getData runs.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");

        ctvTitle.setBackClick(this);

        // The MapView has to receive onCreate with the saved state before getMap is called below.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            //设置地图类型
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }

        // activeLoc works on aMap, so it must come after the map is obtained above.
        activeLoc();

        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recentres at zoom 16 only once a fix has been drawn; the permission check below
                // runs in either case.
                if (locationMarker != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            locationMarker.getPosition(), 16);
                    aMap.moveCamera(cameraUpdate);
                }

                checkLocPermissions(true);
            }
        });

        getData();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The guard keeps a second registration from happening; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Empties both lists and requests the team's member positions; observableToMain delivers the
     * response to onSuccess, which adds the markers and then starts the avatar loads.
     */
    private void getData() {

        markPointList.clear();
        teamPeoplePosInfoList.clear();

        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(getSession());
        request.setId(teamInfo.getId());
        RetrofitUtils.getApiUrl()
                .selectTeamUserPositionList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<TeamPeoplePosInfo>>() {
                    @Override
                    public void onSuccess(List<TeamPeoplePosInfo> list) {
                        if (list != null) {
                            for (TeamPeoplePosInfo item : list) {
                                String latLon = item.getLatLon();
                                if (TextUtils.isEmpty(latLon))
                                    continue;

                                // The string holds longitude first: for "120.1,30.2", lon is 120.1
                                // and lat is 30.2.
                                String[] split = latLon.split(",");
                                double lat = Double.parseDouble(split[1]);
                                double lon = Double.parseDouble(split[0]);

                                // A -1 in either coordinate skips the member, so it gets no marker
                                // and no entry in either list.
                                if (lat == -1 || lon == -1)
                                    continue;

                                // The position is converted through GPSUtil before plotting; index
                                // 0 of the result is used as latitude and index 1 as longitude.
                                double[] latLon_new = GPSUtil.gps84_To_Gcj02(lat, lon);

                                //添加marker 先添加默认的，头像加载网络回调后更新
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_pos_team_people, mapView, false);
                                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                                tv_name.setText(item.getNickName());
                                // The first icon carries only the name and is replaced when the
                                // avatar arrives; zIndex 99 sets its draw order against overlays
                                // with a lower value.
                                Marker marker = aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latLon_new[0], latLon_new[1]))
                                        .zIndex(99)
                                        .icon(BitmapDescriptorFactory.fromView(v)));
                                markPointList.add(marker);
                                teamPeoplePosInfoList.add(item);
                            }

                            // Avatars are requested only after the loop, once both lists are
                            // complete and their indices are final.
                            for (int i = 0; i < markPointList.size(); i++) {
                                loadMarkPointIcon(i);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Loads the avatar of the member at pos with Glide and, when it is ready, rebuilds the marker
     * layout with the name and the avatar and swaps the icon of the marker at the same index. If
     * loading fails, the name-only icon stays. Glide.with(this) ties the request to this
     * activity's lifecycle.
     */
    private void loadMarkPointIcon(int pos) {

        String headerUrl = teamPeoplePosInfoList.get(pos).getHeaderUrl();

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @NonNull Transition<? super Drawable> transition) {

                // A new view is inflated for each callback, because
                // BitmapDescriptorFactory.fromView turns the view into a bitmap when it is called.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_pos_team_people, mapView, false);
                ImageView iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_name.setText(teamPeoplePosInfoList.get(pos).getNickName());
                iv_avatar.setImageDrawable(drawable);

                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(v));
            }
        };
        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(headerUrl).dontAnimate();
        requestBuilder.into(simpleTarget);
    }

    /**
     * Handled on the main thread because activeLoc changes the map; each event resets the location
     * style and the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {

        activeLoc();
    }

    /**
     * Turns on AMap's location source and sends every fix to updateLoc, which draws its own
     * marker. A second call replaces both the style and the listener.
     */
    private void activeLoc() {

        aMap.setMyLocationEnabled(true);//设为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The update interval is 2000, and the type value 6 is passed to AMap as given.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // The built-in indicator is hidden because updateLoc draws its own marker.
        myLocationStyle.showMyLocation(false);

        aMap.setMyLocationStyle(myLocationStyle);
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
     * The first fix creates the marker from a_map_mark and centres the camera at zoom 16. Later
     * fixes only move the marker, so the camera does not follow the user.
     */
    private void updateLoc(double lat, double lon) {

        // Returns only when both coordinates are -1.
        if (lat == -1 && lon == -1)
            return;

        LatLng latLng = new LatLng(lat, lon);


        if (locationMarker == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            // Anchor (0.5, 0.7) puts the location point at the horizontal centre of the icon, 70%
            // of the way down it.
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(v))
                    .anchor(0.5f, 0.7f));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        } else {
            locationMarker.setPosition(latLng);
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
        // An exception from the map during pause is printed rather than thrown, so the activity
        // still pauses.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the bundle that onCreate passes back later.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Must run right after setContentView, because onCreate uses these views straight away.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        mapView = (MapView) findViewById(R.id.mapView);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Wrapped like onPause, so a map error does not stop the activity from being torn down.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
