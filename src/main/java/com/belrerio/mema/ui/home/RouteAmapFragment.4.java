package com.belrerio.mema.ui.home;
import android.content.Intent;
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

/**
 * Route-planning screen on an AMap TextureMapView. The order of markerList, routeLineInfoList and
 * wptInfoList follows the route, with the end marker always last, and each edit keeps them in
 * step.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private HomeActivity homeActivity;

    private TextureMapView mapView;

    private LinearLayout viewWptSimple;

    private MediumBoldTextView tvWptTitle;
    private SwipeRecyclerView rvWpt;

    private ImageView ivPoiSwitch;
    private ImageView ivCloseWptList;

    private LinearLayout viewSlope;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;

    private LatLng curLatLng;


    private AppBarLayout appBar;

    private LinearLayout llBottom6;
    private LinearLayout llBottom7;

    private boolean isShowPoint;

    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;


    private boolean isSelPoi;

    private int curRideMode;
    private GaodeNaviHelper gaodeNaviHelper;

    private LatLng wptMark;


    private List<Marker> markerList;

    private List<RouteLineInfo> routeLineInfoList;

    private List<WptInfo> wptInfoList;

    private double sumDistance;
    private double minAltitude, maxAltitude;
    private int sumAscent;
    private double sumDescent, avgUpSlope;


    private DisEleListEleAnalysisVo altitudeChartData;
    private long lastOpId;


    private final ActivityResultLauncher<Intent> launcherPoiSearch;

    @Override
    public void onClick(View v) {


        int id = v.getId();
        if (id == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            moveCamera(curLatLng, 16);
            homeActivity.checkLocPermissions(true);

        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();

        } else if (id == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            moveCamera(curLatLng, 16);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // In POI selection mode this button leaves it. The state follows the marker count: 0
            // gives 1, 1 gives 3, more gives 4.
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
            // isFastClick stops a quick double tap from opening the search twice.
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 0);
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
                // The chart data goes to the next screen through the shared routeViewModel. Only
                // min and max altitude travel as extras.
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
            // The first open also expands the app bar, shows the slope panel and swaps the toggle
            // icon. When the list is already marked shown, only the list views are restored.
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
        } else if (id == R.id.iv_close_wpt_detail) {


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
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        }

    }


    // Routes to the new waypoint first; calculateAgain then routes from it to the final marker.
    private void insertWpt() {
        if (wptMark == null) {
            return;
        }

        LatLng start;
        // With two or more segments, the new leg starts where the second-to-last segment ends, so
        // the last segment is the one replaced later. With fewer, it starts from the
        // second-to-last marker, which needs at least two markers.
        if (routeLineInfoList.size() >= 2) {
            List<LatLng> trkLatlngList = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
            start = trkLatlngList.get(trkLatlngList.size() - 1);
        } else {
            start = markerList.get(markerList.size() - 2).getPosition();
        }


        // The dialog stays up through both route calls. Only a failure in either call or the final
        // success hides it.
        showNoCancelLoadingDialog();


        // These lists hold the legs in route order, and index i in each one belongs to the same
        // leg.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<LatLng>> sessionTrkLatLng = new ArrayList<>();

        gaodeNaviHelper.calculateRoute(start, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLngs);

                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);


            }
        });


    }


    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        // The second leg starts from the routed end of the first leg, not from wptMark, so the two
        // polylines join.
        List<LatLng> trkLatLngList = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        LatLng start = trkLatLngList.get(trkLatLngList.size() - 1);
        LatLng end = markerList.get(markerList.size() - 1).getPosition();

        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {

                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                hideLoadingDialog();


                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLngs);

                LayoutInflater layoutInflaterMark = LayoutInflater.from(context);
                View marker = layoutInflaterMark.inflate(R.layout.view_mark_route, mapView, false);
                Marker markerAdd = addPoint(marker, wptMark, 0);


                // The waypoint marker goes just before the last marker, so the end marker stays
                // last.
                markerList.add(markerList.size() - 1, markerAdd);
                updateMark();

                // Inserting at size - 1 keeps the end waypoint as the last entry.
                addWptInfo(wptMark.latitude, wptMark.longitude, wptInfoList.size() - 1);

                // Replace the last route segment with the two new segments through the waypoint.
                int index = routeLineInfoList.size() - 1;
                // The index is taken before the delete, so the two new legs go back where the
                // removed leg stood. With 3 segments, index is 2: segment 2 is removed, and the
                // legs are added at 2 and 3, giving 4 segments.
                delDataByIndex(index);


                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                setBottomViewState(4);
                updateChart();

            }
        });
    }


    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }

        // The new leg starts from the last point of the last polyline, so at least one segment
        // must exist.
        if (routeLineInfoList.size() <= 0) {
            return;
        }

        showNoCancelLoadingDialog();

        List<LatLng> trkLatlngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();

        LatLng start = trkLatlngList.get(trkLatlngList.size() - 1);


        gaodeNaviHelper.calculateRoute(start, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {

                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                hideLoadingDialog();


                LayoutInflater layoutInflaterMark = LayoutInflater.from(context);
                View marker = layoutInflaterMark.inflate(R.layout.view_mark_route, mapView, false);
                Marker markerAdd = addPoint(marker, wptMark, 0);


                // Appended, so this marker becomes the new end of the route.
                markerList.add(markerAdd);

                updateMark();

                addWptInfo(wptMark.latitude, wptMark.longitude);
                setBottomViewState(4);
                addRouteInfo(trkLatLngs, gpsList, roadList, elevationResponseList);
                updateChart();

            }
        });


    }


    private void revokeRoute() {
        // While panel 6 or 7 is open, undo only closes it and returns to state 4. No history is
        // touched.
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }

        // lastOpId names the snapshot now shown. If no record is found, there is no earlier route
        // snapshot, so undo falls back to clearing mark points first, then removing points.
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (historyRouteOpEntity == null) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }
            return;
        }
        long opId = historyRouteOpEntity.getLastOpId();

        logMsg("opId==" + opId);
        // -1 marks the oldest snapshot, so undo falls back in the same way as a missing record.
        if (opId == -1) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }

            return;


        }

        // lastOpId steps back before the file is read, so a null read still leaves it at the
        // earlier op.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);


        RouteOpEntity entity = DbUtils.loadRouteOp(lastOpId);

        if (entity != null) {

            showNoCancelLoadingDialog();


            // The file read and JSON parse run on the IO thread. The map and views are only
            // touched in doOnUIThread.
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    hideLoadingDialog();
                    if (routeHistory != null) {
                        // Clear before addAll. Otherwise the restored waypoints, lines and markers
                        // would be added on top of the current ones.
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

                        UnitBean unitBeanDis = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBeanDis.getValue());
                        tvDistanceUnit.setText(unitBeanDis.getUnit());
                        UnitBean unitBeanAscent = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBeanAscent.getValue());
                        tvAscentUnit.setText(unitBeanAscent.getUnit());


                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        // Max and min altitude are converted to the display unit first, so the
                        // chart axis matches the shown units.
                        int[] altitudeMinMax = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));


                        // The axis runs from altitudeMinMax[1] up to five steps of
                        // altitudeMinMax[0] above it. For {20, 100} that is 100 to 200.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeMinMax[1] + 5 * altitudeMinMax[0], altitudeMinMax[1]);


                        updateWpt();


                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();

                        // Mark points are cleared before the saved ones are added, so the adapter
                        // never shows both sets.
                        cleatAllMarkPoint();
                        markPointInfoList.addAll(routeHistory.getMarkPointInfoList());
                        Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                        markPointAdapter.notifyDataSetChanged();

                        reDrawMarkPoint();


                        // After a restore, the bottom state comes from the waypoint count: 0 gives
                        // 1, 1 gives 3, more gives 4.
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


                    // A null result here makes doOnUIThread skip the restore. Only the loading
                    // dialog is hidden.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(entity.getFilePath()), RouteHistory.class));
                }
            });


        }


    }

    /**
     * Rebuilds the route segments from a saved history. The three lists are read by the same
     * index, so the road and elevation lists need at least as many entries as allGpsList.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<LatLng> latLngList = new ArrayList<>();

            List<LatLngBean> gpsList = allGpsList.get(i);
            for (LatLngBean latLngBean : gpsList) {
                // Saved points are WGS-84. AMap draws in GCJ-02, so they are converted for the
                // polyline only.
                double[] dLatLng = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                latLngList.add(new LatLng(dLatLng[0], dLatLng[1]));
            }


            // The unconverted GPS list is passed on next to the converted points, so later saves
            // keep WGS-84.
            addRouteInfo(latLngList, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));

        }
    }
}
