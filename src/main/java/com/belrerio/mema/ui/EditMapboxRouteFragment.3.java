package com.belrerio.mema.ui;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteHistory;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a route on a Mapbox map from a start point A, an end point B and waypoints in between.
 * Consecutive points are joined by computed route segments, and undo restores saved snapshots.
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity homeActivity;
    private SwipeRecyclerView rvWpt;
    private ImageView ivPoiSwitch;
    private ImageView ivCloseWptList;

    private boolean isShowPoint = false;
    private MediumBoldTextView tvWptTitle;
    private MapboxNaviHelper mapboxNaviHelper;
    private double sumDistance, avgUpSlope, minAltitude, maxAltitude, sumDescent = 0;
    private int sumAscent;
    private MediumBoldTextView tvAscent, tvDescent;
    private TextView tvDistance, tvDistanceUnit, tvAscentUnit, tvDescentUnit;
    private AppBarLayout appBar;
    private DisEleListEleAnalysisVo altitudeChartData;
    private LinearLayout viewSlope;
    private LinearLayout viewWptSimple;
    private List<WptInfo> wptInfoList;

    private LinearLayout llBottom6;
    private LinearLayout llBottom7;

    private List<RouteLineInfo> routeLineInfoList;
    private Point wptMark;
    /**
     * Id of the latest stored route operation; -1 means there is no step left to undo.
     */
    private long lastOpId;
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;
    private List<PointAnnotation> markerList;

    private boolean isSelPoi;
    private Point curLatLng;
    private MapView mapView;
    private final ActivityResultLauncher<Intent> launcherPoiSearch;

    /**
     * Adds wptMark as a waypoint just before the end point by routing start to wptMark, then
     * wptMark to the end. Does nothing when no point is marked.
     */
    private void insertWpt() {
        if (wptMark == null) {
            return;
        }
        Point startPoint;
        // With two or more segments, the end of the second-to-last segment is where the last
        // segment starts, and the new waypoint splits that last segment. With fewer segments, the
        // second-to-last marker is used instead, which is the start point when only A and B exist.
        if (routeLineInfoList.size() >= 2) {
            List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
            startPoint = points.get(points.size() - 1);
        } else {
            startPoint = markerList.get(markerList.size() - 2).getPoint();
        }

        // The dialog stays up across both requests. It is hidden only when the second leg succeeds
        // or either leg fails. Nothing on the map changes unless both legs succeed.
        showNoCancelLoadingDialog();
        Point endPoint = wptMark;
        // These lists are shared by both route requests. The first leg is added here and the
        // second in calculateAgain, so index 0 holds the leg toward wptMark and index 1 the leg on
        // to the end point.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<Point>> sessionTrkLatLng = new ArrayList<>();
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                sessionElevationResponseList.add(list1);
                sessionRoadList.add(roadLabelList);
                sessionGpsList.add(list);
                sessionTrkLatLng.add(trkLatLng);
                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Second half of insertWpt. Markers, waypoints and segments are only changed here, after both
     * legs have succeeded.
     */
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng) {
        List<Point> points1 = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        // The second leg starts at the end of the computed first leg, not at wptMark itself, so
        // the two legs join exactly even when routing ends the first leg at a different point.
        Point startPoint = points1.get(points1.size() - 1);
        Point endPoint = markerList.get(markerList.size() - 1).getPoint();
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                hideLoadingDialog();
                sessionElevationResponseList.add(list1);
                sessionRoadList.add(roadLabelList);
                sessionGpsList.add(list);
                sessionTrkLatLng.add(trkLatLng);

                View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(inflate, wptMark);
                // Inserted just before the final marker so the end point stays last; e.g. markers
                // A, B become A, new, B.
                markerList.add(markerList.size() - 1, pointAnnotation);
                updateMark();

                // The same rule applies to waypoint data: the new entry goes before the last one,
                // so B stays at the end of wptInfoList.
                addWptInfo(wptMark.latitude(), wptMark.longitude(), wptInfoList.size() - 1);

                // Taken before delDataByIndex, so it still points at the old last segment. The two
                // new legs go in at startIndex and startIndex + 1, so that one segment becomes
                // two.
                int startIndex = routeLineInfoList.size() - 1;
                delDataByIndex(startIndex);
                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), i + startIndex);
                }

                setBottomViewState(4);
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Appends wptMark as the new end point after the current last segment. Does nothing when no
     * point is marked or no segment exists.
     */
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }
        // An end point can only be appended once a route exists. The new leg starts at the last
        // point of the last segment.
        if (routeLineInfoList.size() <= 0) {
            return;
        }

        showNoCancelLoadingDialog();
        List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
        Point startPoint = points.get(points.size() - 1);
        Point endPoint = wptMark;

        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                hideLoadingDialog();
                View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(inflate, wptMark);
                // Appended at the end, so the new point becomes the route's last marker.
                markerList.add(pointAnnotation);
                updateMark();

                addWptInfo(wptMark.latitude(), wptMark.longitude());

                setBottomViewState(4);
                addRouteInfo(trkLatLng, list, roadLabelList, list1);
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Undo: restores the route from the snapshot file of the previous operation.
     */
    private void revokeRoute() {
        // While panel 6 or 7 is open, undo only closes it and returns to state 4; the stored
        // history is left alone.
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        RouteOpEntity opById = DbUtils.loadRouteOp(lastOpId);
        if (opById == null) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        // Each stored operation links to the one before it. -1 marks the first operation, so there
        // is nothing left to restore and the give-up dialog is shown instead.
        long opId = opById.getLastOpId();
        logMsg("opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        // lastOpId moves back one step before the snapshot is read, so repeated taps walk further
        // back through the chain.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(opId);
        if (historyRouteOpEntity != null) {
            showNoCancelLoadingDialog();

            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    hideLoadingDialog();
                    if (routeHistory != null) {
                        // Cleared first because the lists below are filled with addAll; without it
                        // the snapshot would be appended to the current route.
                        clearAllLineAndWpt();
                        sumDistance = routeHistory.getSumDistance();
                        avgUpSlope = routeHistory.getAvgUpSlope();
                        sumAscent = routeHistory.getSumAscent();
                        sumDescent = routeHistory.getSumDescent();
                        minAltitude = routeHistory.getMinAltitude();
                        maxAltitude = routeHistory.getMaxAltitude();
                        wptInfoList.addAll(routeHistory.getWptInfoList());
                        List<List<String>> allRoadList = routeHistory.getAllRoadList();
                        List<List<LatLngBean>> allGpsList = routeHistory.getAllGpsList();
                        List<List<ElevationResponse>> allElevationResponseList = routeHistory.getAllElevationResponseList();
                        altitudeChartData = routeHistory.getAltitudeChartData();
                        Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                        Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                        Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());

                        Log.e("RouteFragment", "sumDistance==" + sumDistance);

                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());
                        UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBean1.getValue());
                        tvAscentUnit.setText(unitBean1.getUnit());
                        // Here the descent field shows the average climbing slope with a percent
                        // sign.
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");
                        //画折线图
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // The axis spans five steps of altitudeDifference[0] above
                        // altitudeDifference[1]; e.g. {20, 100} gives 100 to 200. Both bounds come
                        // from altitudes already converted to the display unit.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                                altitudeDifference[1] + (altitudeDifference[0] * 5), altitudeDifference[1]);

                        updateWpt();
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();

                        cleatAllMarkPoint();
                        markPointInfoList.addAll(routeHistory.getMarkPointInfoList());
                        Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                        markPointAdapter.notifyDataSetChanged();
                        reDrawMarkPoint();

                        // The bottom panel follows the waypoint count: none gives state 1, one
                        // gives state 3, two or more give state 4.
                        if (wptInfoList.size() == 0) {
                            setBottomViewState(1);
                        } else if (wptInfoList.size() == 1) {
                            setBottomViewState(3);
                        } else {
                            setBottomViewState(4);
                        }
                    }
                }

                @Override
                public void doOnIOThread() {
                    // Runs off the main thread. The whole snapshot file is read and parsed as JSON
                    // here; a null result leaves the current route as it is.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
                }
            });
        }
    }

    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        // The gps, road and elevation lists are read by the same index, so each must have at least
        // as many entries as allGpsList. Each index becomes one route segment.
        for (int i = 0; i < allGpsList.size(); i++) {
            List<Point> points = new ArrayList<>();
            for (LatLngBean latLngBean : allGpsList.get(i)) {
                // Point takes longitude first, as in GeoJSON.
                points.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
            }
            addRouteInfo(points, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));
        }
    }

    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            // The first marker is labelled A and the last B. Middle ones show their index, so the
            // third of five shows "2". A single waypoint gets "A".
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            PointAnnotation add = addPoint(inflate, Point.fromLngLat(wptInfoList.get(i).getLng(), wptInfoList.get(i).getLat()));
            if (add != null) {
                JsonObject data = new JsonObject();
                // Records the waypoint's position in wptInfoList on the annotation. Markers are
                // added in the same order, so the indexes line up.
                data.addProperty("wpt_id", i);
                add.setData(data);
            }
            markerList.add(add);
        }
    }

    /**
     * Passed to every route request, so new segments follow the chosen ride mode.
     */
    private int curRideMode;


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_altitude) {
            //海拔
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.rl_altitude) {
            //海拔
            moveCamera(curLatLng,15);
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (viewId == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (viewId == R.id.iv_map_select) {
            //地图类型选择

            showMapTypeDialog();
        } else if (viewId == R.id.iv_location) {
            //定位
            moveCamera(curLatLng,15);
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.iv_ride_mode_switch) {
            //骑行模式切换入口
            if (isSelPoi) {
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    setBottomViewState(4);
                }
            } else {
                showSelectRideModeDialog();
            }
        } else if (viewId == R.id.iv_route_back) {
            //撤回
            revokeRoute();
        } else if (viewId == R.id.ll_set_start) {
            //创建开始点
            setCreateAPointView();
        } else if (viewId == R.id.ll_set_end) {
            //创建结束点
            setCreateBPointView();
        } else if (viewId == R.id.iv_add_poi) {
            //添加途经点
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (viewId == R.id.iv_search) {
            //搜索
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 1);
                launcherPoiSearch.launch(intent);
            }
        } else if (viewId == R.id.view_point_switch) {
            //点击POI箭头
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }
        } else if (viewId == R.id.iv_look_out) {
            if (isFastClick()) {
                return;
            }
            //注意这里用的公用数据源routeViewModel
            routeViewModel.altitudeChartData = altitudeChartData;
            // Only the altitude bounds travel as extras.
            Intent intent1 = new Intent(context, AltitudeAnalysisActivity.class);
            intent1.putExtra("maxAltitude", maxAltitude);
            intent1.putExtra("minAltitude", minAltitude);
            startActivity(intent1);
        } else if (viewId == R.id.iv_close_wpt) {
            setBottomViewState(4);
        } else if (viewId == R.id.view_set_end) {
            insertEndPoint();
        } else if (viewId == R.id.view_set_wpt) {
            insertWpt();
        } else if (viewId == R.id.view_wpt_count) {
            if (!isShowPoint) {
                rvWpt.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                appBar.setExpanded(true);
                viewSlope.setVisibility(View.VISIBLE);
                setView5Height();
            } else {
                rvWpt.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                setView5Height();
            }
        } else if (viewId == R.id.iv_close_wpt_detail) {
            //沿途途径点详情关闭
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (viewId == R.id.iv_delete) {
            delWpt();
        } else if (viewId == R.id.tv_cancel) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (viewId == R.id.tv_confirm) {
            moveWpt();
        } else if (viewId == R.id.iv_close_wpt_list) {
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_3d) {
            switch3d();
        }

    }
}
