package com.belrerio.mema.ui.home;
import android.graphics.drawable.Drawable;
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

public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {



    private TextureMapView mapView;

    private AMap aMap;

    private LatLng curLatLng;

    private GaodeNaviHelper gaodeNaviHelper;


    private List<RouteLineInfo> routeLineInfoList;
    private List<MarkPointInfo> markPointInfoList;
    private List<WptInfo> wptInfoList;


    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private TextView tvAddress;

    private LinearLayout viewEditWpt;
    private ImageView ivCloseWptDetail;


    private int curRideMode;

    private LatLng wptMark;
    private boolean isSelPoi;
    private boolean isStartPlan;

    private LatLng fixMarker;

    private LatLng clickMarkLatlng;
    private Marker setPointMark;

    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;


    private int curMapStyle;
    private View ivAddRoute;
    private View ivRouteList;



    private DisEleListEleAnalysisVo altitudeChartData;
    private List<Marker> markerList;

    private int end_pos;

    private double sumDistance;
    private double avgUpSlope;
    private int sumAscent;
    private double sumDescent;
    private double minAltitude;
    private double maxAltitude;
    private long lastOpId;

    /**
     * Routes three legs one after another through gaodeNaviHelper, each started from the previous
     * leg's callback, and commits them only after all three succeed. The three-leg sequence is
     * taken as fixed here, so a different number of legs needs new size checks.
     */
    private void exChangeThree(LatLng start, LatLng endLatLng, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList,List<List<LatLng>> sessionTrkLatLng, int startIndex, int endIndex) {
        gaodeNaviHelper.calculateRoute(start, endLatLng, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> allCoordsList, List<ElevationResponse> elevationResponseList) {
                // Every success appends to all four session lists before the size check, so their
                // sizes always match and count the legs finished so far.
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(allCoordsList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLng);
                // A size of 1 or 2 starts the next leg. Any other size means the third leg is done
                // and everything is committed.
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    // The two index orders take the next leg's endpoints from different
                    // neighbouring polylines and markers, so both branches must be kept in step
                    // with how routeLineInfoList is indexed.
                    if (startIndex > endIndex) {
                        LatLng start = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatlng;
                        // If there are no lines yet, or endIndex is the second-to-last marker, or
                        // the indices are adjacent, there is no polyline to join. The leg then
                        // ends at the marker after endIndex.
                        if (routeLineInfoList.size() == 0 || endIndex == (markerList.size() - 2) || (startIndex - endIndex) == 1) {
                            endLatlng = markerList.get(endIndex + 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng start;
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            start = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            // This reads the last point of the polyline at endIndex - 3, so
                            // endIndex must be at least 3 here.
                            List<LatLng> latLngList = routeLineInfoList.get(endIndex - 3).getPolyline().getPoints();
                            start = latLngList.get(latLngList.size() - 1);
                        }
                        LatLng endLatlng = markerList.get(end_pos).getPosition();
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    }

                } else if (sessionTrkLatLng.size() == 2) {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);

                    if (startIndex > endIndex) {
                        LatLng start;
                        if ((startIndex - endIndex) == 1) {
                            start = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> latLngList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            start = latLngList.get(latLngList.size() - 1);
                        }
                        LatLng endLatlng;
                        if (startIndex == (markerList.size() - 2)) {
                            endLatlng = markerList.get(markerList.size() - 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }

                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng start = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatlng;
                        if (endIndex == (markerList.size() - 2)) {
                            endLatlng = markerList.get(endIndex + 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex-2).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);

                    }
                } else {
                    Log.e("RouteFragment","exChangeDouble 3 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 3 endIndex=="+endIndex);

                    // Legs are added in request order. Each goes to the slot given by the indices,
                    // for example startIndex 5 and endIndex 2 fill slots 1, 2 and 5. Nothing is
                    // drawn or charted until all three legs are in.
                    if (startIndex > endIndex) {
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), endIndex);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2), sessionElevationResponseList.get(2), startIndex);
                    } else {
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2), sessionElevationResponseList.get(2), endIndex);
                    }
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                // One failed leg drops the whole chain and any partial session lists, and restores
                // the last saved state.
                showExchangeFailState();

            }
        });
    }

    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        // The restore is built from the record of the last operation. Without that record, only
        // the dialog is closed and the toast is shown.
        RouteOpEntity  routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity != null){
            doTask(new Task<RouteHistory>() {

                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (routeHistory != null) {
                        // Lines and waypoints are cleared first so that addAll below does not add
                        // the saved waypoints on top of the current ones.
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


                        UnitBean str = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(str.getValue());
                        tvDistanceUnit.setText(str.getUnit());
                        UnitBean altitude = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitude.getValue());
                        tvAscentUnit.setText(altitude.getUnit());
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");


                        // This parses the unit-converted altitude strings, so a non-numeric value
                        // throws NumberFormatException. The last two arguments come from the
                        // result: for {20, 100} the call gets 20 * 5 + 100 = 200 and 100.
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[0] * 5 + altitudeDifference[1], altitudeDifference[1]);

                        updateWpt();
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();
                    }
                }

                @Override
                public void doOnIOThread() {
                    // Reading the file and parsing the JSON run off the UI thread. A null result
                    // is ignored by the check in doOnUIThread.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }
            });
        }
    }
    private void initMap() {
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(context);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // llBottom7 is tested first, so it wins if both panels are visible. While the
                // camera moves, the target is tracked but no address is looked up.
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    fixMarker = cameraPosition.target;
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    if (clickMarkLatlng != null) {
                        // The coordinates are compared exactly as doubles. The detail close button
                        // shows only when the camera stops exactly on the clicked marker.
                        if (cameraPosition.target.latitude == clickMarkLatlng.latitude && cameraPosition.target.longitude == clickMarkLatlng.longitude) {
                            viewEditWpt.setVisibility(View.GONE);
                            ivCloseWptDetail.setVisibility(View.VISIBLE);
                        } else {
                            viewEditWpt.setVisibility(View.VISIBLE);
                            ivCloseWptDetail.setVisibility(View.INVISIBLE);
                        }
                    }
                    fixMarker = cameraPosition.target;
                    // The address is looked up once per camera stop, not on every frame of the
                    // move.
                    getAddress(cameraPosition.target);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                    getAddress(cameraPosition.target);
                }
            }
        });
        aMap.setOnMapClickListener(latlng -> {
            Log.e("RouteFragment", "onMapClick");
            clickMap(latlng);
        });
        aMap.setOnMarkerClickListener(marker -> {
            Log.e("RouteFragment", "setOnMarkerClickListener");

            if (marker.getObject() != null) {
                String objString = marker.getObject().toString();
                if (!TextUtils.isEmpty(objString)) {
                    if (objString.startsWith("point")) {
                        // A tag of the form "point_<id>" is matched by id, not position. A missing
                        // or non-numeric suffix throws.
                        int id = Integer.parseInt(objString.split("_")[1]);
                        int pos = -1;
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            if (markPointInfoList.get(i).getId() == id) {
                                pos = i;
                                break;
                            }
                        }
                        // An id with no matching point is ignored, but the click is still
                        // consumed.
                        if (pos != -1){
                            showEditMarkPoiDialog(pos);
                        }
                        return true;
                    } else if (objString.startsWith("wpt")) {
                        // A tag of the form "wpt_<pos>" already holds the list position.
                        int pos = Integer.parseInt(objString.split("_")[1]);
                        showWptDetail(pos);
                        return true;
                    }
                }
            }


            // Markers with no recognised tag act like a map tap at their own position.
            clickMap(marker.getPosition());

            return true;
        });
        aMap.setOnMapLongClickListener(latlng -> {
            Log.e("RouteFragment", "onMapLongClick");
            clickMap(latlng);
        });

        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        // Style 0 is normal and 1 is night. Any other stored value falls back to satellite.
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        Log.e("RouteFragment", "isVisible==" + isVisible);
        // While planning, visibility changes neither recentre the camera nor detach the helper's
        // listener.
        if (isStartPlan){
            return;
        }
        if (isVisible) {
            // The camera recentres on the current location at zoom 16 each time the fragment
            // becomes visible.
            moveCamera(curLatLng, 16);
            gaodeNaviHelper.addListener();
        } else {
            gaodeNaviHelper.removeListener();


        }
    }

    public void clickMap(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                // No more than 100 markers can be placed. Further taps are ignored.
                if (markerList.size() == 100) return;
                if (llBottom5.getVisibility() == View.VISIBLE) {
                    setBottomViewState(5);
                    wptMark = latLng;
                    // The address is cleared until the camera stops at the new point and
                    // getAddress fills it in.
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = latLng;
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom7.getVisibility() == View.VISIBLE) {
                    // Only the camera moves here. fixMarker follows from the camera listener.
                    moveCameraWithAnim(latLng);
                } else {
                    addMark(latLng);
                }
            }
        } else {
            if (isSelPoi) {
                llBottom6.setVisibility(View.GONE);
                ivAddRoute.setVisibility(View.VISIBLE);
                ivRouteList.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(latLng);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                // The previous set-point marker is removed first, so only one is on the map at a
                // time.
                removePoint(setPointMark);
                setPointMark = addLocPoint(view, latLng, 3);
                setPointMark.setToTop();
                showSetPointDialog(latLng);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // TextureMapView has to receive the host lifecycle calls to keep rendering and to save its
        // state.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }
}
