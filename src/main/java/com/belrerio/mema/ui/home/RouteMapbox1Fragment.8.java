package com.belrerio.mema.ui.home;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.MapboxNaviHelper;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Route planning map. markerList and wptInfoList are parallel by waypoint index. routeLineInfoList
 * entry i is the segment from waypoint i to waypoint i + 1, so n waypoints have n - 1 segments,
 * and the index arithmetic below depends on that.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private MapView mapView;

    private PointAnnotationManager pointAnnotationManager;//marker 管理
    private PolylineAnnotationManager polylineAnnotationManager;//polyline 管理

    private MapboxNaviHelper mapboxNaviHelper;//mapbox计算规划路线算法

    private CameraAnimationsPlugin cameraAnimationsPlugin;//地图相机动画

    private List<PointAnnotation> markerList;
    //规划路线点信息，每两点为一段，用Poly连接专场路线，移动点时会清除点和连接路线
    private List<RouteLineInfo> routeLineInfoList;

    private int showWptIndex;//当前点击和操作的点
    private boolean isClickWpt;//用来区分是点击点还是移动点
    private int curRideMode;//当前骑行方式

    private List<WptInfo> wptInfoList;

    private Point fixMarker;//当前移动点坐标
    private RelativeLayout viewFix;
    private final Handler handler;

    private TextView tvWptName, tvWptNum, tvAddress;


    //移动地图位置，并设置缩放等级
    private void moveCamera(Point point, double zoom) {
        if (point == null) {
            return;
        }
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(point)
                .zoom(zoom)
                .build());
    }

    //移动地图位置
    private void moveCamera(Point point) {
        if (point == null) {
            return;
        }
        MapboxMap mMapboxMap = mapView.getMapboxMap();
        // Only the center is set, so the current zoom is kept.
        mMapboxMap.setCamera(new CameraOptions.Builder().center(point).build());
    }

    //移动地图位置，带动画效果
    private void moveCameraWithAnim(Point point) {
        if (point == null) {
            return;
        }
        // Does nothing until the camera plugin has been obtained.
        if (cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.easeTo(new CameraOptions.Builder().center(point).build(),
                    new MapAnimationOptions.Builder().duration(200).build());
        }
    }

    //更新marker位置
    private void updatePoint(PointAnnotation pointAnnotation, Point point) {
        if (pointAnnotation == null || point == null) {
            return;
        }
        // The manager's update call pushes the changed annotation to the map.
        pointAnnotation.setPoint(point);
        if (pointAnnotationManager != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    //更新marker icon
    private void updatePointIcon(PointAnnotation pointAnnotation, View markerView) {
        if (pointAnnotation == null || markerView == null) {
            return;
        }
        pointAnnotation.setIconImageBitmap(BitmapUtils.generate(markerView));
        if (pointAnnotationManager != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    //移除地图上的marker
    private void removePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotation == null) {
            return;
        }
        if (pointAnnotationManager != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    //添加地图路线
    private PolylineAnnotation addLine(List<Point> routeCoordinates) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(routeCoordinates)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            PolylineAnnotation polylineAnnotation = polylineAnnotationManager.create(polylineAnnotationOptions);
            return polylineAnnotation;
        }
        return null;
    }

    //移除地图路线
    private void removeLine(PolylineAnnotation polylineAnnotation) {
        if (polylineAnnotation == null) {
            return;
        }
        if (polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
    }

    //坐标转地址，获取地址
    private void getAddress(Point pStart) {
        // Mapbox geocoding takes longitude first, then latitude.
        String latLng = pStart.longitude() + "," + pStart.latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(latLng, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }


                    @Override
                    public void onNext(@NonNull ResponseBody coordResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(coordResponse.string());
                            String feature = jsonObject.getString("features");
                            JSONArray jsonArray = new JSONArray(feature);
                            // If no feature is returned, both address views keep their old text.
                            // Parse errors are only printed.
                            if (jsonArray.length() > 0) {
                                JSONObject featureStart = jsonArray.getJSONObject(0);
                                String outStart = featureStart.getString("text");
                                tvAddress.setText(outStart);
                                tvAddressDetail.setText(outStart);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private TextView tvAddressDetail;

    private boolean isShowPoint;//当前是否已显示点

    private Point clickMarkLatlng;//当前用户选中的点

    //显示点信息
    private void showWptDetail(int index) {
        showWptIndex = index;
        // If the index is past the marker list, clickMarkLatlng keeps its previous value.
        if (showWptIndex < markerList.size()) {
            clickMarkLatlng = markerList.get(showWptIndex).getPoint();
        }
        if (showWptIndex < wptInfoList.size()) {
            // The first waypoint is labelled A and the last B; a single waypoint counts as the
            // start. Middle waypoints show their index.
            if (showWptIndex == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (showWptIndex == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), showWptIndex));
                tvWptName.setText("" + showWptIndex);
            }
            tvAddressDetail.setText(wptInfoList.get(showWptIndex).getAddress());
        }
        if (clickMarkLatlng != null) {
            isClickWpt = true;
            moveCameraWithAnim(clickMarkLatlng);
            // The 200 ms delay matches the easeTo duration, so the fix overlay appears once the
            // camera has settled on the point.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixMarker = clickMarkLatlng;
                    viewFix.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
        setBottomViewState(6);
    }

    //移动点，根据移动原则分类处理
    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            // A single waypoint has no segments, so it is moved directly without routing.
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude());
            wptInfoList.get(0).setLng(fixMarker.longitude());
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistroy();
            setBottomViewState(3);
        } else {
            showNoCancelLoadingDialog();
            if (showWptIndex == 0) {
                if (markerList.size() == 2) {//只剩下两点
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPoint());
                } else {//剩下3个以上点
                    // Segment 1 starts at waypoint 1, so its first point is where the new first
                    // segment must end.
                    getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolylineAnnotation().getPoints().get(0));
                }

            } else if (showWptIndex == markerList.size() - 1) {
                if (markerList.size() == 2) {//只剩下两点
                    getMoveWptData(markerList.get(0).getPoint(), fixMarker);
                } else {//剩下3个以上点
                    // With n segments, index n - 2 ends at the second-to-last waypoint, which is
                    // where the new last segment starts.
                    List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
                    getMoveWptData(points.get(points.size() - 1), fixMarker);
                }
            } else {
                // With exactly three markers the moved point can only be index 1, so the first leg
                // starts at marker 0.
                if (markerList.size() == 3) {//只剩下3点
                    getDoubleMoveData(markerList.get(0).getPoint(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {//剩下4个以上点
                    if (showWptIndex - 1 == 0) {
                        getDoubleMoveData(markerList.get(0).getPoint(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    } else {
                        // Segment showWptIndex - 2 ends at the waypoint before the moved one, so
                        // its last point is the first leg's start.
                        List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                        getDoubleMoveData(points.get(points.size() - 1), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    }
                }

            }
        }

    }

    //移动点请求路线方法
    private void getMoveWptData(Point start, Point end) {
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                hideLoadingDialog();

                setBottomViewState(4);

                // The new route replaces segment 0 at the same index, so later segments keep their
                // positions.
                if (showWptIndex == 0) {//点0，移除点0和点1信息，由路线替代
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude());
                    wptInfoList.get(0).setLng(fixMarker.longitude());
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(points, latLngBeans, roadList, elevationResponses, 0);
                } else if (showWptIndex == markerList.size() - 1) {//最后一点，移除倒数第二点信息，由路线替代
                    // This removes the final segment, and the new route is appended without an
                    // index, so it becomes the last segment again.
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(points, latLngBeans, roadList, elevationResponses);
                }

                updateChart();
            }
        });
    }

    //移动点，返回多条路线计算结果方法
    private void getDoubleMoveData(Point start, Point end, List<List<ElevationResponse>> elevationResponseList, List<List<String>> roadListList, List<List<LatLngBean>> latLngBeansList, List<List<Point>> pointList) {
        // Routes a dragged middle waypoint as two legs, one call at a time, sharing the four
        // accumulator lists across the recursive call. The first success starts the second leg;
        // the second success commits both. If either leg fails, nothing on the map or in the lists
        // is changed, and the first leg is discarded.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                elevationResponseList.add(elevationResponses);
                roadListList.add(roadList);
                latLngBeansList.add(latLngBeans);
                pointList.add(points);

                // The second leg starts at the last point of the first leg, not at fixMarker, so
                // the two polylines meet without a gap.
                if (pointList.size() == 1) {
                    if (markerList.size() == 3) {//只剩下3个点
                        getDoubleMoveData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint(), elevationResponseList, roadListList, latLngBeansList, pointList);
                    } else {//剩下4个以上
                        // When the dragged point is second to last, segment showWptIndex + 1 does
                        // not exist, so the leg ends at the last marker instead.
                        if (showWptIndex + 2 == markerList.size()) {
                            getDoubleMoveData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint(), elevationResponseList, roadListList, latLngBeansList, pointList);
                        } else {
                            getDoubleMoveData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0), elevationResponseList, roadListList, latLngBeansList, pointList);
                        }
                    }
                } else {
                    hideLoadingDialog();

                    // Both calls use the same index because removal shifts the list. Example:
                    // dragging waypoint 2 of 5 removes segments 1 and 2, and the loop below
                    // inserts the new legs at 1 and 2.
                    delDataByIndex(showWptIndex - 1);
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    for (int j = 0; j < pointList.size(); j++) {
                        addRouteInfo(pointList.get(j), latLngBeansList.get(j), roadListList.get(j), elevationResponseList.get(j), showWptIndex - 1 + j);
                    }

                    setBottomViewState(4);

                    updateChart();
                }

            }
        });
    }

    //删除点方法
    private void delWpt() {
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);
        //根据不同原则删除点
        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();

            //删除点0信息
            delDataByIndex(0);
            delWptByIndex(0);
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
        } else if (showWptIndex == wptInfoList.size() - 1) {
            showNoCancelLoadingDialog();

            //删除倒数第二点信息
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
            showNoCancelLoadingDialog();

            // Removing a middle waypoint reroutes from its previous neighbour to its next one.
            // Example: deleting waypoint 2 of 5 routes from the end of segment 0 to the start of
            // segment 3. There is no segment -1 when the previous neighbour is waypoint 0, and
            // none past the end when the next one is the last waypoint, so markers are used for
            // those two ends.
            if (showWptIndex - 1 == 0) {
                if (showWptIndex + 2 == markerList.size()) {
                    getDelWptData(markerList.get(0).getPoint(), markerList.get(markerList.size() - 1).getPoint());
                } else {
                    getDelWptData(markerList.get(0).getPoint(), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    getDelWptData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint());
                } else {
                    List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    getDelWptData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0));
                }
            }
        }
    }

    //删除点请求路线方法
    private void getDelWptData(Point start, Point end) {
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                hideLoadingDialog();

                //删除需删除点两段之间的路线
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                //删除当前点
                delWptByIndex(showWptIndex);
                //根据剩余点数更新底部视图状态
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    if (!isShowPoint) {
                        setBottomViewState(4);
                    }
                }

                // The single new route fills the slot of the first removed segment, keeping n
                // waypoints matched with n - 1 segments.
                addRouteInfo(points, latLngBeans, roadList, elevationResponses, showWptIndex - 1);

                updateChart();
            }
        });
    }

    //删除地图按distance顺序的路线
    private void delDataByIndex(int index) {
        Log.e("RouteFragment", "del index==" + index);
        // Negative or out-of-range indexes are ignored, so callers may pass showWptIndex - 1 when
        // no such segment exists.
        if (index < 0) {
            return;
        }
        if (index < routeLineInfoList.size()) {
            // The polyline is removed from the map before its entry is dropped, so no line is left
            // on the map without a list entry.
            removeLine(routeLineInfoList.get(index).getPolylineAnnotation());
            routeLineInfoList.remove(index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }
}
