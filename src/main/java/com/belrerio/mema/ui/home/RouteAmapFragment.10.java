package com.belrerio.mema.ui.home;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.material.appbar.AppBarLayout;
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
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Route-planning screen on an AMap map. setBottomViewState switches between the default view (step
 * 0) and planning steps 1 to 6, each of which shows exactly one of the bottom panels llBottom2 to
 * llBottom7. llBottom1 is shown only by setAddPointMode.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private TextureMapView mapView;
    private AMap aMap;
    private AppBarLayout appBar;
    private CommonTitleView ctvTitle;
    private ImageView ivAddPoi;
    private View ivAddRoute;
    private ImageView ivCloseWptDetail;
    private ImageView ivCloseWptList;
    private ImageView ivPoiSwitch;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private View ivRouteList;
    private ImageView ivSearch;
    private ImageView ivWpt;
    private MyLineChart lineChart;
    private LinearLayout llBottom1;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private LinearLayout llLeft;
    private LinearLayout llTop;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private List<Marker> markPointList;
    private List<RouteLineInfo> routeLineInfoList;
    private SwipeRecyclerView rvWpt;
    private Marker selMarker;
    private Marker setPointMark;
    private Marker showDistanceMark;
    private MediumBoldTextView tvWptTitle;
    private LinearLayout viewEditWpt;
    private RelativeLayout viewFix;
    private LinearLayout viewSlope;
    private View viewTriangle;
    private LinearLayout viewWptSimple;
    private WptAdapter wptAdapter;
    private List<WptInfo> wptInfoList;

    private boolean isStartPlan = false; //是否开始规划路线
    private boolean isSelPoi = false;   //是否选择兴趣点

    private boolean hasShowTop = false; //顶部布局是否展示动画
    private boolean isShowPoint = false;    //底部布局5是否显示兴趣点列表

    /**
     * Highlights the ride-mode button and white triangle, shows the POI button unhighlighted and
     * leaves POI-adding mode by clearing isSelPoi.
     */
    private void setCreateRouteMode() {
        ivRideModeSwitch.setVisibility(View.VISIBLE);
        viewTriangle.setVisibility(View.VISIBLE);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }

        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setVisibility(View.VISIBLE);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
        isSelPoi = false;
    }

    /**
     * Moves the highlight from the ride-mode button to the POI button and shows only llBottom1. It
     * also drops the temporary setPointMark and selMarker markers and sets isSelPoi.
     */
    private void setAddPointMode() {  //添加兴趣点
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);

        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        }

        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);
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

    /**
     * Value 2 selects the ride icons; any other value selects the other icon set. resetRideMode
     * sets it back to 2.
     */
    private int curRideMode;

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space, so the views around them do not
     * shift when planning starts.
     */
    private void resetRideMode() {
        curRideMode = 2;
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        ivAddPoi.setVisibility(View.INVISIBLE);

        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }

    /**
     * Values outside 0 to 6 only log and change nothing.
     */
    private void setBottomViewState(int curStep) { //底部布局切换
        Log.e("RouteFragment", "setBottomViewState  curStep==" + curStep);
        if (curStep == 0) {  //默认状态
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
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            // Cleared so the next entry into any planning step plays the slide-in again.
            hasShowTop = false;
            // Starts from llLeft's current offset, so it returns to 0 from wherever a planning
            // step moved it.
            ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0).start();
            // Slides llTop up by its own height. Before layout getHeight() is 0, so there is no
            // visible offset.
            ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight()).start();
            EventBus.getDefault().post(new CancelCreateRouteEvent());
            // The logo needs 52dp of room at the bottom in the default view; planning steps set
            // the margin to 0.
            aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            resetRideMode();
            closeWptList();
        } else if (curStep == 1) {  //步骤1
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            llBottom2.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            // hasShowTop makes llTop slide in and llLeft drop by 100 px only on the first step
            // after step 0. Without it, every step change would slide the top bar in again from
            // above. StartCreateRouteEvent is still posted on every step change.
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 2) {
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
            llTop.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 3) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.VISIBLE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);

            ctvTitle.setRightGone();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // Entering step 3 removes every drawn segment from the map and empties the elevation
            // chart.
            clearAllLine();
        } else if (curStep == 4) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.VISIBLE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // Collapses the waypoint list so llBottom5 starts at its compact height.
            closeWptList();
        } else if (curStep == 5) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.VISIBLE);
            llBottom7.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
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
            llTop.setVisibility(View.VISIBLE);
            ivCloseWptDetail.setVisibility(View.VISIBLE);
            viewEditWpt.setVisibility(View.GONE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
        }
    }

    private List<Marker> markerList;

    /**
     * Rebuilds every marker icon from its position in markerList. The first is "A", the last is
     * "B" and the ones between are numbered. With 4 markers the labels are A, 1, 2, B; a single
     * marker gets "A". Call it again after inserting or removing markers so labels and "wpt_" tags
     * follow the new order.
     */
    private void updateMark() {
        Log.e("RouteFragment", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            // A new view is inflated for each marker; mapView only supplies layout params and the
            // view is not attached.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == (markerList.size() - 1)) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            markerList.get(i).setObject("wpt_" + i);
            updatePointIcon(markerList.get(i), view);
        }
    }

    private void closeWptList() {
        // The flag must be reset before setView5Height, which reads it to choose the panel height.
        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        rvWpt.setVisibility(View.GONE);
        ivCloseWptList.setVisibility(View.GONE);
        tvWptTitle.setVisibility(View.GONE);
        viewWptSimple.setVisibility(View.VISIBLE);
        viewSlope.setVisibility(View.GONE);
        setView5Height();
        this.appBar.setExpanded(true);

    }

    private void showWptList() {
        // Set before setView5Height so the panel grows to the list height.
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        this.appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }

    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();
    }

    /**
     * Markers are removed from the map before markerList is cleared, because afterwards nothing
     * refers to them.
     */
    private void clearAllWpt() {
        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        markerList.clear();
        wptInfoList.clear();
        wptAdapter.notifyDataSetChanged();
    }

    /**
     * Same order as clearAllWpt: markers are taken off the map before their list is emptied.
     */
    private void cleatAllMarkPoint() {
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    /**
     * Each segment's polyline is removed from the map before routeLineInfoList is cleared, so no
     * line is left on the map without a record.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolyline());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    /**
     * The llBottom5 height depends on the list state and the waypoint count. The open list uses
     * 560dp. When collapsed, 0 to 2 waypoints use 192dp and 3 or more use 222dp; with 3 waypoints
     * the panel is 222dp.
     */
    private void setView5Height() {
        if (isShowPoint) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(560);
            llBottom5.setLayoutParams(layoutParams);
        } else if (wptInfoList.size() <= 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(192);
            llBottom5.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(222);
            llBottom5.setLayoutParams(layoutParams);
        }
    }

    /**
     * Draws the segment on the map first and then appends its record, so routeLineInfoList order
     * matches segment order along the route.
     */
    private void addRouteInfo(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) { //添加路线
        Polyline lin = addLine(pointList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(lin);
        routeLineInfoList.add(routeLineInfo);

        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Inserts the segment at index, which must lie between 0 and the list size or List.add throws.
     * The polyline is already on the map when that happens.
     */
    private void addRouteInfo(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList, int index) { //添加路线至指定位置
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        Polyline lin = addLine(pointList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(lin);
        routeLineInfoList.add(index, routeLineInfo);
    }

}
