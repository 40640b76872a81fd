package com.belrerio.mema.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.List;

/**
 * Route editing screen. Waypoints, their map markers and the route segments between them are kept
 * as parallel lists whose positions must stay in step.
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private AppBarLayout appBar;
    private View viewTriangle;
    //map
    private MapView mapView;
    private MapboxNaviHelper mapboxNaviHelper;
    private List<PointAnnotation> markerList;
    private PointAnnotation selMarker;
    private PointAnnotation setPointMark;
    private PointAnnotation showDistanceMark;
    //wpt
    private MediumBoldTextView tvWptTitle;
    private ImageView ivCloseWptList;
    private SwipeRecyclerView rvWpt;
    private List<WptInfo> wptInfoList;
    private WptAdapter wptAdapter;
    private ImageView ivPoiSwitch;
    /**
     * Position in markerList and wptInfoList of the waypoint that a deletion acts on.
     */
    private int showWptIndex;
    //wpt  simple
    private LinearLayout viewWptSimple;
    private LinearLayout viewWptCount;
    private ImageView ivRideModeSwitch;
    /**
     * Passed to route calculation as-is; it also selects which mode icon is shown.
     */
    private int curRideMode;

    private TextView tvWptCount, tvAddressA, tvAddressB;
    private LinearLayout llBottom1, llBottom2, llBottom3, llBottom4, llBottom5, llBottom6, llBottom7;
    private boolean isStartPlan;  //规划中
    private boolean isSelPoi;
    private boolean isShowPoint;
    private View ivAddRoute, ivRouteList;
    private ImageView ivRouteBack, ivAddPoi, ivSearch;
    //wpt  detail
    private LinearLayout viewEditWpt;
    private ImageView ivCloseWptDetail;
    //route info
    private List<RouteLineInfo> routeLineInfoList;
    //bottom 6 chart
    private MyLineChart lineChart;
    //bottom 6 gradient info
    private LinearLayout viewSlope;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private List<PointAnnotation> markPointList;
    private RelativeLayout viewFix;
    private ImageView ivWpt;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private boolean isShow3d;
    private double curPitch;

    /**
     * Shows the mode switch as selected and the add-point button as unselected; setAddPointMode
     * shows the reverse. Either way isSelPoi ends up matching the highlighted button.
     */
    private void setCreateRouteMode(){
        ivRideModeSwitch.setVisibility(View.VISIBLE);
        viewTriangle.setVisibility(View.VISIBLE);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        // Mode 2 selects the ride icons; any other value uses the div icons.
        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setVisibility(View.VISIBLE);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
        isSelPoi = false;
    }

    /**
     * Entering point-selection mode shows only panel 1 and hides the waypoint detail views. It
     * removes the temporary set and selected markers and marks isSelPoi so later map taps are
     * treated as point selection.
     */
    private void setAddPointMode() {
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);

        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);

        //隐藏 bottom sheet
        llBottom1.setVisibility(View.VISIBLE);
        llBottom2.setVisibility(View.GONE);
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.GONE);
        llBottom5.setVisibility(View.GONE);
        llBottom6.setVisibility(View.GONE);
        llBottom7.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        ivWpt.setVisibility(View.GONE);

        removePoint(setPointMark);
        removePoint(selMarker);

        isSelPoi = true;
    }

    private void resetRideMode() {
        // Mode 2 is the default here, so the selected ride icon is already set when the switch is
        // next shown.
        curRideMode = 2;

        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);

        ivAddPoi.setVisibility(View.INVISIBLE);


        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }

    /**
     * Steps 0 to 6 each show at most one bottom panel: step 0 shows none, and step n shows
     * llBottom(n+1). Step 0 is the idle state, and every other step sets isStartPlan.
     */
    private void setBottomViewState(int curStep) {
        Log.e("RouteFragment", "setBottomViewState  curStep==" + curStep);

        if (curStep == 0) {
            isSelPoi = false;
            isStartPlan = false;
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);

            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);

            ivRouteBack.setVisibility(View.INVISIBLE);
            ivSearch.setVisibility(View.INVISIBLE);
            //关闭 wpt 列表
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            // Cleared after removal so a later step-0 call does not pass a stale annotation again.
            showDistanceMark = null;

            //还原 ride 模式
            resetRideMode();
            //还原坡度条
            closeWptList();
        } else if (curStep == 1) {
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llBottom2.setVisibility(View.VISIBLE);

            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 2)//poi锁定
        {
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.VISIBLE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);

            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 3)//start select poi
        {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.VISIBLE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
            // Choosing a start point discards every drawn segment and empties the chart.
            clearAllLine();
        } else if (curStep == 4)//有路径 无锁定poi
        {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.VISIBLE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            closeWptList();
        } else if (curStep == 5) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.VISIBLE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            //wpt
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 6) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivCloseWptDetail.setVisibility(View.VISIBLE);
            viewEditWpt.setVisibility(View.GONE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
        }
    }

    private void updateMark() {

        Log.e("RouteFragment", "markerList==" + markerList.size());
        // Every marker view is rebuilt, because removing one waypoint changes the label and index
        // of all those after it.
        for (int i = 0; i < markerList.size(); i++) {

            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView viewById = inflate.findViewById(R.id.tv_name);
            // The first marker is A, the last is B, and those between show their index. A single
            // marker shows A, because index 0 is checked first.
            if (i == 0) {
                viewById.setText("A");
            } else if (i == markerList.size() - 1) {
                viewById.setText("B");
            } else {
                viewById.setText(String.valueOf(i));
            }
            JsonObject jsonObject = new JsonObject();
            // wpt_id is set to the marker's current position and rewritten on each refresh, so it
            // stays equal to its index in markerList after deletions.
            jsonObject.addProperty("wpt_id", i);
            markerList.get(i).setData(jsonObject);
            updatePointIcon(markerList.get(i), inflate);
        }
    }

    /**
     * Collapsing the list hides the gradient bar and resizes panel 5 for the short view.
     */
    private void closeWptList() {
        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        rvWpt.setVisibility(View.GONE);
        ivCloseWptList.setVisibility(View.GONE);
        tvWptTitle.setVisibility(View.GONE);
        viewWptSimple.setVisibility(View.VISIBLE);
        viewSlope.setVisibility(View.GONE);
        setView5Height();
    }

    /**
     * The app bar is expanded so the opened list and gradient bar are in view.
     */
    private void showWptList() {
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }

    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();

    }

    /**
     * Each annotation is removed from the map before the list is cleared; clearing first would
     * lose the references needed to remove them.
     */
    private void clearAllWpt() {
        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        markerList.clear();
        wptInfoList.clear();
        wptAdapter.notifyDataSetChanged();
    }

    private void cleatAllMarkPoint() {
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    /**
     * Lines are removed from the map before the route list is cleared, and the elevation chart is
     * emptied with them.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolylineAnnotation());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    private void switch3d() {
        isShow3d = !isShow3d;
        // pitchBy is relative, so 70 - curPitch brings the camera to 70. From a pitch of 30 that
        // is a change of 40; at 70 or above nothing animates.
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            if (cameraAnimationsPlugin != null && curPitch < 70)
                cameraAnimationsPlugin.pitchBy(70 - curPitch, new MapAnimationOptions.Builder().duration(2000L).build());
        } else {
            // Turning 3D off pitches by -curPitch, which brings the camera back to 0. The
            // preference is saved first, so it changes even when the plugin is null.
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null)
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2000L).build());

        }
    }

    /**
     * Panel 5 is 560dp while the waypoint list is expanded. Collapsed, it is 222dp when there are
     * more than two waypoints, which leaves room for the visible count row, and 192dp otherwise.
     */
    private void setView5Height() {
        if (isShowPoint) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(560f);
            llBottom5.setLayoutParams(layoutParams);
        } else if (wptInfoList.size() <= 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(192f);
            llBottom5.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(222f);
            llBottom5.setLayoutParams(layoutParams);
        }

    }

    /**
     * Appends, so this suits only a segment that ends at the newest waypoint.
     */
    private void addRouteInfo(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList) {
        PolylineAnnotation polylineAnnotation = addLine(locationList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(namelist);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(routeLineInfo);
        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));

    }

    /**
     * Inserts at index instead of appending, so the segment list stays aligned with waypoint
     * positions after a waypoint is replaced.
     */
    private void addRouteInfo(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        PolylineAnnotation polylineAnnotation = addLine(locationList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(namelist);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(index, routeLineInfo);
    }

    // Replaces the two segments around the deleted waypoint with one route between its neighbours
    private void getDelWptData(Point aLatLng, Point bLatLng) {
        mapboxNaviHelper.calculateRoute(aLatLng, bLatLng, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // Segment i joins waypoint i to waypoint i+1, so the waypoint at showWptIndex has
                // segment showWptIndex-1 before it and showWptIndex after it. The first call
                // removes the segment before it. The list then shifts, so the same index now holds
                // the segment after it, and the second call removes that. For example, with A,1,B
                // and showWptIndex 1, segment 0 is removed, then the old segment 1 (1-B),
                // now at 0.
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                // The waypoint is removed only after both of its segments are gone. This also
                // relabels the remaining markers and list rows.
                delWptByIndex(showWptIndex);

                // The bottom state is chosen from the count after deletion: no waypoints goes to
                // step 1, one goes to step 3, and more go to step 4. When the waypoint list is
                // expanded, the current state is kept.
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else if (!isShowPoint) {
                    setBottomViewState(4);
                }

                // The new neighbour-to-neighbour route goes into the slot the two removed segments
                // left, so segment order keeps matching waypoint order.
                addRouteInfo(locationList, gpsList, namelist, elevationResponseList, showWptIndex - 1);
                updateChart();
            }
        });
    }

    private void delDataByIndex(int index) {
        Log.e("RouteFragment", "del index==" + index);
        // Negative indexes are ignored, as are indexes past the end, so calls for a waypoint with
        // no segment on that side do nothing.
        if (index < 0)
            return;
        if (index < routeLineInfoList.size()) {
            removeLine(routeLineInfoList.get(index).getPolylineAnnotation());
            routeLineInfoList.remove(index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Markers and waypoint info are bounds-checked separately, so one list being shorter than the
     * other does not throw. Both are relabelled afterwards in every case.
     */
    private void delWptByIndex(int index) {
        //del mark
        if (index < markerList.size()) {
            removePoint(markerList.get(index));
            markerList.remove(index);
        }

        if (index < wptInfoList.size())
            wptInfoList.remove(index);

        updateMark();
        updateWpt();
    }

    private void updateWpt() {
        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
        // Same labelling as the map markers, so list rows and markers show the same letters and
        // numbers.
        for (int i = 0; i < wptInfoList.size(); i++) {
            if (i == 0) {
                wptInfoList.get(i).setNum("A");
            } else if (i == wptInfoList.size() - 1) {
                wptInfoList.get(i).setNum("B");
            } else {
                wptInfoList.get(i).setNum(String.valueOf(i));
            }
        }
        wptAdapter.notifyDataSetChanged();
        if (wptInfoList.size() < 2) {
            viewWptCount.setVisibility(View.GONE);
            tvAddressA.setText("");
            tvAddressB.setText("");
        } else if (wptInfoList.size() == 2) {
            viewWptCount.setVisibility(View.GONE);
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        } else {
            viewWptCount.setVisibility(View.VISIBLE);
            // Only intermediate points are counted, so 5 waypoints shows 3. With exactly 2, only
            // the A and B addresses show and the count row is hidden.
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }
    }

}
