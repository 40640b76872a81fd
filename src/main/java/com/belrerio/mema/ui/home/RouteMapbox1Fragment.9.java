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
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Route-planning screen on a Mapbox map. The bottom panel moves through steps 0 to 6 via
 * setBottomViewState, and each waypoint is held both as a map marker and as an info entry.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private MapView mapView;
    private CommonTitleView ctvTitle;
    private LinearLayout llLeft, llTop, llBottom1, llBottom2, llBottom3, llBottom4, llBottom5, llBottom6, llBottom7;
    private ImageView ivSearch, ivRouteBack, ivPoiSwitch, ivCloseWptList, ivAddPoi, ivWpt, ivRideModeSwitch, ivCloseWptDetail;
    private TextView tvAddressA, tvAddressB, tvWptCount;
    private MediumBoldTextView tvWptTitle;
    private LinearLayout viewSlope, viewEditWpt, viewWptCount, viewWptSimple;
    private RelativeLayout viewFix;
    private AppBarLayout appBar;
    private SwipeRecyclerView rvWpt;
    private View viewTriangle;

    private View ivAddRoute, ivRouteList;
    private WptAdapter wptAdapter;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private List<WptInfo> wptInfoList;
    /**
     * markerList and wptInfoList line up by index, so marker i belongs to waypoint i. The delete
     * and clear paths always change both lists together.
     */
    private List<PointAnnotation> markerList;
    private PointAnnotation setPointMark;
    private boolean isSelPoi;//是否进入添加地点模式
    private boolean isShowPoint;//是否显示poi点
    private boolean isStartPlan;//是否进入规划模式
    private boolean hasShowTop;//是否已经显示过顶部搜索框

    private PointAnnotation showDistanceMark;
    private PointAnnotation selMarker;
    private List<PointAnnotation> markPointList;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private double curPitch;
    private MyLineChart lineChart;

    private boolean isShow3d;


    private List<RouteLineInfo> routeLineInfoList;
    /**
     * A value of 2 selects the ride icons in the mode switch, and any other value selects the
     * alternative icons. resetRideMode sets it back to 2.
     */
    private int curRideMode;


    /**
     * 删除指定index的wpt点
     *
     * @param index index
     */
    private void delWptByIndex(int index) {
        // Each list is bounds-checked on its own, so an index past the end is skipped without
        // error and the relabelling below still runs.
        if (index < markerList.size()) {
            // The annotation is taken off the map while the list still holds it. Removing it from
            // the list first would lose the reference.
            removePoint(markerList.get(index));
            markerList.remove(index);
        }
        if (index < wptInfoList.size()) {
            wptInfoList.remove(index);
        }


        // The markers and entries left over are relabelled. For example, deleting index 1 of
        // A,1,2,B leaves A,1,B.
        updateMark();
        updateWpt();

    }

    /**
     * Relabels the waypoints in order and refreshes the A/B address summary and the intermediate
     * count.
     */
    private void updateWpt() {
        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
        for (int i = 0; i < wptInfoList.size(); i++) {
            // The first-position check wins over the last-position check, so a single waypoint is
            // labelled "A" and never "B".
            if (i == 0) {
                wptInfoList.get(i).setNum("A");
            } else if (i == wptInfoList.size() - 1) {
                wptInfoList.get(i).setNum("B");
            } else {
                wptInfoList.get(i).setNum(String.valueOf(i));
            }

        }
        wptAdapter.notifyDataSetChanged();
        // With fewer than two waypoints there is no start and end pair, so both address fields are
        // cleared.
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
            // Only the intermediate points are counted, so 5 waypoints show 3.
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }

    }

    /**
     * 设置编辑轨迹模式下的模式切换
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
        // Leaving the add-point mode: the add button gets its plain icon back and the flag is
        // cleared.
        isSelPoi = false;
    }

    /**
     * 设置添加地点模式
     */
    private void setAddPointMode() {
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
        // Any pending set-point and selection markers are removed before the add-point flag is
        // raised.
        removePoint(setPointMark);
        removePoint(selMarker);

        isSelPoi = true;
    }

    /**
     * 重置模式切换
     */
    private void resetRideMode() {
        // The mode is forced back to 2 first, so the icon check below always picks the ride icon.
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
     * 设置底部布局显示
     *
     * @param curStep 0为初始状态，其余为规划路线的各个步骤
     */
    private void setBottomViewState(int curStep) {
        // Only steps 0 to 6 are handled. Any other value changes nothing.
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
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            hasShowTop = false;

            // llLeft returns to 0 from wherever it was. llTop slides up by its own height, which
            // moves nothing if it has not been laid out yet and its height is 0.
            ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0).start();
            ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight()).start();

            // This is posted every time step 0 is entered, even if planning had not started.
            EventBus.getDefault().post(new CancelCreateRouteEvent());
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            // Only this marker is nulled after removal. setPointMark and selMarker keep their
            // references.
            showDistanceMark = null;
            resetRideMode();
            closeWptList();


            return;
        }
        if (curStep == 1) {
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
            // hasShowTop makes the slide-in run only on the first planning step after a reset, and
            // step 0 clears it again. llLeft moves down 100 px, the same offset step 0 animates
            // back to 0.
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }

            hasShowTop = true;
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();

            return;
        }
        //选择骑行模式
        if (curStep == 2) {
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
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            // Unlike steps 1 and 3, step 2 leaves setPointMark on the map.
            removePoint(selMarker);

            setCreateRouteMode();
            return;
        }
        //选择编辑轨迹模式
        if (curStep == 3) {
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
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // Entering track edit removes every drawn route segment and also clears the elevation
            // chart.
            clearAllLine();
            return;
        }
        //预览轨迹状态
        if (curStep == 4) {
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

            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // The preview always starts with the waypoint list collapsed.
            closeWptList();
            return;
        }
        // Step 5 leaves viewFix's visibility as it was.
        if (curStep == 5) {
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
            return;
        }
        if (curStep == 6) {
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
            // Step 6 does not call setCreateRouteMode, so the mode switch and the add button keep
            // their earlier state.
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

        }


    }


    /**
     * Redraws every waypoint marker with the same A / number / B labels as updateWpt.
     */
    private void updateMark() {
        Log.e("RouteFragment", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            // A fresh view is inflated for each marker on every call.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == markerList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            JsonObject data = new JsonObject();
            // wpt_id is rewritten to the current list index on each call, so after a deletion it
            // matches the marker's new position.
            data.addProperty("wpt_id", i);
            markerList.get(i).setData(data);
            updatePointIcon(markerList.get(i), view);
        }
    }

    /**
     * 收起wpt的列表
     */
    private void closeWptList() {
        // The flag is cleared before setView5Height runs, so the collapsed height is chosen.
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
     * 显示wpt点列表
     */
    private void showWptList() {
        // The flag is set before setView5Height runs, so the expanded 560 dp height is chosen.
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
     * Every marker is taken off the map before both parallel lists are emptied.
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
        // markPointList and markPointInfoList are cleared together, the same way the waypoint
        // lists are.
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    private void clearAllLine() {
        // Each polyline is removed from the map before the list is emptied, and the elevation
        // chart is cleared with it.
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolylineAnnotation());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    private void switch3d() {
        // The flag is toggled and the preference saved even when the camera plugin is null.
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            // Pitch is changed by a delta. From 25° the call pitches by 45 to reach 70. At 70 or
            // above no animation runs, but the setting is still saved.
            if (cameraAnimationsPlugin != null && curPitch < 70) {
                cameraAnimationsPlugin.pitchBy(70 - curPitch, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null) {
                // Pitching by -curPitch brings the camera flat, for example 70 to 0.
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }
    }


    /**
     * The panel is 560 dp when the list is open. When it is closed, the panel is 192 dp for two or
     * fewer waypoints, because updateWpt hides the count row then, and 222 dp for more, leaving
     * room for that row.
     */
    private void setView5Height() {
        if (isShowPoint) {
            //动态重置布局的高度
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            params.height = dipToPx(560);
            llBottom5.setLayoutParams(params);
        } else {
            if (wptInfoList.size() <= 2) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.height = dipToPx(192);
                llBottom5.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.height = dipToPx(222);
                llBottom5.setLayoutParams(params);
            }
        }
    }


    /**
     * Appends the segment, so its index afterwards is size - 1. The polyline is drawn before the
     * entry is stored.
     */
    private void addRouteInfo(List<Point> points, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
        PolylineAnnotation polylineAnnotation = addLine(points);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(routeLineInfo);
        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Inserts at index and shifts later segments up by one. The index must lie between 0 and size
     * inclusive, or List.add throws IndexOutOfBoundsException.
     */
    private void addRouteInfo(List<Point> points, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        PolylineAnnotation polylineAnnotation = addLine(points);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(index, routeLineInfo);
    }


}
