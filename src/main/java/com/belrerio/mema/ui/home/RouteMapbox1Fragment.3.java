package com.belrerio.mema.ui.home;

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
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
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
 * Route planning screen on a Mapbox map. It keeps the route markers, the route legs between them,
 * the waypoint infos, the POI mark points and the elevation chart together, and can step back
 * through saved route snapshots.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private double maxAltitude;
    private double minAltitude;

    private int curRideMode;
    private DisEleListEleAnalysisVo altitudeChartData;

    private List<MarkPointInfo> markPointInfoList;
    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;


    /**
     * Route markers in route order. The last one is the end point, and each entry of
     * routeLineInfoList is the leg joining two neighbouring markers.
     */
    private List<PointAnnotation> markerList;

    private double avgUpSlope;
    private double sumDistance;
    private double sumDescent;
    private int sumAscent;


    /**
     * Point picked on the map that waits to be added as a waypoint or end point; null means
     * nothing is pending.
     */
    private Point wptMark;

    private boolean isShowPoint;
    private HomeActivity homeActivity;

    private Point curLatLng;

    private MapboxNaviHelper mapboxNaviHelper;
    /**
     * Id of the current saved snapshot; -1 means there is no earlier snapshot to go back to.
     */
    private long lastOpId;
    private boolean isSelPoi;

    private AppBarLayout appBar;
    private ImageView ivCloseWptList;
    private ImageView ivPoiSwitch;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private MapView mapView;
    private MarkPointAdapter markPointAdapter;
    private SwipeRecyclerView rvWpt;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvWptTitle;
    private LinearLayout viewSlope;
    private LinearLayout viewWptSimple;
    private final ActivityResultLauncher<Intent> launcherPoiSearch;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            moveCamera(curLatLng, 15);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (id == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            moveCamera(curLatLng, 15);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // While picking a POI, this leaves that mode and returns to the bottom panel that fits
            // the marker count: 0 gives state 1, 1 gives state 3, more gives state 4.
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
        } else if (id == R.id.iv_route_back) {
            //先隐藏编辑中界面
            revokeRoute();
        } else if (id == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (id == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (id == R.id.iv_add_poi) {
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (id == R.id.iv_search) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 1);
                launcherPoiSearch.launch(intent);
            }
        } else if (id == R.id.view_point_switch) {
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }
        } else if (id == R.id.iv_look_out) {
            if (!isFastClick()) {
                // The chart data is handed over through the view model, because the intent carries
                // only the altitude extremes.
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent = new Intent(context, AltitudeAnalysisActivity.class);
                intent.putExtra("maxAltitude", maxAltitude);
                intent.putExtra("minAltitude", minAltitude);
                startActivity(intent);
            }
        } else if (id == R.id.iv_close_wpt) {
            setBottomViewState(4);
        } else if (id == R.id.view_set_end) {
            insertEndPoint();
        } else if (id == R.id.view_set_wpt) {
            insertWpt();
        } else if (id == R.id.view_wpt_count) {
            // The first open also expands the app bar and shows the slope view; later opens only
            // show the list again.
            if (!isShowPoint) {
                rvWpt.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                //展开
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
        } else if (id == R.id.iv_close_wpt_detail) {
            //关闭航点完整信息
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (id == R.id.iv_delete) {
            delWpt();
        } else if (id == R.id.tv_cancel) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (id == R.id.tv_confirm) {
            moveWpt();
        } else if (id == R.id.iv_close_wpt_list) {
            //关闭航点列表
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (id == R.id.tv_3d) {
            switch3d();
        }
    }


    /**
     * Inserts wptMark just before the end point. The last leg is replaced by two legs, previous
     * point to wptMark and wptMark to the end. Example: markers A,B,C with legs AB,BC become
     * A,B,W,C with legs AB,BW,WC.
     */
    private void insertWpt() {
        if (wptMark == null) {
            return;
        }

        Point lastPoint;
        //如果道路的条数不少于2的话
        if (routeLineInfoList.size() >= 2) {
            List<Point> trkLatLng = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
            lastPoint = trkLatLng.get(trkLatLng.size() - 1);
        } else {
            lastPoint = markerList.get(markerList.size() - 2).getPoint();
        }

        // The dialog stays up across both route requests. It is hidden only when the second leg
        // succeeds or when either request fails.
        showNoCancelLoadingDialog();
        Point nextPoint = wptMark;
        // Results for both legs are collected here in leg order. Nothing on the map changes until
        // both legs succeed, so if either request fails the route is left as it was.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<Point>> sessionTrkLatLng = new ArrayList<>();
        // 请求路线
        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                sessionElevationResponseList.add(dataList);
                sessionRoadList.add(angleList);
                sessionGpsList.add(newPoints);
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
     * Second half of insertWpt: routes from the end of the new leg to the end point, then swaps
     * the old last leg for the two new ones.
     */
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList,
                                List<List<Point>> sessionTrkLatLng) {
        Point nextPoint;
        Point lastPoint;
        List<Point> trkLatLng = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        // Starts from the last point of the returned track rather than wptMark, so the two legs
        // join exactly.
        lastPoint = trkLatLng.get(trkLatLng.size() - 1);

        nextPoint = markerList.get(markerList.size() - 1).getPoint();

        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                hideLoadingDialog();
                sessionElevationResponseList.add(dataList);
                sessionRoadList.add(angleList);
                sessionGpsList.add(newPoints);
                sessionTrkLatLng.add(trkLatLng);

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(view, wptMark);
                // Placed before the end marker so the end point stays last.
                markerList.add(markerList.size() - 1, pointAnnotation);
                updateMark();

                // The waypoint info goes to the same place as its marker, just before the end
                // point's entry.
                addWptInfo(wptMark.latitude(), wptMark.longitude(), wptInfoList.size() - 1);

                int index = routeLineInfoList.size() - 1;

                // The old last leg is removed first, so the two new legs can take its index and
                // the one after it.
                delDataByIndex(index);

                // Leg i goes to index + i, which keeps the first-to-second order collected in the
                // session lists.
                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    //画线
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                setBottomViewState(4);

                //刷新爬升曲线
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
     * Appends wptMark as the new end point, with a leg from the end of the current last leg. It
     * does nothing without at least one leg.
     */
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }
        if (routeLineInfoList.size() <= 0) {
            return;
        }
        showNoCancelLoadingDialog();
        List<Point> trkLatLng = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
        Point lastPoint = trkLatLng.get(trkLatLng.size() - 1);
        Point nextPoint = wptMark;
        // 请求路线
        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                hideLoadingDialog();
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(view, wptMark);
                markerList.add(pointAnnotation);
                updateMark();
                addWptInfo(wptMark.latitude(), wptMark.longitude());
                setBottomViewState(4);
                //画线
                addRouteInfo(trkLatLng, newPoints, angleList, dataList);

                //刷新爬升曲线
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });


    }


    private void revokeRoute() {
        // With bottom panel 6 or 7 open, back only closes it and returns to state 4; no snapshot
        // is undone.
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        //没有记录了，直接将当前显示编辑的内容清除
        if (routeOpEntity == null) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }

            return;
        }
        long opId = routeOpEntity.getLastOpId();
        logMsg("opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }
            return;
        }
        // lastOpId already points to the earlier snapshot before its record and file are read.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (historyRouteOpEntity == null) {
            return;
        }
        showNoCancelLoadingDialog();
        // The snapshot file is read and parsed on the IO thread. The map and views are rebuilt on
        // the UI thread.
        doTask(new Task<RouteHistory>() {
            @Override
            public void doOnIOThread() {
                //读取文件，取出数据
                setT(GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
            }

            @Override
            public void doOnUIThread(RouteHistory history) {
                hideLoadingDialog();
                if (history != null) {
                    // Lines and waypoints must be cleared first, because the lists below are
                    // filled with addAll and would otherwise keep the old entries.
                    clearAllLineAndWpt();

                    sumDistance = history.getSumDistance();
                    avgUpSlope = history.getAvgUpSlope();
                    sumAscent = history.getSumAscent();
                    sumDescent = history.getSumDescent();
                    minAltitude = history.getMinAltitude();
                    maxAltitude = history.getMaxAltitude();
                    wptInfoList.addAll(history.getWptInfoList());

                    List<List<String>> allRoadList = history.getAllRoadList();
                    List<List<LatLngBean>> allGpsList = history.getAllGpsList();
                    List<List<ElevationResponse>> allElevationResponseList = history.getAllElevationResponseList();
                    altitudeChartData = history.getAltitudeChartData();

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
                    tvDescent.setText(String.valueOf(avgUpSlope));
                    tvDescentUnit.setText("%");
                    //绘制高程分析图表
                    int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                            Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                    // These locals hide the fields, which keep the snapshot's real extremes.
                    int maxAltitude = altitudeDifference[0];
                    int minAltitude = altitudeDifference[1];
                    showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), minAltitude + maxAltitude * 5, minAltitude);

                    updateWpt();

                    reDrawLine(allGpsList, allRoadList, allElevationResponseList);

                    //绘制航点
                    reDrawWpt();

                    // Cleared before the snapshot's mark points are added, so they are not added
                    // twice; the adapter is refreshed afterwards.
                    cleatAllMarkPoint();
                    markPointInfoList.addAll(history.getMarkPointInfoList());

                    Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                    markPointAdapter.notifyDataSetChanged();

                    //绘制兴趣点
                    reDrawMarkPoint();

                    // The bottom panel follows the restored waypoint count, the same 0/1/many rule
                    // used for markers.
                    if (wptInfoList.size() == 0) {
                        setBottomViewState(1);
                    } else if (wptInfoList.size() == 1) {
                        setBottomViewState(3);
                    } else {
                        setBottomViewState(4);
                    }
                }

            }
        });
    }

    /**
     * Redraws one leg per entry. The three lists are read by the same index, so they must be the
     * same length.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<Point> trkLatLng = new ArrayList<>();

            List<LatLngBean> latLngBeanList = allGpsList.get(i);
            for (LatLngBean latLngBean : latLngBeanList) {
                // Point.fromLngLat takes longitude first.
                trkLatLng.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
            }

            addRouteInfo(trkLatLng, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));

        }
    }
}
