package com.belrerio.mema.ui;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建路线
 */
public class EditRouteFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivRideModeSwitch;
    private View viewTriangle;
    private ImageView ivAddPoi;
    private RelativeLayout viewFix;

    private Marker setPointMark;
    private LatLng fixMarker;
    private Marker selMarker;
    private ImageView ivWpt;

    private LinearLayout llBottom1;
    private LinearLayout llBottom2;

    private LinearLayout llBottom3;
    private LinearLayout viewWptCount;
    private TextView tvWptCount;

    private LinearLayout llBottom4;

    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private TextView tvWptName;
    private TextView tvWptNum;
    private TextView tvAddressDetail;

    private LinearLayout llBottom7;

    private List<Marker> markerList;
    private WptAdapter wptAdapter;
    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;
    private int curRideMode;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private int showWptIndex;

    private boolean isShowPoint;
    private LatLng clickMarkLatlng;
    private boolean isSelPoi;
    private GaodeNaviHelper gaodeNaviHelper;
    /**
     * Shows waypoint pos in the detail panel (state 6). A position past markerList keeps the
     * previous clickMarkLatlng, so the camera can move to an earlier point.
     */
    private void showWptDetail(int pos) {
        showWptIndex = pos;
        if (pos < markerList.size()) {
            clickMarkLatlng = markerList.get(pos).getPosition();
        }
        if (pos < wptInfoList.size()) {
            // Labels match updateWpt: index 0 is "A", the last index is "B", and any middle one
            // shows its own index, e.g. 2 of 5 shows "2".
            if (pos == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (pos == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), pos));
                tvWptName.setText(String.valueOf(pos));
            }
            tvAddressDetail.setText(wptInfoList.get(pos).getAddress());
        }
        if (clickMarkLatlng != null) {
            moveCameraWithAnim(clickMarkLatlng);
            getAddress(clickMarkLatlng);
        }
        setBottomViewState(6);
    }

    /**
     * Re-routes after the selected waypoint is dragged to fixMarker. Segment i in
     * routeLineInfoList joins waypoint i to i + 1, so n markers have n - 1 segments.
     */
    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            // 只有1个点
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude);
            wptInfoList.get(0).setLng(fixMarker.longitude);
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistory();
            setBottomViewState(3);
        } else {
            // 多个点
            showNoCancelLoadingDialog();
            // The loading dialog is closed only by the route callbacks, on success or failure.
            if (0 == showWptIndex) {
                // 修改的第一个点
                if (markerList.size() == 2) {
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    // With more than two points, the new leg ends at the first point of segment 1,
                    // so it meets the existing polyline rather than the raw marker.
                    getMoveWptData(fixMarker, routeLineInfoList.get(0 + 1).getPolyline().getPoints().get(0));
                }
            } else if (showWptIndex == markerList.size() - 1) {
                // 修改的最后一个点
                if (markerList.size() == 2) {
                    getMoveWptData(markerList.get(0).getPosition(), fixMarker);
                } else {
                    // Last point of the segment before the last one, which is where the last
                    // waypoint's leg begins.
                    LatLng latLng = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints().size() - 1);
                    getMoveWptData(latLng, fixMarker);
                }
            } else {
                // 中间点
                if (markerList.size() == 3) {
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else if (showWptIndex - 1 == 0) {
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {
                    LatLng latLng = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    getDoubleMoveData(latLng, fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                }
            }
        }
    }

    /**
     * One leg is routed, for a moved first or last point. Its segment is swapped in only on
     * success. On failure the route and markers stay unchanged.
     */
    private void getMoveWptData(LatLng startPoint, LatLng endPoint) {
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                setBottomViewState(4);
                // showWptIndex is read when the callback runs, not when the request was made.
                if (0 == showWptIndex) {
                    // 第一个点
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude);
                    wptInfoList.get(0).setLng(fixMarker.longitude);
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList, 0);
                } else if (showWptIndex == markerList.size() - 1) {
                    // 最后一个点
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList);
                }
                updateChart();
            }
        });
    }

    /**
     * Routes the two legs around a moved middle point, one after another. Each success adds to the
     * four lists, which are shared across the recursive call. Callers pass empty lists.
     */
    private void getDoubleMoveData(LatLng startPoint, LatLng endPoint, List<List<ElevationResponse>> dataList,
                                   List<List<String>> roadList, List<List<LatLngBean>> gpsList, List<List<LatLng>> trkList) {
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                dataList.add(elevationResponseList);
                roadList.add(roadRecordList);
                gpsList.add(gpsBean);
                trkList.add(trkLatLng);

                // After the first leg, the second leg starts at that leg's last track point, not
                // at fixMarker, so the two legs join exactly.
                if (trkList.size() == 1) {
                    // 第一段完成，继续搜索第二段
                    if (markerList.size() == 3) {
                        // 3个点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    } else if (showWptIndex + 2 == markerList.size()) {
                        // 修改的倒数第2个点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    } else {
                        // 中间点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    }
                } else {
                    hideLoadingDialog();
                    // Removing at showWptIndex - 1 twice drops the segments on both sides of the
                    // point, because the first removal shifts the second one into that index.
                    delDataByIndex(showWptIndex - 1);
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    for (int i = 0; i < trkList.size(); i++) {
                        // The legs are reinserted at showWptIndex - 1 and showWptIndex, in the
                        // place of the two removed segments.
                        addRouteInfo(trkList.get(i), gpsList.get(i), roadList.get(i), dataList.get(i), showWptIndex - 1 + i);
                    }
                    setBottomViewState(4);
                    updateChart();
                }
            }
        });
    }

    /**
     * An end point is removed locally, together with its single segment. A middle point needs a
     * new route between its neighbours first, so nothing is removed until that route succeeds.
     */
    private void delWpt() {
        Log.e("EditRoute", "delWpt showWptIndex==" + showWptIndex);
        if (showWptIndex == 0) {
            // 删除第一个点
            showNoCancelLoadingDialog();
            delDataByIndex(0);
            delWptByIndex(0);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                // When isShowPoint is set, the bottom view is left as it is.
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }
            updateChart();
        } else if (showWptIndex == wptInfoList.size() - 1) {
            // 最后一个点
            showNoCancelLoadingDialog();
            delDataByIndex(showWptIndex - 1);
            delWptByIndex(showWptIndex);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }
            updateChart();
        } else {
            // 中间的点
            showNoCancelLoadingDialog();
            // The new segment runs from the end of the segment before the previous waypoint (or
            // from marker 0) to the start of the segment after the next waypoint (or to the last
            // marker).
            if (showWptIndex - 1 == 0) {
                // 前一个点是第一个点
                if ((showWptIndex + 2) == markerList.size()) {
                    // 后一个点是最后一个点
                    getDelWptData(markerList.get(0).getPosition(), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    getDelWptData(markerList.get(0).getPosition(), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    // 后一个点是最后一个点
                    LatLng latLng = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    getDelWptData(latLng, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    LatLng startPoint = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    LatLng endPoint = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                    getDelWptData(startPoint, endPoint);
                }
            }
        }
    }

    /**
     * On success this replaces the two segments around showWptIndex with one segment at
     * showWptIndex - 1, and removes the waypoint.
     */
    private void getDelWptData(LatLng startPoint, LatLng endPoint) {
        // 删除中间的点
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // Called twice at the same index, since the first removal shifts the following
                // segment down.
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                delWptByIndex(showWptIndex);

                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    if (!isShowPoint) {
                        setBottomViewState(4);
                    }
                }
                addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList, showWptIndex - 1);
                updateChart();
            }
        });
    }

    /**
     * 删除相应的线
     */
    private void delDataByIndex(int index) {
        Log.e("EditRoute", "del index==" + index);
        // Negative and out-of-range indexes are ignored, so callers may pass showWptIndex - 1 for
        // index 0.
        if (index < 0) {
            return;
        }

        if (index < routeLineInfoList.size()) {
            // The polyline is taken off the map before its entry is dropped, so no line is left
            // drawn without an entry in the list.
            Polyline polyline = routeLineInfoList.get(index).getPolyline();
            removeLine(polyline);
            routeLineInfoList.remove(index);
            Log.e("EditRoute", "del index 111==" + index);
        }
        Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
    }

    private void delDataByIndex(int[] indexArray) {
        // All targets are collected before removing any, so each index refers to the list as it
        // was before the call. Removing one by one would shift the later indexes.
        List<RouteLineInfo> delList = new ArrayList<>();
        for (int i : indexArray) {
            Log.e("EditRoute", "del index ==" + i);
            if (i < routeLineInfoList.size()) {
                delList.add(routeLineInfoList.get(i));
            }
        }

        if (delList.size() > 0) {
            for (RouteLineInfo routeLineInfo : delList) {
                Polyline polyline = routeLineInfo.getPolyline();
                removeLine(polyline);
            }
            routeLineInfoList.removeAll(delList);
        }
        Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Returns null for an index outside routeLineInfoList instead of throwing.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("EditRoute", "hasRouteLineIndex index==" + index);
        if (index < 0) {
            return null;
        }

        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        } else {
            Log.e("EditRoute", "hasRouteLineIndex index== false");
            return null;
        }
    }

    /**
     * The marker and info lists are bounds-checked on their own, so a short list does not stop the
     * other removal. Labels are renumbered afterwards.
     */
    private void delWptByIndex(int index) {
        if (index < markerList.size()) {
            //删除对应点
            removePoint(markerList.get(index));
            markerList.remove(index);
        }

        if (index < wptInfoList.size()) {
            wptInfoList.remove(index);
        }


        updateMark();
        updateWpt();
    }

    private void updateWpt() {
        Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
        // A single waypoint is labelled "A", because index 0 is checked before the last index.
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
            // Counts only the middle waypoints, e.g. 5 waypoints show 3.
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }
    }

    private void setCreateRouteMode() {
        // 编辑模式
        ivRideModeSwitch.setVisibility(View.VISIBLE);
        viewTriangle.setVisibility(View.VISIBLE);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        // Ride mode 2 uses the ride icon. Any other value uses the other icon.
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);

        ivAddPoi.setVisibility(View.VISIBLE);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
        isSelPoi = false;
    }

    private void setAddPointMode() {
        // 添加点模式
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);

        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);

        // Only the first bottom panel stays visible while a point is being added.
        llBottom1.setVisibility(View.VISIBLE);
        llBottom2.setVisibility(View.GONE);
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.GONE);
        llBottom5.setVisibility(View.GONE);
        llBottom6.setVisibility(View.GONE);
        llBottom7.setVisibility(View.GONE);

        viewFix.setVisibility(View.GONE);

        ivWpt.setVisibility(View.GONE);

        // Any placed or selected marker is cleared, so it is not left on the map during point
        // selection.
        removePoint(setPointMark);
        removePoint(selMarker);

        isSelPoi = true;
    }

    private void resetRideMode() {
        // Mode is forced to 2, so the else branch below never runs here.
        curRideMode = 2;
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        ivAddPoi.setVisibility(View.INVISIBLE);

        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }
}
