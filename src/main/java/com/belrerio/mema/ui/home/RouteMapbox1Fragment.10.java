package com.belrerio.mema.ui.home;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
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
import java.util.List;

/**
 * Holds the route being edited: markers, the lines drawn between them, waypoints, and the summary
 * figures shown above the altitude chart.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private DisEleListEleAnalysisVo altitudeChartData;
    private double minAltitude;
    private double maxAltitude;
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    private double avgUpSlope;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private List<PointAnnotation> markerList;
    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;
    private MapboxNaviHelper mapboxNaviHelper;
    private int curRideMode;
    /**
     * Key of the saved RouteOpEntity that showExchangeFailState reloads when routing fails.
     */
    private long lastOpId;
    /**
     * Marker index used as the end of the second request when exChangeThree runs with startIndex
     * below endIndex.
     */
    private int end_pos;

    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        // Without a saved op, only the toast is shown, and the lines and markers stay as they are.
        if (routeOpEntity != null) {
            // restore the last saved route state
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (routeHistory != null) {
                        // This call must leave wptInfoList empty, because addAll below appends and
                        // would otherwise double the waypoints.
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
                        Log.e("RouteFragment","allGpsList=="+allGpsList.size());
                        Log.e("RouteFragment","allRoadList=="+allRoadList.size());
                        Log.e("RouteFragment","allElevationResponseList=="+allElevationResponseList.size());
                        Log.e("RouteFragment","wptInfoList=="+wptInfoList.size());
                        Log.e("RouteFragment","sumDistance=="+sumDistance);
//            distance   km,ft,mi
                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());
                        UnitBean altitudeBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitudeBean.getValue());
                        tvAscentUnit.setText(altitudeBean.getUnit());
                        // The descent views show the average up slope as a percentage here.
                        // sumDescent is restored but not shown.
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        // Max and min go through the display unit and back to float, so the chart
                        // range uses the same unit as the labels. getValue() must return a plain
                        // decimal string, or parseFloat throws NumberFormatException.
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // The fourth argument is element 1 plus five times element 0, and the
                        // fifth is element 1. For example, {20, 100} gives 200 and 100.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                                altitudeDifference[1] + altitudeDifference[0] * 4 + altitudeDifference[0], altitudeDifference[1]);

                        updateWpt();
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();
                    }

                }

                @Override
                public void doOnIOThread() {
                    // The file read and JSON parse stay on the IO thread. A null result is skipped
                    // in doOnUIThread.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }
            });

        }
    }

    private void exChangeOne(Point startPoint, Point endPoint, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // A failed request restores the last saved route state instead of leaving a gap.
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {
                // When the move goes toward a lower index, endIndex is passed as the position.
                // Otherwise the segment goes through the form without a position.
                if (startIndex > endIndex) {
                    addRouteInfo(route_trkpt, gpsArrayList, roadNameList, allElevationResponseList, endIndex);
                    updateChart();
                } else {
                    addRouteInfo(route_trkpt, gpsArrayList, roadNameList, allElevationResponseList);
                    updateChart();
                }
            }
        });
    }

    // Calculates two segments one after the other and adds them once both are done.
    private void exChangeDouble(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // A failure at either stage drops what the session lists already hold and falls
                // back to the saved route.
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                // The four session lists grow in step, so one index in each always refers to the
                // same calculated segment. Callers must pass them empty, because their size tells
                // which request has just finished.
                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                // The requests run one after another, never in parallel, so index 0 always holds
                // the first result and index 1 the second.
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    // Only an endIndex of 0 or the last marker index starts a second request. For
                    // any other endIndex, the first result stays in the session lists and nothing
                    // is added.
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            Point nextRouteStartPoint;
                            if (routeLineInfoList.size() > 0) {
                                // With no lines drawn yet, the marker after startIndex serves as
                                // the target of the second request.
                                nextRouteStartPoint = routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                            } else {
                                nextRouteStartPoint = markerList.get(startIndex + 1).getPoint();
                            }
                            exChangeDouble(route_trkpt.get(route_trkpt.size() - 1), nextRouteStartPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                        }else {
                            // If no line is found two positions back, the saved route is restored
                            // and the second request is never made.
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                                return;
                            }
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            Point nextRouteStartPoint;
                            RouteLineInfo nextRouteLineInfo= getRouteLineIndex(startIndex + 1);
                            if (nextRouteLineInfo == null) {
                                nextRouteStartPoint = markerList.get(startIndex + 1).getPoint();
                            } else {
                                nextRouteStartPoint = nextRouteLineInfo.getPolylineAnnotation().getPoints().get(0);
                            }

                            exChangeDouble(routeList.get(routeList.size() - 1), nextRouteStartPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                        }
                        return;
                    }
                    if (endIndex == markerList.size() - 1) {
                        Point nextRouteEndPoint;
                        Point nextRouteStartPoint;
                        // The second request starts where the last drawn line ends. When nothing
                        // is drawn, or startIndex is the second-to-last marker, it starts at the
                        // end of the new segment instead.
                        if (routeLineInfoList.size() != 0 && startIndex != markerList.size() - 2) {
                            List<Point> routeList1 = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList1.get(routeList1.size() - 1);
                        } else {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        }
                        nextRouteEndPoint = markerList.get(endIndex).getPoint();
                        exChangeDouble(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }
                } else {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            // Positions 0 and then 1 are passed in the order the results arrived,
                            // so segment 0 is added before segment 1.
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), 1);
                        } else {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), startIndex);
                        }

                    } else if (endIndex == markerList.size() - 1) {
                        //保留上一段，拆分为两段
                        if (startIndex == 1) {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1));
                        } else {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), startIndex - 1);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1));
                        }

                    }
                    // This runs after the second result even when neither endIndex branch matched
                    // and nothing was added.
                    updateChart();
                }
            }
        });
    }
    /**
     * Two requests are chained through this callback. The first runs from startPoint to endPoint,
     * the second from the end of that result onward, and both are added only after the second
     * succeeds.
     */
    private void exChangeDoubleMid(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                    Point nextRouteEndPoint;
                    // When nothing is drawn, or endIndex is the second-to-last marker, the marker
                    // after endIndex is the target. Otherwise the start of line endIndex - 1 is
                    // the target.
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {

                        nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                    } else {
                        // With lines present, this reads index endIndex - 1, so endIndex must be
                        // at least 1 here.
                        RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                        List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                        nextRouteEndPoint = routeList.get(0);
                    }

                    exChangeDoubleMid(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);

                } else {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    // For example, endIndex 3 passes positions 2 and 3 for the two new segments.
                    addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), endIndex - 1);
                    addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex);
                    updateChart();
                }
            }
        });
    }

    // Calculates three segments one after the other and adds them once all are done.
    private void exChangeThree(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                // Three requests are chained through this callback. The session size (1, then 2,
                // then 3) picks the next point pair and, at 3, adds all segments.
                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    // An endIndex below startIndex and one above it take their points from
                    // different places. Both branches still make exactly three requests.
                    if (startIndex > endIndex) {
                        Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        Point nextRouteEndPoint;
                        // Adjacent indices, no drawn lines, or an endIndex at the second-to-last
                        // marker all send the second request to the marker after endIndex.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || (startIndex - endIndex) == 1) {
                            nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteEndPoint = routeList.get(0);
                        }

                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    } else {
                        Point nextRouteStartPoint;
                        Point nextRouteEndPoint;
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 3);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList.get(routeList.size() - 1);
                        }
                        // end_pos is a field that is read on the first success, so it must be set
                        // before the chain starts.
                        nextRouteEndPoint = markerList.get(end_pos).getPoint();
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }

                } else if (segmentTrkLatLngListSession.size() == 2) {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    if (startIndex > endIndex) {
                        Point nextRouteStartPoint;
                        if ((startIndex - endIndex) == 1) {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList.get(routeList.size() - 1);
                        }
                        Point nextRouteEndPoint;
                        // When startIndex is the second-to-last marker, the third request ends at
                        // the last marker.
                        if (startIndex == markerList.size() - 2) {
                            nextRouteEndPoint = markerList.get(markerList.size() - 1).getPoint();
                        } else {
                            nextRouteEndPoint = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints().get(0);
                        }
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    } else {
                        Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        Point nextRouteEndPoint;
                        if (endIndex == markerList.size() - 2) {
                            nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                        } else {
                            nextRouteEndPoint = routeLineInfoList.get(endIndex - 2).getPolylineAnnotation().getPoints().get(0);
                        }
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }

                } else {
                    Log.e("RouteFragment","exChangeDouble 3 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 3 endIndex=="+endIndex);
                    if (startIndex > endIndex) {
                        // For example, startIndex 5 and endIndex 2 pass positions 1, 2 and 5.
                        addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), endIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex);
                        addRouteInfo(segmentTrkLatLngListSession.get(2), allGpsListSession.get(2), allRoadListSession.get(2), allElevationResponseListSession.get(2), startIndex);

                    } else {
                        // For example, startIndex 2 and endIndex 5 pass positions 1, 4 and 5.
                        addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), startIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(2), allGpsListSession.get(2), allRoadListSession.get(2), allElevationResponseListSession.get(2), endIndex);
                    }
                    updateChart();
                }
            }
        });
    }
}
