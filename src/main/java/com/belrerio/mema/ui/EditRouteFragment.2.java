package com.belrerio.mema.ui;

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

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {
    private AMap aMap;
    /**
     * 地图标注集合
     */
    private List<Marker> markerList;
    private List<RouteLineInfo> routeLineInfoList;

    private GaodeNaviHelper gaodeNaviHelper;

    private int curRideMode;
    private int first_pos;
    private int end_pos;

    /**
     * Runs on the main thread because the handler calls into the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * Each event runs this setup again and sets the change listener again.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Position updates come every 2000 ms.
        myLocationStyle.interval(2000L);
        myLocationStyle.myLocationType(6);
        // Positioning stays on, but the location dot is not drawn.
        myLocationStyle.showMyLocation(false);
        // 设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Null locations are skipped, so the view model keeps its last coordinates.
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    // The map reports GCJ-02 coordinates. The view model gets WGS-84 values as
                    // strings, while updateLoc receives the unconverted pair.
                    double[] latLon = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(latLon[0]);
                    routeViewModel.myLon = String.valueOf(latLon[1]);
                    updateAltitude(location.getAltitude());
                }
            }
        });
    }

    /**
     * Reorders the waypoints after a drag from first_pos to end_pos in markerList. First_pos
     * greater than end_pos is an upward drag. The old segments touching the moved point are
     * deleted, and the new legs are routed and added back when the routing callbacks finish. The
     * loading dialog is shown before any of this starts.
     */
    private void dragSortWpt() {
        showNoCancelLoadingDialog();
        if (first_pos > end_pos) {
            Log.e("EditRoute", "向上拖动");
            //上拖
            if (end_pos == 0) {
                // The last point was moved to the front. One segment is removed, and one leg is
                // routed from marker 0 to the start of the first remaining segment, or to marker 1
                // when no segments are left.
                if (first_pos == markerList.size() - 1) {
                    //拖首独头
                    delDataByIndex(first_pos - 1);
                    LatLng start = markerList.get(0).getPosition();
                    LatLng end;
                    if (routeLineInfoList.size() == 0) {
                        end = markerList.get(1).getPosition();
                    } else {
                        end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                    }
                    exChangeOne(start, end, first_pos, end_pos);
                    return;
                }

                if (first_pos == 1) {
                    //拖尾双头 del(0,1)
                    delDataByIndex(0);
                    delDataByIndex(0);
                } else {
                    //拖普通中点双头
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);
                }
                LatLng start = markerList.get(0).getPosition();
                LatLng end;
                if (first_pos == 1) {
                    end = markerList.get(1).getPosition();
                } else {
                    end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                }
                exChangeDouble(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);
                return;
            }

            if (first_pos == markerList.size() - 1) {
                //拖拽尾点
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                LatLng start;
                // When end_pos is 1, nothing comes before the new position except marker 0.
                // Otherwise the leg starts at the last point of segment end_pos - 2.
                if (end_pos - 1 == 0) {
                    start = markerList.get(0).getPosition();
                } else {
                    start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
                }
                LatLng end = markerList.get(end_pos).getPosition();
                exChangeDoubleMid(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);

                return;
            }


            Log.e("EditRoute", "中间点拖拽排序");
            //拖拽中间点
            delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
            LatLng start;
            if (end_pos - 1 == 0) {
                start = markerList.get(0).getPosition();
            } else {
                start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
            }
            LatLng end = markerList.get(end_pos).getPosition();
            exChangeThree(start, end, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);

        } else {
            Log.e("EditRoute", "向下拖动");
            //下拖
            if (end_pos == markerList.size() - 1) {
                // The first point was moved to the end. One leg is routed from the end of the last
                // remaining segment, or from marker 0 when there is none, to the moved marker.
                if (first_pos == 0) {
                    //拖首独头
                    delDataByIndex(first_pos);
                    LatLng end = markerList.get(end_pos).getPosition();
                    LatLng start;
                    if (routeLineInfoList.size() == 0) {
                        start = markerList.get(0).getPosition();
                    } else {
                        start = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                    }

                    exChangeOne(start, end, first_pos, end_pos);
                    return;
                }

                if (first_pos == 1) {
                    //拖尾双头 del(0,1)
                    delDataByIndex(0);
                    delDataByIndex(0);
                } else {
                    //拖普通中点双头
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);
                }
                LatLng start;
                LatLng end;
                if (first_pos == 1) {
                    start = markerList.get(0).getPosition();
                    end = markerList.get(1).getPosition();
                } else {
                    RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
                    if (routeLineInfo == null) {
                        start = markerList.get(first_pos - 2).getPosition();
                    } else {
                        start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
                    }
                    end = markerList.get(first_pos).getPosition();
                }
                exChangeDouble(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);
                return;
            }

            if (first_pos == 0) {
                //拖拽首点
                delDataByIndex(new int[]{end_pos, first_pos});
                LatLng start;
                if (end_pos - 1 == 0) {
                    start = markerList.get(0).getPosition();
                } else {
                    start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
                }
                LatLng end = markerList.get(end_pos).getPosition();
                exChangeDoubleMid(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);

                return;
            }


            Log.e("EditRoute", "中间点拖拽排序");
            //拖拽中间点
            delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});
            LatLng start;
            // A null means no segment exists at first_pos - 2, so the leg starts from marker 0.
            RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
            if (routeLineInfo == null) {
                start = markerList.get(0).getPosition();
            } else {
                start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
            }
            LatLng end;
            // For a move of one place the leg ends at the marker now at first_pos. Otherwise it
            // ends at the start of segment first_pos - 1.
            if (end_pos - first_pos == 1) {
                end = markerList.get(first_pos).getPosition();
            } else {
                end = routeLineInfoList.get(first_pos - 1).getPolyline().getPoints().get(0);
            }

            exChangeThree(start, end, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
        }

    }

    /**
     * Reroutes a single leg when the dragged point moves to an end of the route. An upward drag
     * inserts the leg at endIndex, and a downward drag adds it after the others.
     */
    private void exChangeOne(LatLng latLng1, LatLng latLng2, int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                if (startIndex>endIndex){
                    //上拖
                    addRouteInfo(latLngList, gpsList, roadList, elevationResponseList, endIndex);
                    updateChart();
                }else {
                    //下拖
                    addRouteInfo(latLngList, gpsList, roadList, elevationResponseList);
                    updateChart();
                }
            }
        });
    }

    /**
     * Routes the moved point as two legs, one call each. The four session lists carry the results
     * across the recursive call and must be fresh and empty per drag, as every caller passes,
     * because a leftover entry sends the first result straight to the commit branch. Index 0 is
     * always the first leg and index 1 the second, and all four lists stay aligned by that index.
     */
    private void exChangeDouble(LatLng latLng1, LatLng latLng2
            , List<List<ElevationResponse>> sessionElevationResponseList
            , List<List<String>> sessionRoadList
            , List<List<LatLngBean>> sessionGpsList
            , List<List<LatLng>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngList);

                // One entry means only the first leg is routed. The second leg is requested here,
                // and the same lists are passed on so its result makes the size 2.
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    //生成第二段数据   终点为首点
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            // The second leg starts at the last point of the first leg's track, so
                            // the two legs join without a gap.
                            LatLng start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                            LatLng end;
                            if (routeLineInfoList.size() > 0) {
                                end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                            } else {
                                end = markerList.get(startIndex + 1).getPosition();
                            }

                            exChangeDouble(start, end
                                    , sessionElevationResponseList
                                    , sessionRoadList
                                    , sessionGpsList
                                    , sessionTrkLatLng
                                    , startIndex, endIndex);
                        } else {
                            // A null here means there is no segment to start the second leg from,
                            // so the drag is reported as failed and nothing is added.
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                                return;
                            }

                            LatLng start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
                            RouteLineInfo routeLineInfo2 = getRouteLineIndex(startIndex + 1);
                            LatLng end;
                            if (routeLineInfo2 == null) {
                                end = markerList.get(startIndex + 1).getPosition();
                            } else {
                                end = routeLineInfo2.getPolyline().getPoints().get(0);
                            }
                            exChangeDouble(start, end
                                    , sessionElevationResponseList
                                    , sessionRoadList
                                    , sessionGpsList
                                    , sessionTrkLatLng
                                    , startIndex, endIndex);
                        }


                    } else if (endIndex == markerList.size() - 1) {
                        //生成第二段数据   终点为尾点
                        LatLng start;
                        // With no segments, or when the dragged point was second to last, the
                        // first leg's end is the only place to start from. Otherwise the leg
                        // starts at the end of the last segment.
                        if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2) {
                            start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                        } else {
                            start = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                        }
                        LatLng end = markerList.get(endIndex).getPosition();
                        exChangeDouble(start, end
                                , sessionElevationResponseList
                                , sessionRoadList
                                , sessionGpsList
                                , sessionTrkLatLng
                                , startIndex, endIndex);
                    }

                } else {
                    // Both legs are routed. Leg 0 is added before leg 1 because the index given
                    // for leg 1 counts on leg 0 already being in place.
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);

                    //首点拖尾点
                    if (endIndex == 0) {

                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0)
                                    , 0);

                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1), 1);
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1), startIndex);
                        }

                    } else if (endIndex == markerList.size() - 1) {
                        //拖拽尾点
                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), 0);
                            // With no index, the second leg goes in after the others, keeping the
                            // leg that reaches the last point at the end.
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1));
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), startIndex - 1);

                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1));
                        }

                    }

                    updateChart();

                }

            }
        });
    }

    /**
     * Two-leg rerouting when neither end of the route is involved. It uses the same session-list
     * rules as exChangeDouble: fresh lists, leg 0 first, all four lists aligned.
     */
    private void exChangeDoubleMid(LatLng latLng1, LatLng latLng2
            , List<List<ElevationResponse>> sessionElevationResponseList
            , List<List<String>> sessionRoadList
            , List<List<LatLngBean>> sessionGpsList
            , List<List<LatLng>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngList);

                if (sessionTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    //生成第二段数据
                    LatLng start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                    LatLng end;
                    // With no segments, or when the target is second to last, the next marker is
                    // the only point to reach. Otherwise the second leg ends where segment
                    // endIndex - 1 begins.
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                        end = markerList.get(endIndex + 1).getPosition();
                    } else {
                        end = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                    }
                    exChangeDoubleMid(start, end
                            , sessionElevationResponseList
                            , sessionRoadList
                            , sessionGpsList
                            , sessionTrkLatLng
                            , startIndex, endIndex);
                } else {
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);
                    // The legs go in at endIndex - 1 and then endIndex, so leg 0 ends up directly
                    // before leg 1.
                    addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                            , sessionRoadList.get(0)
                            , sessionElevationResponseList.get(0), endIndex - 1);

                    addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                            , sessionRoadList.get(1)
                            , sessionElevationResponseList.get(1), endIndex);


                    updateChart();

                }

            }
        });
    }
    }
