package com.belrerio.mema.ui.home;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.Constant;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private GaodeNaviHelper gaodeNaviHelper;

    private int curRideMode = 0;
    private LatLng fixMarker;
    /**
     * Kept parallel to wptInfoList: the same index is the same waypoint.
     */
    private List<Marker> markerList;
    private List<WptInfo> wptInfoList;//路点详情
    private int showWptIndex;//展示的路点index
    private LatLng clickMarkLatlng;//标记点位信息
    /**
     * Entry i runs from waypoint i to waypoint i+1, so with n markers there are n-1 entries. Moves
     * and deletes rely on this index mapping.
     */
    private List<RouteLineInfo> routeLineInfoList;//路点之间直线列表
    private boolean isShowPoint;//是否是地图选点

    private WptAdapter wptAdapter;

    private LinearLayout viewWptCount;
    private TextView tvWptCount;
    private TextView tvWptNum;
    private TextView tvWptName;
    private TextView tvAddressDetail;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private TextView tvAddress;

    private void getAddress(LatLng point) {
        // The geocoding request takes longitude first, then latitude.
        String latlng = point.longitude + "," + point.latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latlng, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            JSONObject regeocode = object.getJSONObject("regeocode");
                            JSONArray pois = regeocode.getJSONArray("pois");
                            // Only the first POI name is used. An empty list leaves both address
                            // views unchanged; parse and network errors are dropped.
                            if (pois.length() > 0){
                                JSONObject obj = pois.getJSONObject(0);
                                String name = obj.getString("name");
                                tvAddress.setText(name);
                                tvAddressDetail.setText(name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showWptDetail(int position) {
        showWptIndex = position;
        // Marker and detail lists are checked separately. If the index is outside markerList,
        // clickMarkLatlng keeps its previous value.
        if (showWptIndex < markerList.size()) {
            clickMarkLatlng = markerList.get(position).getPosition();
        }
        if (showWptIndex < wptInfoList.size()) {
            // Uses the same labelling as updateWpt, so the detail view matches the list.
            if (showWptIndex == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (showWptIndex == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), showWptIndex));
                tvWptName.setText(String.valueOf(showWptIndex));
            }
            tvAddressDetail.setText(wptInfoList.get(position).getAddress());

        }

        if (clickMarkLatlng != null) {
            moveCameraWithAnim(clickMarkLatlng);
            getAddress(clickMarkLatlng);
        }
        setBottomViewState(6);
    }

    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude);
            wptInfoList.get(0).setLng(fixMarker.longitude);
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistroy();
            setBottomViewState(3);
        } else {
            showNoCancelLoadingDialog();
            if (showWptIndex == 0) {
                if (markerList.size() == 2) {
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    // The end point is taken from the first point of segment 1 rather than from
                    // marker 1, so the new segment meets the existing route at the same point.
                    getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolyline().getPoints().get(0));
                }
            } else if (showWptIndex == markerList.size() - 1) {
                if (markerList.size() == 2) {
                    getMoveWptData(markerList.get(0).getPosition(), fixMarker);
                } else {
                    // The second-to-last segment ends at waypoint n-2; its last point is where the
                    // new last segment must begin.
                    List<LatLng> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
                    getMoveWptData(points.get(points.size() - 1), fixMarker);
                }
            } else {
                if (markerList.size() == 3) {
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {
                    // A middle waypoint k touches segments k-1 and k. The first leg starts at
                    // marker 0 when k is 1, otherwise at the end of segment k-2.
                    if (showWptIndex - 1 == 0) {//前一段，从起点开始
                        getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    } else {
                        List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                        getDoubleMoveData(points.get(points.size() - 1), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    }

                }
            }
        }
    }

    private void getMoveWptData(LatLng start, LatLng end) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList,List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                setBottomViewState(4);
                // The branch is chosen from showWptIndex and markerList.size() when the callback
                // runs, not when the request was made.
                if (showWptIndex == 0) {
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude);
                    wptInfoList.get(0).setLng(fixMarker.longitude);
                    // The stored address is whatever tvAddressDetail shows when the route returns,
                    // which getAddress may already have replaced.
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList, 0);

                } else if (showWptIndex == markerList.size() - 1) {
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList);
                }
                updateChart();
            }
        });
    }

    private void getDoubleMoveData(LatLng start, LatLng end, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionStatusList, List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionStatusList.add(statusList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLng);
                // Both legs are collected before anything is changed, so if either route request
                // fails the existing segments and the waypoint stay as they were. The first
                // success chains the second leg, and the second applies both.
                if (sessionTrkLatLng.size() == 1) {
                    if (markerList.size() == 3) {//只有一个点，前后都需要重新获取数据
                        // The second leg starts at the last point of the new first leg, so the two
                        // new segments join exactly.
                        LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng end2 = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                    } else {
                        if (showWptIndex + 2 == markerList.size()) {//后一条路线为B
                            LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                            LatLng end2 = markerList.get(markerList.size() - 1).getPosition();
                            getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                        } else {//后一条路线不需要更新
                            LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                            // The start of segment k+1 is waypoint k+1 as it lies on the route.
                            // Segment k+1 itself is left untouched.
                            LatLng end2 = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                            getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                        }
                    }
                } else {
                    hideLoadingDialog();

                    // Segment k-1 is removed twice: after the first removal, old segment k shifts
                    // down to k-1. Both legs are then added back at k-1 and k.
                    delDataByIndex(showWptIndex - 1);

                    delDataByIndex(showWptIndex - 1);

                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                        addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionStatusList.get(i), sessionElevationResponseList.get(i), showWptIndex - 1 + i);
                    }
                    setBottomViewState(4);
                    updateChart();
                }
            }
        });
    }

    private void delWpt() {
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);

        // Deleting the start drops segment 0 with no new route, because waypoint 1 simply becomes
        // the start.
        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();
            delDataByIndex(0);
            delWptByIndex(0);
            // The bottom state follows the marker count. With two or more markers it changes only
            // when not picking a point on the map.
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else if (!isShowPoint) {
                setBottomViewState(4);
            }
            updateChart();
        } else if (showWptIndex == wptInfoList.size() - 1) {
            showNoCancelLoadingDialog();
            // Deleting the end drops the last segment, whose index is one below the waypoint's.
            delDataByIndex(showWptIndex - 1);
            delWptByIndex(showWptIndex);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else if (!isShowPoint) {
                setBottomViewState(4);
            }
            updateChart();

        } else {
            // Deleting a middle waypoint needs one route from waypoint k-1 to waypoint k+1.
            // Endpoints follow the same rules as a move.
            showNoCancelLoadingDialog();
            if (showWptIndex - 1 == 0) {
                if (showWptIndex + 2 == markerList.size()) {
                    getDelWptData(markerList.get(0).getPosition(), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    getDelWptData(markerList.get(0).getPosition(), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                    getDelWptData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                    getDelWptData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            }
        }
    }

    private void getDelWptData(LatLng start, LatLng end) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList,List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // Removes segments k-1 and k (the second call hits old segment k after the shift),
                // then the waypoint. The bridging route is inserted at k-1.
                delDataByIndex(showWptIndex - 1);

                delDataByIndex(showWptIndex - 1);

                delWptByIndex(showWptIndex);

                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else if (!isShowPoint) {
                    setBottomViewState(4);
                }

                addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList, showWptIndex - 1);

                updateChart();

            }
        });
    }


    /**
     * Negative indices are ignored, so callers can pass showWptIndex - 1 when the start is
     * selected. Out-of-range indices are also ignored.
     */
    private void delDataByIndex(int index) {
        Log.e("RouteFragment", "del index==" + index);
        if (index < 0) {
            return;
        }
        if (index < routeLineInfoList.size()) {
            // The polyline is taken off the map before its entry leaves the list; afterwards there
            // is no reference left to remove it.
            removeLine(routeLineInfoList.get(index).getPolyline());
            routeLineInfoList.remove(index);
            Log.e("RouteFragment", "del index 111==" + index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());

    }

    private void delDataByIndex(int[] index) {
        // Entries are collected first and removed together. Removing one at a time would shift the
        // later indices.
        List<RouteLineInfo> delList = new ArrayList<>();
        for (int i : index) {
            Log.e("RouteFragment", "del index ==" + i);
            if (i < routeLineInfoList.size()) {
                delList.add(routeLineInfoList.get(i));
            }
        }
        if (delList.size() > 0) {
            for (RouteLineInfo routeLineInfo : delList) {
                removeLine(routeLineInfo.getPolyline());
            }
            routeLineInfoList.removeAll(delList);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Returns null when the index is outside the list, instead of throwing.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("RouteFragment", "hasRouteLineIndex index==" + index);
        if (index < 0) {
            return null;
        }
        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        }
        Log.e("RouteFragment", "hasRouteLineIndex index== false");
        return null;
    }

    /**
     * Each list is bounds-checked separately. Labels are renumbered afterwards because every later
     * waypoint's index drops by one.
     */
    private void delWptByIndex(int index) {
        if (index < markerList.size()) {
            removePoint(markerList.get(index));
            markerList.remove(index);
        }
        if (index < wptInfoList.size()) {
            wptInfoList.remove(index);
        }

        updateMark();

        updateWpt();
    }

    /**
     * Labels are "A" for the first, "B" for the last and the index for the others. With four
     * waypoints that gives A, 1, 2, B. A lone waypoint gets "A".
     */
    private void updateWpt() {
        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
        for (int i = 0; i < wptInfoList.size(); i++) {
            if (i == 0) {
                wptInfoList.get(i).setNum("A");
            } else if (i == wptInfoList.size() - 1) {
                wptInfoList.get(i).setNum("B");
            } else {
                wptInfoList.get(i).setNum(String.valueOf(i));
            }
        }
        wptAdapter.notifyDataSetChanged();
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
            // Only intermediate waypoints are counted: five waypoints show 3.
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }


    }
}
