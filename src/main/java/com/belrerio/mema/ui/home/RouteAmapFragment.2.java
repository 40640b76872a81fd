package com.belrerio.mema.ui.home;

import android.location.Location;
import android.util.Log;
import android.view.View;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.GPSUtil;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map screen for a planned route: the markers are waypoints and each RouteLineInfo holds the
 * computed leg that joins two neighbouring markers. Dragging a marker to a new place reroutes only
 * the legs touching the old and new positions.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {
    private AMap aMap;
    private GaodeNaviHelper gaodeNaviHelper;

    private int curRideMode;
    private Double altitudeReal;
    private int first_pos;
    private int end_pos;
    private List<Marker> markerList;
    private List<RouteLineInfo> routeLineInfoList;


    /**
     * Runs on the main thread because it calls into the AMap object. Every event sets up the style
     * and listener again, and the new listener replaces the previous one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }


    private void activeLoc() {
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates every 2000 ms.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // The built-in location dot is hidden. The position is passed to updateLoc instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    // updateLoc gets the coordinates as the map reports them. The view model
                    // stores them converted to WGS-84, where element 0 is latitude and element 1
                    // is longitude.
                    updateLoc(location.getLatitude(), location.getLongitude());
                    double[] gpsPoint = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(gpsPoint[0]);
                    routeViewModel.myLon = String.valueOf(gpsPoint[1]);

                    // Saved as a boxed Double so updateAltitude can read the latest value.
                    altitudeReal = location.getAltitude();
                    updateAltitude();
                }
            }
        });
    }

    /**
     * Reroutes after a marker has moved from first_pos to end_pos. It removes the legs that no
     * longer join neighbours, then requests the replacements. The helper chosen depends on whether
     * the start or end of the route is involved. The loading dialog cannot be cancelled, so the
     * caller cannot start a second reorder while legs are missing.
     */
    private void dragSortWpt() {
        showNoCancelLoadingDialog();
        // first_pos > end_pos means the marker moved toward the start of the route. Otherwise it
        // moved toward the end.
        if (first_pos > end_pos) {
            Log.e("RouteFragment", "向上拖动");
            if (end_pos == 0) {
                // Example with 5 markers: moving marker 4 to position 0 drops leg 3 and routes one
                // new leg. It runs from marker 0 to the start of the current first leg, or to
                // marker 1 when no legs remain.
                if (first_pos == markerList.size() - 1) {
                    delDataByIndex(first_pos - 1);
                    LatLng latLng2;//拖动路段的终点
                    if (routeLineInfoList.size() == 0) {
                        latLng2 = markerList.get(1).getPosition();
                    } else {
                        latLng2 = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                    }
                    exChangeOne(markerList.get(0).getPosition(), latLng2, first_pos, end_pos);
                } else if (first_pos == 1) {
                    // Both calls pass index 0. This relies on the first removal shifting the next
                    // leg into slot 0, so the first two legs are removed.
                    delDataByIndex(0);
                    delDataByIndex(0);
                    exChangeDouble(markerList.get(0).getPosition(), markerList.get(1).getPosition(),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                } else {
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);


                    exChangeDouble(markerList.get(0).getPosition(),
                            routeLineInfoList.get(0).getPolyline().getPoints().get(0),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                }
            } else if (first_pos == markerList.size() - 1) {
                // All indices are passed in one call, so each refers to the leg layout before
                // anything is removed.
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                LatLng latLng1;//拖动路段的起点
                // When the drop position is 1, the new leg starts at the first marker because no
                // earlier leg exists to take an end point from.
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                exChangeDoubleMid(latLng1, markerList.get(end_pos).getPosition(),
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );

            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                //  移除起点、中间点和拖动点的线段
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
                LatLng latLng1;//拖动路段的起点
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                exChangeThree(latLng1, markerList.get(end_pos).getPosition(),
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );
            }
        } else {
            Log.e("RouteFragment", "向下拖动");
            // A drop on the last marker is handled separately because the last new leg has no
            // following leg to join.
            if (end_pos == markerList.size() - 1) {
                if (first_pos == 0) {
                    delDataByIndex(first_pos);
                    LatLng latLng1 = markerList.get(end_pos).getPosition();
                    LatLng latLng2;
                    if (routeLineInfoList.size() == 0) {
                        latLng2 = markerList.get(0).getPosition();
                    } else {
                        latLng2 = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                    }
                    exChangeOne(latLng2, latLng1, first_pos, end_pos);
                } else if (first_pos == 1) {
                    delDataByIndex(0);
                    delDataByIndex(0);
                    exChangeDouble(markerList.get(0).getPosition(), markerList.get(1).getPosition(),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                } else {
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);

                    RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
                    LatLng latLng1;
                    // When no leg exists at first_pos - 2, the new leg starts at the marker
                    // itself.
                    if (routeLineInfo == null) {
                        latLng1 = markerList.get(first_pos - 2).getPosition();//拖动点的前一个点
                    } else {
                        List<LatLng> latLngList = routeLineInfo.getPolyline().getPoints();
                        latLng1 = latLngList.get(latLngList.size() - 1);
                    }

                    LatLng latLng2 = markerList.get(first_pos).getPosition();//拖动路段的终点
                    exChangeDouble(latLng1, latLng2,
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                }
            } else if (first_pos == 0) {
                // Here end_pos is at least 1 and below the last index. exChangeDoubleMid relies on
                // both limits for its endIndex - 1 and endIndex + 1 lookups.
                delDataByIndex(new int[]{end_pos, first_pos});

                LatLng latLng1;//拖动路段的起点
                LatLng latLng2;//拖动路段的终点------拖动路段的终点，就是拖动路段的下一点!
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                latLng2 = markerList.get(end_pos).getPosition();

                exChangeDoubleMid(latLng1, latLng2,
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );

            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                //  移除起点、中间点和拖动点的线段
                delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});

                LatLng latLng1;//拖动路段的起点
                LatLng latLng2;//拖动路段的终点------拖动路段的终点，就是拖动路段的下一点
                // A null result falls back to the first marker as the start of the new leg.
                RouteLineInfo routeLineInfo1 = getRouteLineIndex(first_pos - 2);
                if (routeLineInfo1 == null) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfo1.getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1);
                }


                // When the marker moved by only one place, the leg ends at the marker now at
                // first_pos. Otherwise it ends where the leg at first_pos - 1 begins.
                if (end_pos - first_pos == 1) {
                    latLng2 = markerList.get(first_pos).getPosition();
                } else {
                    latLng2 = routeLineInfoList.get(first_pos - 1).getPolyline().getPoints().get(0);
                }

                exChangeThree(latLng1, latLng2,
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );
            }
        }
    }

    /**
     * 计算一段路段
     */
    private void exChangeOne(LatLng latLng1, LatLng latLng2, final int startIndex, final int endIndex) {
        // Routes one leg. On success it is stored and the chart is refreshed. On failure,
        // showExchangeFailState is called and nothing is stored.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                // An upward move only reaches here with endIndex 0, so the leg is stored as the
                // new first leg. A downward move only reaches here when the marker is dropped on
                // the last position, so the leg is added through the overload without an index.
                if (startIndex > endIndex) {
                    addRouteInfo(latLngs, gpsList, roadList, elevationResponseList, endIndex);//替换起点
                    updateChart();
                } else {
                    addRouteInfo(latLngs, gpsList, roadList, elevationResponseList);

                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });
    }

    /**
     * 计算两段路段
     */
    private void exChangeDouble(LatLng latLng1, LatLng latLng2, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng, final int startIndex, final int endIndex) {
        // Routes two legs one after the other by calling itself again. The four session lists
        // start empty for each drag and carry the first result into the second call. Both legs are
        // stored only when the second one succeeds, so a failure on either leg stores nothing.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                // The four lists are always appended together. Their sizes stay equal, and index 0
                // always belongs to the first leg.
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngs);
                // The first leg has arrived, so the second one is requested now. Its end points
                // depend on whether the drop was at the start or the end of the route.
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            LatLng latLngNew1 = latLngs.get(latLngs.size() - 1);
                            LatLng latLngNew2;
                            if (routeLineInfoList.size() > 0) {
                                latLngNew2 = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                            } else {
                                latLngNew2 = markerList.get(startIndex + 1).getPosition();
                            }
                            exChangeDouble(latLngNew1, latLngNew2,
                                    sessionElevationResponseList,
                                    sessionRoadList,
                                    sessionGpsList,
                                    sessionTrkLatLng,
                                    startIndex,
                                    endIndex
                            );
                        } else {
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            // Without the leg before the dragged marker, the second leg has no
                            // start point, so the whole change is reported as failed.
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                            } else {
                                List<LatLng> latLngList = routeLineInfo.getPolyline().getPoints();
                                LatLng latLng1 = latLngList.get(latLngList.size() - 1);

                                RouteLineInfo routeLineInfo2 = getRouteLineIndex(startIndex + 1);
                                LatLng latLng2;
                                if (routeLineInfo2 == null) {
                                    latLng2 = markerList.get(startIndex + 1).getPosition();
                                } else {
                                    latLng2 = routeLineInfo2.getPolyline().getPoints().get(0);
                                }

                                exChangeDouble(latLng1, latLng2, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                            }
                        }
                    } else if (endIndex == markerList.size() - 1) {
                        LatLng latLngNew1;
                        // If the dragged marker is second to last, or no legs remain, the second
                        // leg starts where the first leg just ended. Otherwise it starts at the
                        // end of the current last leg.
                        if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2) {
                            latLngNew1 = latLngs.get(latLngs.size() - 1);
                        } else {
                            List<LatLng> latLngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();
                            latLngNew1 = latLngList.get(latLngList.size() - 1);
                        }

                        LatLng latLngNew2 = markerList.get(endIndex).getPosition();

                        exChangeDouble(latLngNew1, latLngNew2,
                                sessionElevationResponseList,
                                sessionRoadList,
                                sessionGpsList,
                                sessionTrkLatLng,
                                startIndex,
                                endIndex
                        );
                    }
                } else {
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            // The storage positions depend on startIndex. With startIndex 1 the
                            // two legs become legs 0 and 1. Otherwise the second leg goes to
                            // startIndex.
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), 1);
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), startIndex);
                        }
                    } else if (endIndex == markerList.size() - 1) {
                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1));
                        } else {
                            // Example: startIndex 3 with the drop at the end stores the first leg
                            // at 2, and the second leg is added through the overload without an
                            // index.
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), startIndex - 1);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1));
                        }
                    }
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });
    }

    /**
     * 插入两段路段
     */
    private void exChangeDoubleMid(LatLng latLng1, LatLng latLng2, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                   List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng, final int startIndex, final int endIndex) {
        // Inserts two legs around the marker now at endIndex: one that ends at it and one that
        // leaves it. Both are stored only after both succeed. Callers always pass an endIndex from
        // 1 to markers - 2.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngs);
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    // The second leg starts where the first one ends, so the route has no gap at
                    // the marker.
                    LatLng latLngNew1 = latLngs.get(latLngs.size() - 1);
                    LatLng latLngNew2;
                    // When no legs remain, or when endIndex is second to last, no leg follows the
                    // marker, so the second leg ends at the next marker.
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                        latLngNew2 = markerList.get(endIndex + 1).getPosition();
                    } else {
                        latLngNew2 = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                    }
                    exChangeDoubleMid(latLngNew1, latLngNew2,
                            sessionElevationResponseList,
                            sessionRoadList,
                            sessionGpsList,
                            sessionTrkLatLng,
                            startIndex,
                            endIndex
                    );

                } else {
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    // Example: endIndex 2 stores the legs at positions 1 and 2, on either side of
                    // marker 2.
                    addRouteInfo(sessionTrkLatLng.get(0),
                            sessionGpsList.get(0),
                            sessionRoadList.get(0),
                            sessionElevationResponseList.get(0),
                            endIndex - 1);

                    addRouteInfo(sessionTrkLatLng.get(1),
                            sessionGpsList.get(1),
                            sessionRoadList.get(1),
                            sessionElevationResponseList.get(1),
                            endIndex);
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });
    }



}
