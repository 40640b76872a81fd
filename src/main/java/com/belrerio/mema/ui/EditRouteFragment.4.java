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
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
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
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {
    private int curRideMode;
    private TextureMapView mapView;
    private GaodeNaviHelper gaodeNaviHelper;
    private BaseActivity homeActivity;

    private ImageView ivPoiSwitch;
    private ImageView ivCloseWptList;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private SwipeRecyclerView rvWpt;
    private LinearLayout viewSlope;
    private AppBarLayout appBar;
    private LinearLayout viewWptSimple;
    private MediumBoldTextView tvWptTitle;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;

    private boolean isSelPoi;
    private boolean isShowPoint = false;
    private LatLng curLatLng;
    private double sumDistance;
    private double avgUpSlope;
    private int sumAscent;
    private double sumDescent;
    private List<WptInfo> wptInfoList;
    private List<MarkPointInfo> markPointInfoList;
    private List<Marker> markPointList;
    private List<Marker> markerList;
    private List<RouteLineInfo> routeLineInfoList;
    private MarkPointAdapter markPointAdapter;
    private double minAltitude;
    private double maxAltitude;
    private DisEleListEleAnalysisVo altitudeChartData;

    private long lastOpId;

    private final ActivityResultLauncher<Intent> launcherPoiSearch;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.rl_altitude) {
            moveCamera(curLatLng, 16f);
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (v.getId() == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (v.getId() == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (v.getId() == R.id.iv_location) {
            moveCamera(curLatLng, 16f);
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.iv_ride_mode_switch) {
            // While a point is being picked, this button leaves add-point mode. The bottom view
            // then depends on the marker count: 0 gives state 1, 1 gives state 3, more gives state
            // 4.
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
        } else if (v.getId() == R.id.iv_route_back) {
            revokeRoute();
        } else if (v.getId() == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (v.getId() == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (v.getId() == R.id.iv_add_poi) {
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (v.getId() == R.id.iv_search) {
            // The fast-click check stops a double tap from opening the search screen twice.
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 0);
                launcherPoiSearch.launch(intent);
            }
        } else if (v.getId() == R.id.view_point_switch) {
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }
        } else if (v.getId() == R.id.iv_look_out) {
            if (!isFastClick()) {
                // The chart data goes through routeViewModel. Only the two altitude bounds go in
                // the Intent.
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent2 = new Intent(context, AltitudeAnalysisActivity.class);
                intent2.putExtra("maxAltitude", maxAltitude);
                intent2.putExtra("minAltitude", minAltitude);
                startActivity(intent2);
            }
        } else if (v.getId() == R.id.iv_close_wpt) {
            setBottomViewState(4);
        } else if (v.getId() == R.id.view_set_end) {
            insertEndPoint();
        } else if (v.getId() == R.id.view_set_wpt) {
            //在A-B之间插入
            insertWpt();
        } else if (v.getId() == R.id.view_wpt_count) {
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
        } else if (v.getId() == R.id.iv_close_wpt_detail) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (v.getId() == R.id.iv_delete) {
            delWpt();
        } else if (v.getId() == R.id.tv_cancel) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (v.getId() == R.id.tv_confirm) {
            moveWpt();
        } else if (v.getId() == R.id.iv_close_wpt_list) {
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        }
    }

    private LatLng wptMark;

    //在B点前插入一个点
    private void insertWpt() {
        // Nothing is done until a point has been chosen on the map.
        if (wptMark == null) {
            return;
        }
        LatLng pointA;
        // With at least two segments, the leg that ends at B is the last one, so the
        // second-to-last polyline ends at the point before B. Otherwise the point before the last
        // marker is used, which needs at least two markers.
        if (routeLineInfoList.size() >= 2) {
            List<LatLng> tempList = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
            pointA = tempList.get(tempList.size() - 1);
        } else {
            pointA = markerList.get(markerList.size() - 2).getPosition();
        }
        showNoCancelLoadingDialog();
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<LatLng>> sessionTrkLatLng = new ArrayList<>();
        // Insertion takes two routing requests in a row: pointA to wptMark here, then the new
        // point to B in calculateAgain. The session lists carry both results forward.
        gaodeNaviHelper.calculateRoute(pointA, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkList);
                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);
            }
        });
    }

    //继续于B点重新计算路线
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        // The second leg starts at the last point of the first computed track, not at wptMark
        // itself, so the two legs join exactly. It ends at the last marker, which is B.
        List<LatLng> latLngList = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        LatLng pointB = latLngList.get(latLngList.size() - 1);
        LatLng pointC = markerList.get(markerList.size() - 1).getPosition();
        gaodeNaviHelper.calculateRoute(pointB, pointC, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                // The map, the markers and the waypoint list change only here, after both requests
                // have succeeded. If either leg fails, the route is left as it was.
                hideLoadingDialog();
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkList);

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View view = layoutInflater.inflate(R.layout.view_mark_route, mapView, false);
                Marker marker = addPoint(view, wptMark, 0);
                // The new marker goes just before the last one, so the end marker stays last and
                // keeps its role as B.
                markerList.add(markerList.size() - 1, marker);
                updateMark();
                //添加新点记录
                addWptInfo(wptMark.latitude, wptMark.longitude, wptInfoList.size() - 1);

                // This is the old segment that ran from the previous point straight to B. It is
                // deleted first, and the two new legs are added at index and index + 1, so the
                // segment order matches the marker order.
                int index = routeLineInfoList.size() - 1;
                //清除前边计算的一段
                delDataByIndex(index);

                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                setBottomViewState(4);
                //更新海拔图
                updateChart();
            }
        });
    }

    //继续于B点连线
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }
        // With no route segment yet, there is no end point to continue from, so the call does
        // nothing.
        if (routeLineInfoList.size() > 0) {
            showNoCancelLoadingDialog();
            List<LatLng> latLngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();
            LatLng pointA = latLngList.get(latLngList.size() - 1);
            gaodeNaviHelper.calculateRoute(pointA, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
                @Override
                public void onFailure() {
                    hideLoadingDialog();
                    showToast(getResString(R.string.route_search_error));
                }

                @Override
                public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                    hideLoadingDialog();
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    View view = layoutInflater.inflate(R.layout.view_mark_route, mapView, false);
                    Marker marker = addPoint(view, wptMark, 0);
                    markerList.add(marker);
                    updateMark();
                    addWptInfo(wptMark.latitude, wptMark.longitude);
                    setBottomViewState(4);
                    addRouteInfo(trkList, gpsList, roadList, elevationResponseList);
                    updateChart();
                }
            });
        }
    }

    private void revokeRoute() {
        // While panel 6 or 7 is open, the back action only closes it and returns to state 4. It
        // does not undo a route change.
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity == null) {
            lastOpId = -1;
            logMsg("revokeRoute routeOpEntity==null");
            showGiveUpDialog();
            return;
        }
        // Each stored operation points to the one before it. A value of -1 means there is no
        // earlier state to go back to, so the give-up dialog is shown instead.
        long opId = routeOpEntity.getLastOpId();
        logMsg("revokeRoute opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        lastOpId = opId;
        logMsg("revokeRoute lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (historyRouteOpEntity == null) {
            return;
        }
        showNoCancelLoadingDialog();
        doTask(new Task<RouteHistory>() {
            @Override
            public void doOnIOThread() {
                // Reading and parsing the stored history file runs off the UI thread. The map is
                // rebuilt only after that, on the UI thread.
                setT((RouteHistory) GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
            }

            @Override
            public void doOnUIThread(RouteHistory t) {
                hideLoadingDialog();
                if (t != null) {
                    // Everything is cleared before the addAll calls, so restored waypoints, lines
                    // and markers are not added on top of the current ones.
                    clearAllLineAndWpt();
                    sumDistance = t.getSumDistance();
                    avgUpSlope = t.getAvgUpSlope();
                    sumAscent = t.getSumAscent();
                    sumDescent = t.getSumDescent();
                    minAltitude = t.getMinAltitude();
                    maxAltitude = t.getMaxAltitude();
                    wptInfoList.addAll(t.getWptInfoList());
                    List<List<String>> allRoadList = t.getAllRoadList();
                    List<List<LatLngBean>> allGpsList = t.getAllGpsList();
                    List<List<ElevationResponse>> allElevationResponseList = t.getAllElevationResponseList();
                    altitudeChartData = t.getAltitudeChartData();
                    Log.e("EditRoute", "allGpsList==" + allGpsList.size());
                    Log.e("EditRoute", "allRoadList==" + allRoadList.size());
                    Log.e("EditRoute", "allElevationResponseList==" + allElevationResponseList.size());
                    Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                    Log.e("EditRoute", "sumDistance==" + sumDistance);


                    UnitBean dis = UnitConversionUtil.distanceSetting(sumDistance);
                    tvDistance.setText(dis.getValue());
                    tvDistanceUnit.setText(dis.getUnit());
                    UnitBean ele = UnitConversionUtil.altitudeSetting1(sumAscent);
                    tvAscent.setText(ele.getValue());
                    tvAscentUnit.setText(ele.getUnit());
                    tvDescent.setText(String.valueOf(avgUpSlope));
                    tvDescentUnit.setText("%");

                    // The axis bounds are computed from the altitudes after conversion to the
                    // display unit. The top of the axis is mode[1] + mode[0] * 5 and the bottom is
                    // mode[1].
                    int[] mode = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                    showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), mode[1] + mode[0] * 5, mode[1]);

                    updateWpt();
                    // The four stored lists are read by the same index, so all of them must hold
                    // one entry per segment.
                    reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                    reDrawWpt();

                    cleatAllMarkPoint();
                    markPointInfoList.addAll(t.getMarkPointInfoList());
                    Log.e("EditRoute", "markPointInfoList==" + markPointInfoList.size());
                    markPointAdapter.notifyDataSetChanged();
                    reDrawMarkPoint();
                    // The bottom view depends on the waypoint count: 0 waypoints gives state 1, 1
                    // gives state 3, and 2 or more gives state 4.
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


    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<LatLng> latLngList = new ArrayList<>();
            for (LatLngBean latLngBean : allGpsList.get(i)) {
                // Track points are stored as WGS-84 and converted to GCJ-02 before drawing on the
                // map. The unconverted list is still passed on together with the converted one.
                double[] gcj = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                latLngList.add(new LatLng(gcj[0], gcj[1]));
            }
            addRouteInfo(latLngList, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));
        }
    }

    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            // The first marker is labelled A, the last B, and the ones in between by their index.
            // For example, four waypoints give A, 1, 2, B. A single waypoint is labelled A.
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            // Waypoint coordinates are used as they are, with no conversion, unlike the mark
            // points below.
            Marker marker = addPoint(view, new LatLng(wptInfoList.get(i).getLat(), wptInfoList.get(i).getLng()), 0);
            // The tag "wpt_" + i holds the marker's position in wptInfoList.
            marker.setObject("wpt_" + i);
            markerList.add(marker);
        }
    }


    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            // Ids are reset to the list positions, so each id matches the "point_" + i tag on its
            // marker.
            markPointInfoList.get(i).setId(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            double[] gcj = GPSUtil.gps84_To_Gcj02(markPointInfoList.get(i).getLat(), markPointInfoList.get(i).getLng());
            Marker marker = addPoint(view, new LatLng(gcj[0], gcj[1]), 1);
            marker.setObject("point_" + i);
            markPointList.add(marker);
        }
        markPointAdapter.notifyDataSetChanged();
        // Icons are loaded only after every marker exists and the adapter has been refreshed,
        // because each load works by list index.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }
}
