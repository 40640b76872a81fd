package com.belrerio.mema.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrerio.mema.R;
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
import com.belrerio.mema.gaode.MapInfoWinAdapter;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import java.util.List;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {

    private TextureMapView mapView;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private TextView tvAddress;
    private ImageView ivCloseWptDetail;
    private LinearLayout viewEditWpt;
    private LinearLayout llBottom7;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private List<Marker> markerList;
    private List<MarkPointInfo> markPointInfoList;
    private Marker setPointMark;
    private List<WptInfo> wptInfoList;
    private LatLng wptMark;
    private LatLng fixMarker;

    private GaodeNaviHelper gaodeNaviHelper;
    private AMap aMap;
    private List<RouteLineInfo> routeLineInfoList;
    private boolean isStartPlan;

    private boolean isSelPoi;

    private int curMapStyle;
    private LatLng clickMarkLatlng;
    private long lastOpId;

    private double sumDistance;
    private double avgUpSlope;
    private int sumAscent;
    private double sumDescent;
    private double minAltitude;
    private double maxAltitude;
    private DisEleListEleAnalysisVo altitudeChartData;
    private int curRideMode;
    private int end_pos;

    /**
     * Fetches three route legs one after another and collects each leg's track, GPS points, road
     * names and elevations into the four shared lists. Each request is issued from the previous
     * leg's callback. The lists must be empty on the first call, because the number of legs
     * already stored decides which leg is requested next.
     */
    private void exChangeThree(LatLng startLatLng, LatLng endLatLng, List<List<ElevationResponse>> allElevationResponseList, List<List<String>> allRoadList, List<List<LatLngBean>> allGpsList, List<List<LatLng>> allTrkLatLng, int startIndex, int endIndex) {
        gaodeNaviHelper.calculateRoute(startLatLng, endLatLng, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // A failure on any leg ends the chain. Legs already collected are never added, and
                // the view is rolled back to the last saved operation.
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                allElevationResponseList.add(elevationResponseList);
                allRoadList.add(roadList);
                allGpsList.add(gpsList);
                allTrkLatLng.add(trkLatLng);
                // The first leg is stored, so this picks the ends of the second leg. The two
                // directions need different neighbouring lines.
                if (allTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    if (startIndex > endIndex) {
                        LatLng startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng latLng2;
                        // The second leg ends at marker endIndex + 1 when there are no lines yet,
                        // when endIndex is the second-to-last marker, or when the indices are
                        // adjacent. Otherwise it ends where line endIndex - 1 begins.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || startIndex - (endIndex) == 1) {
                            latLng2 = markerList.get(endIndex + 1).getPosition();
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            latLng2 = curTrkList.get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng startLatLng2;
                        // The second leg starts where the first ended when there are no lines or
                        // the indices are adjacent. Otherwise it starts at the end of line
                        // endIndex - 3. It always ends at marker end_pos.
                        if (routeLineInfoList.size() == 0 || endIndex - (startIndex) == 1) {
                            startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 3).getPolyline().getPoints();
                            startLatLng2 = curTrkList.get(curTrkList.size() - 1);
                        }
                        LatLng latLng2 = markerList.get(end_pos).getPosition();
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    }
                } else if (allTrkLatLng.size() == 2) {
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);
                    if (startIndex > endIndex) {
                        LatLng startLatLng2;
                        if (startIndex - endIndex == 1) {
                            startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            startLatLng2 = curTrkList.get(curTrkList.size() - 1);
                        }
                        LatLng latLng2;
                        // The third leg ends at the last marker when startIndex is second to last.
                        // Otherwise it ends where line endIndex - 1 begins.
                        if (startIndex == markerList.size() - 2) {
                            latLng2 = markerList.get(markerList.size() - 1).getPosition();
                        } else {
                            latLng2 = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);

                        LatLng latLng2;
                        if (endIndex == markerList.size() - 2) {
                            latLng2 = markerList.get(endIndex + 1).getPosition();
                        } else {
                            latLng2 = routeLineInfoList.get(endIndex - 2).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    }
                } else {
                    Log.e("EditRoute", "exChangeDouble 3 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 3 endIndex==" + endIndex);
                    // Once the third leg is stored, all three are added in request order. With
                    // startIndex 5 and endIndex 2 they go to positions 1, 2 and 5; with startIndex
                    // 2 and endIndex 5 they go to 1, 4 and 5.
                    if (startIndex > endIndex) {
                        addRouteInfo(allTrkLatLng.get(0), allGpsList.get(0), allRoadList.get(0), allElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(allTrkLatLng.get(1), allGpsList.get(1), allRoadList.get(1), allElevationResponseList.get(1), endIndex);
                        addRouteInfo(allTrkLatLng.get(2), allGpsList.get(2), allRoadList.get(2), allElevationResponseList.get(2), startIndex);
                    } else {
                        addRouteInfo(allTrkLatLng.get(0), allGpsList.get(0), allRoadList.get(0), allElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(allTrkLatLng.get(1), allGpsList.get(1), allRoadList.get(1), allElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(allTrkLatLng.get(2), allGpsList.get(2), allRoadList.get(2), allElevationResponseList.get(2), endIndex);
                    }
                    // The chart is refreshed only after all three legs are added, never for a
                    // partial result.
                    updateChart();
                }
            }
        });
    }

    /**
     * Hides the loading dialog, reports the failure and restores the route from the file of
     * operation lastOpId. If that operation is not found, only the toast is shown.
     */
    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (null != routeOpEntity) {
            doTask(new Task<RouteHistory>() {

                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (null != routeHistory) {
                        // The current lines and waypoints are cleared first, so the restored ones
                        // are not added on top of them.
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

                        Log.e("EditRoute", "allGpsList==" + allGpsList.size());
                        Log.e("EditRoute", "allRoadList==" + allRoadList.size());
                        Log.e("EditRoute", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                        Log.e("EditRoute", "sumDistance==" + sumDistance);

                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());

                        UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBean1.getValue());
                        tvAscentUnit.setText(unitBean1.getUnit());

                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        // Altitudes are converted to the user's unit before the axis range is
                        // computed.
                        int[] verticalMaxAndMinValue = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // The axis spans five steps of verticalMaxAndMinValue[0] above
                        // verticalMaxAndMinValue[1]. For example, {20, 100} gives 100 to 200.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), verticalMaxAndMinValue[0] * 5 + verticalMaxAndMinValue[1], verticalMaxAndMinValue[1]);
                        updateWpt();
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();
                    }
                }

                @Override
                public void doOnIOThread() {
                    // The saved file is read and parsed on the IO thread. doOnUIThread then
                    // applies the result and does nothing if it is null.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }
            });
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(context);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        uiSettings.setLogoBottomMargin(dipToPx(52f));

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // While the camera moves, its target is tracked as fixMarker when panel 7 is
                // shown, otherwise as wptMark when panel 6 is shown. Panel 7 wins if both are
                // visible.
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    fixMarker = cameraPosition.target;
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    // The doubles are compared exactly, so any pan away from the clicked marker
                    // shows the edit view and hides the close button.
                    if (clickMarkLatlng != null) {
                        if (cameraPosition.target.latitude == clickMarkLatlng.latitude && cameraPosition.target.longitude == clickMarkLatlng.longitude) {
                            viewEditWpt.setVisibility(View.GONE);
                            ivCloseWptDetail.setVisibility(View.VISIBLE);
                        } else {
                            viewEditWpt.setVisibility(View.VISIBLE);
                            ivCloseWptDetail.setVisibility(View.INVISIBLE);
                        }
                    }

                    fixMarker = cameraPosition.target;
                    // The address is looked up only once the camera stops, once per gesture.
                    getAddress(cameraPosition.target);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                    getAddress(cameraPosition.target);
                }
            }
        });

        aMap.setOnMapClickListener(latLng -> {
            Log.e("EditRoute", "onMapClick");
            clickMap(latLng);
        });

        aMap.setOnMarkerClickListener(marker -> {
            Log.e("EditRoute", "setOnMarkerClickListener");
            // Marker tags are "point_<id>", matched against markPointInfoList by id, or
            // "wpt_<index>", used directly as an index. The text after the first underscore must
            // parse as an int, or parseInt throws.
            if (marker.getObject() != null) {
                String pointType = marker.getObject().toString();
                if (!TextUtils.isEmpty(pointType)) {
                    if (pointType.startsWith("point")) {
                        int markPointId = Integer.parseInt(pointType.split("_")[1]);
                        int markPointIndex = -1;

                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            MarkPointInfo markPointInfo = markPointInfoList.get(i);
                            if (markPointInfo.getId() == markPointId) {
                                markPointIndex = i;
                                break;
                            }
                        }
                        if (markPointIndex != -1) {
                            showEditMarkPoiDialog(markPointIndex);
                        }
                        // Returning true consumes the click. A point id that is not in the list is
                        // ignored silently.
                        return true;
                    } else if (pointType.startsWith("wpt")) {
                        int wptIndex = Integer.parseInt(pointType.split("_")[1]);
                        showWptDetail(wptIndex);
                        return true;
                    }
                }
            }
            // Untagged markers act like a map click at their position.
            clickMap(marker.getPosition());
            return true;
        });
        // A long press behaves the same as a tap.
        aMap.setOnMapLongClickListener(latLng -> {
            Log.e("EditRoute", "onMapLongClick");
            clickMap(latLng);
        });

        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        // 0 means normal, 1 means night, and any other value means satellite.
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }


    /**
     * Routes a tap by mode. While planning, it adds a marker or moves the camera for the open
     * panel; otherwise it places the start point. With isSelPoi set, either mode opens the
     * add-point dialog instead.
     */
    public void clickMap(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                // At 100 markers, further planning taps are ignored whichever panel is open.
                if (markerList.size() == 100) return;
                if (llBottom5.getVisibility() == View.VISIBLE) {
                    setBottomViewState(5);
                    wptMark = latLng;
                    // The address is cleared here and refilled by onCameraChangeFinish once the
                    // animated move ends.
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = latLng;
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom7.getVisibility() == View.VISIBLE) {
                    moveCameraWithAnim(latLng);
                } else {
                    // A route marker is added only when none of panels 5, 6 and 7 is visible.
                    addMark(latLng);
                }
            }
        } else {
            if (isSelPoi) {
                llBottom6.setVisibility(View.GONE);
                showAddMarkPoiDialog(latLng);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                // The previous start marker is removed so only one exists. Z-index 3 and setToTop
                // keep it above other markers.
                removePoint(setPointMark);
                setPointMark = addLocPoint(v, latLng, 3.0f);
                setPointMark.setToTop();
                showSetPointDialog(latLng);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must receive the fragment's lifecycle calls to resume, pause and save its
        // state.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }
}
