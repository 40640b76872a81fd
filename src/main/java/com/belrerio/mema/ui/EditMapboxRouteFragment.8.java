package com.belrerio.mema.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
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

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvWptNum;
    private TextView tvWptName;
    private TextView tvAddress;
    private TextView tvAddressDetail;
    private RelativeLayout viewFix; //定点
    private Point fixMarker;

    private MapView mapView;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private MapboxNaviHelper mapboxNaviHelper;

    private final Handler handler;
    private List<PointAnnotation> markerList = new ArrayList<>(); //mapbox 点散点图层
    private List<WptInfo> wptInfoList = new ArrayList<>();
    /**
     * Line i joins waypoint i to waypoint i + 1, which is how the move and delete code indexes it.
     * markerList and wptInfoList run in parallel by index.
     */
    private List<RouteLineInfo> routeLineInfoList = new ArrayList<>();

    private int showWptIndex = 0; //当前点击的轨迹点
    private Point clickMarkLatlng; //当前点击的轨迹点的经纬度
    private int curRideMode;
    private boolean isClickWpt = false; //是否点击了轨迹点
    private boolean isShowPoint = false;

    private void getWptAddress(WptInfo wptInfo) {
        // The geocoding query takes longitude first, then latitude.
        String coordinates = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(coordinates, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Only the first feature's "text" is used, and an empty feature list
                            // leaves the address unchanged. The callback holds this wptInfo
                            // object, so the result lands on it even if the list changes
                            // meanwhile. Parse errors are only printed and request errors are
                            // ignored.
                            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (features.length() > 0) {
                                JSONObject properties = features.getJSONObject(0);
                                String address = properties.getString("text");
                                wptInfo.setAddress(address);
                                updateWpt();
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

    /**
     * No sort key is set and the icon is centred on the point. Returns null when there is no
     * manager, and updatePoint and removePoint accept null.
     */
    private PointAnnotation addPoint(View view, Point latLng) {
        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.CENTER)
                    .withIconImage(BitmapUtils.generate(view));
            // SOURCE z-order stacks icons by sort key and then by insertion order instead of by
            // screen position, so withSymbolSortKey decides which icon lies on top.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }
    private PointAnnotation addPoint(View view, Point latLng, float zIndex) {


        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.CENTER)
                    .withSymbolSortKey(zIndex)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }else {
            return null;
        }
    }

    /**
     * The BOTTOM anchor places the icon's lower edge on the coordinate. Sort key 100 keeps it
     * above points added with smaller keys.
     */
    private PointAnnotation addLocPoint(View view, Point latLng){
        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withSymbolSortKey(100.0)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    // 移动到目标点位置
    private void moveCamera(Point latLng, double zoom) {
        if (latLng != null) {
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(latLng).zoom(zoom).build());
        }
    }

    // 移动到目标点位置
    private void moveCamera(Point latLng) {
        if (latLng != null) {
            // Only the centre is set, so the current zoom is kept.
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(latLng).build());
        }
    }

    // 移动到目标点位置
    private void moveCameraWithAnim(Point latLng) {
        if (latLng != null && cameraAnimationsPlugin != null) {
            // Without the camera plugin the call does nothing.
            cameraAnimationsPlugin.easeTo(new CameraOptions.Builder().center(latLng).build(), new MapAnimationOptions.Builder().duration(200).build());
        }
    }

    //更新mapbox 点散点位置
    private void updatePoint(PointAnnotation pointAnnotation, Point latLng) {
        if (pointAnnotation != null && latLng != null) {
            pointAnnotation.setPoint(latLng);
            if(pointAnnotationManager != null){
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    //更新mapbox 点散点图标
    private void updatePointIcon(PointAnnotation pointAnnotation, View view) {
        if (pointAnnotation != null && view != null) {
            pointAnnotation.setIconImageBitmap(BitmapUtils.generate(view));
            if(pointAnnotationManager != null){
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    // 删除mapbox散点图层 点
    private void removePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotation != null && pointAnnotationManager != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    // 添加mapbox折线图层
    private PolylineAnnotation addLine(List<Point> latLngList) {
        if(polylineAnnotationManager == null){
            return null;
        }
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                .withPoints(latLngList)
                .withLineJoin(LineJoin.ROUND)
                .withLineColor(getResColor(R.color.main_color))
                .withLineWidth(8d);
        return polylineAnnotationManager.create(polylineAnnotationOptions);
    }

    // 移除mapbox 折线图层
    private void removeLine(PolylineAnnotation polylineAnnotation) {
        if (polylineAnnotation!= null && polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
    }

    private void getAddress(Point latLng) {
        String coordinates = latLng.longitude() + "," + latLng.latitude();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(coordinates, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (features.length() > 0){
                                JSONObject properties = features.getJSONObject(0);
                                String address = properties.getString("text");
                                // Both views receive the same text.
                                tvAddress.setText(address);
                                tvAddressDetail.setText(address);
                            }

                        }catch (Exception e){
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

    private void showWptDetail(int index){
        showWptIndex = index;
        if (index < markerList.size()) {
            clickMarkLatlng = markerList.get(index).getPoint();
        }
        if (index < wptInfoList.size()) {
            // The start shows "A" and the end shows "B", and a single waypoint at index 0 counts
            // as the start. Middle waypoints show their index, so index 2 shows "2".
            if (index == 0){
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            }else if (index == wptInfoList.size() - 1){
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            }else{
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), index));
                tvWptName.setText(String.valueOf(index));
            }

            tvAddressDetail.setText(wptInfoList.get(index).getAddress());
        }

        // When index is outside markerList, clickMarkLatlng keeps its previous value, so the
        // camera can still move to the earlier point.
        if (clickMarkLatlng != null) {
            isClickWpt = true;
            moveCameraWithAnim(clickMarkLatlng);
            // The 200 ms delay matches the easeTo duration in moveCameraWithAnim, so the fixed pin
            // appears after the camera has centred. fixMarker is the position that moveWpt later
            // applies.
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

    /**
     * 移动轨迹点
     */
    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
            return;
        }
        //轨迹点只有1个
        if (markerList.size() == 1) {
            // A single waypoint has no lines, so it is moved in place without routing and saved
            // right away.
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude());
            wptInfoList.get(0).setLng(fixMarker.longitude());
            // The address comes from whatever tvAddressDetail currently shows, which getAddress
            // may have filled for the new position.
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistory();
            setBottomViewState(3);
            return;
        }

        showNoCancelLoadingDialog();
        if (showWptIndex == 0) {
            if (markerList.size() == 2) {
                getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPoint());
            } else {
                getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolylineAnnotation().getPoints().get(0));
            }
        } else if (showWptIndex == markerList.size() - 1) {
            if (markerList.size() == 2) {
                getMoveWptData(markerList.get(0).getPoint(), fixMarker);
            } else {
                //倒数第二条线的终点到新终点
                List<Point> line1 = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
                // The second-to-last line ends where the last line starts.
                Point line1LastPoint = line1.get(line1.size() - 1);
                getMoveWptData(line1LastPoint, fixMarker);
            }
        } else {
            // With three markers the moved point can only be index 1. This branch and the one
            // below both start the left leg at marker 0.
            if (markerList.size() == 3) {
                getDoubleMoveData(markerList.get(0).getPoint(), fixMarker,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>()
                );
            } else {
                if (showWptIndex - 1 == 0) {
                    getDoubleMoveData(markerList.get(0).getPoint(), fixMarker,
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>()
                    );
                } else {
                    List<Point> preLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point preLinePoint = preLine.get(preLine.size() - 1);
                    getDoubleMoveData(preLinePoint, fixMarker,
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>()
                    );
                }
            }
        }
    }

    /**
     * onSuccess handles only the start and end cases, because moveWpt sends middle points to
     * getDoubleMoveData.
     */
    private void getMoveWptData(Point start, Point end) {
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // The old first line is removed before the new one is added at index 0, so index 0
                // ends up holding the new line.
                setBottomViewState(4);

                //起点
                if (showWptIndex == 0) {
                    //删除第一条轨迹
                    delDataByIndex(0);
                    //更新起点
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude());
                    wptInfoList.get(0).setLng(fixMarker.longitude());
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加新线
                    addRouteInfo(trkLatLngList, gpsList, roadList, elevationResponseList, 0);
                } else if (showWptIndex == markerList.size() - 1) {
                    //删除最后一条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //更新终点
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    // The line removed is showWptIndex - 1, the last one. The replacement is added
                    // without an index.
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加新线
                    addRouteInfo(trkLatLngList, gpsList, roadList, elevationResponseList);
                }
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }


        });
    }

    /**
     * 中间点移动后，依次计算其左右两条新线，fixMarker为新位置
     */
    private void getDoubleMoveData(Point start, Point end, List<List<ElevationResponse>> elevationResponseSessionList,
                                   List<List<String>> roadSessionList, List<List<LatLngBean>> gpsSessionList, List<List<Point>> trkLatLngSessionList) {
        // The four lists carry results across the two chained calls. Callers pass them empty, and
        // the size of trkLatLngSessionList after the adds tells which leg just finished. On
        // failure nothing has been changed yet, so the old lines and point stay as they were.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                elevationResponseSessionList.add(elevationResponseList);
                roadSessionList.add(roadList);
                gpsSessionList.add(gpsList);
                trkLatLngSessionList.add(trkLatLngList);

                // The first callback, with one leg collected, chains the second request, and the
                // second callback applies both legs. The second leg starts from the last point of
                // the first computed track rather than from fixMarker, so the two new lines meet
                // exactly where routing placed the moved point.
                if (trkLatLngSessionList.size() == 1) {
                    if (markerList.size() == 3) {
                        Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                        Point endPoint = markerList.get(markerList.size() - 1).getPoint();
                        getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                    } else {
                        if (showWptIndex + 2 == markerList.size()) { //下一个点为终点
                            Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                            Point endPoint = markerList.get(markerList.size() - 1).getPoint();
                            getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                        } else {
                            Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                            Point endPoint = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                            getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                        }
                    }
                } else {
                    // The same index is deleted twice on purpose: once the left line at
                    // showWptIndex - 1 is removed, the right line shifts into that slot.
                    hideLoadingDialog();
                    //删除第一条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //删除第二条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //更新当前点
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加两条新线
                    for (int i = 0; i < trkLatLngSessionList.size(); i++) {
                        addRouteInfo(trkLatLngSessionList.get(i),
                                gpsSessionList.get(i),
                                roadSessionList.get(i),
                                elevationResponseSessionList.get(i),
                                showWptIndex - 1 + i);
                    }

                    setBottomViewState(4);
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

        });
    }

    /**
     * Deleting the start or the end only drops the outer line and point, without routing. Deleting
     * a middle point requests one new line between its neighbours.
     */
    private void delWpt() {
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);
        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();
            //删除第一条轨迹
            delDataByIndex(0);
            //删除第一个点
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
        }
        //点击的是终点
        else if (showWptIndex == wptInfoList.size() - 1) {
            showNoCancelLoadingDialog();
            //删除最后一条轨迹
            delDataByIndex(showWptIndex - 1);
            //删除最后一个点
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
        } else { //中间点：重算其左侧线起点与右侧线终点之间的路线
            showNoCancelLoadingDialog();
            if (showWptIndex - 1 == 0) { //上一个是起点
                if (showWptIndex + 2 == markerList.size()) { //只剩下3个点，获取左侧线的起点与右侧线终点之间的数据
                    getDelWptData(markerList.get(0).getPoint(),
                            markerList.get(markerList.size() - 1).getPoint()
                    );
                } else {
                    Point leftStart = markerList.get(0).getPoint();
                    // The first point of line showWptIndex + 1 is where the next waypoint sits on
                    // the route.
                    Point rightEnd = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                    getDelWptData(leftStart, rightEnd);
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) { //下一个点为终点
                    List<Point> leftLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point leftStart = leftLine.get(leftLine.size() - 1);
                    Point rightEnd = markerList.get(markerList.size() - 1).getPoint();
                    getDelWptData(leftStart, rightEnd);
                } else {
                    List<Point> leftLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point leftStart = leftLine.get(leftLine.size() - 1);
                    Point rightEnd = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                    getDelWptData(leftStart, rightEnd);
                }
            }
        }

    }
}
