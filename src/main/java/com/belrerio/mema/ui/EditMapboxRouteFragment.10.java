package com.belrerio.mema.ui;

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
 * 编辑地图路线界面
 *
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private List<WptInfo> wptInfoList;
    private DisEleListEleAnalysisVo altitudeChartData;
    private double sumDistance,avgUpSlope,maxAltitude,minAltitude,sumDescent;
    private int sumAscent,end_pos;
    private MediumBoldTextView tvDescent,tvAscent;
    private TextView tvDistance,tvDistanceUnit,tvAscentUnit,tvDescentUnit;
    private MapboxNaviHelper mapboxNaviHelper;
    private List<PointAnnotation> markerList;
    private List<RouteLineInfo> routeLineInfoList;
    private int curRideMode;
    /**
     * Id of the stored route snapshot that is restored when a route calculation fails.
     */
    private long lastOpId;

    /**
     * 显示转换失败状态
     */
    private void showExchangeFailState() {

        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        // lastOpId selects the snapshot to restore. If none is stored, only the toast is shown and
        // the map keeps its current state.
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity != null) {
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnIOThread() {

                    // The file is read and parsed on the IO thread. A null result skips the
                    // restore entirely.
                    setT((RouteHistory) GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }

                @Override
                public void doOnUIThread(RouteHistory routePlanBean) {

                    if (routePlanBean != null) {
                        clearAllLineAndWpt();
                        sumDistance = routePlanBean.getSumDistance();
                        avgUpSlope = routePlanBean.getAvgUpSlope();
                        sumAscent = routePlanBean.getSumAscent();
                        sumDescent = routePlanBean.getSumDescent();
                        minAltitude = routePlanBean.getMinAltitude();
                        maxAltitude = routePlanBean.getMaxAltitude();
                        // addAll appends to whatever wptInfoList holds, so the list must be empty
                        // at this point or the waypoints are doubled.
                        wptInfoList.addAll(routePlanBean.getWptInfoList());
                        List<List<String>> allRoadList = routePlanBean.getAllRoadList();
                        List<List<LatLngBean>> allGpsList = routePlanBean.getAllGpsList();
                        List<List<ElevationResponse>> allElevationResponseList = routePlanBean.getAllElevationResponseList();
                        altitudeChartData = routePlanBean.getAltitudeChartData();

                        Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                        Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                        Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                        Log.e("RouteFragment", "sumDistance==" + sumDistance);
                        UnitBean distanceSetting = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(distanceSetting.getValue());
                        tvDistanceUnit.setText(distanceSetting.getUnit());
                        UnitBean altitudeSetting = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitudeSetting.getValue());
                        tvAscentUnit.setText(altitudeSetting.getUnit());
                        // This view shows the average climb slope with a percent sign, not the
                        // descent value.
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");
                        // The extremes are converted to the display unit and parsed back. The
                        // value string must be a plain float, or parseFloat throws on the UI
                        // thread.
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // The chart top is diff[0] * 5 + diff[1] and the bottom is diff[1]. For
                        // {20, 100} the axis spans 100 to 200.
                        showLineChart(altitudeChartData,getResDrawable(R.drawable.fade_ele_1),getResColor(R.color.main_color),altitudeDifference[0] * 5 + altitudeDifference[1],
                                altitudeDifference[1]);
                        updateWpt();
                        reDrawLine(allGpsList,allRoadList,allElevationResponseList);
                        reDrawWpt();
                    }
                }
            });
        }
    }



    /**
     * 为一个点心：对一条线进行修改,获取到轨迹后在地图上进行重绘并更新数据
     *
     */
    private void exChangeOne(Point startPoint, Point endPoint, int startIndex, int endIndex) {

        // Requests one route between the two points. Success updates one line and the chart;
        // failure restores the snapshot.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                // In the reverse case (startIndex > endIndex) the new line is inserted at
                // endIndex; in the forward case it is appended to the end of the list.
                if (startIndex > endIndex) {//逆向
                    addRouteInfo(points,allGpsList,allRoadList,allElevationResponseList,endIndex);
                } else {//顺向
                    addRouteInfo(points,allGpsList,allRoadList,allElevationResponseList);
                }

                updateChart();
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });

    }

    /**
     * 为两个点心：对两条线段更新绘制与数据
     *
     */
    private void exChangeDouble(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        // Each call computes one leg. After the first leg it calls itself once for the second, so
        // the two requests run one after another.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                // The session lists are shared by both recursive calls and each receives one entry
                // per finished leg. The next leg is requested only here, after the previous one
                // succeeded, so index 0 is always the first leg and the size counts finished legs.
                // Callers must pass empty lists.
                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    if(endIndex == 0 && startIndex == 1){
                        Point startPointNext = points.get(points.size() - 1);
                        // The second leg ends where the first existing line begins; with no lines
                        // yet it ends at marker 2.
                        Point endPointNext = (routeLineInfoList.size() > 0 ? routeLineInfoList.get(0).getPolylineAnnotation()
                                .getPoints().get(0) : markerList.get(startIndex + 1).getPoint());
                        exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else if (endIndex == 0){
                        RouteLineInfo routeLineIndex = getRouteLineIndex(startIndex - 2);
                        // Without a line before startIndex the second leg has no start point, so
                        // the edit is abandoned and the snapshot restored.
                        if (routeLineIndex == null) {
                            showExchangeFailState();
                            return;
                        }
                        List<Point> pObjs = routeLineIndex.getPolylineAnnotation().getPoints();
                        Point startPointNext = pObjs.get(pObjs.size() - 1);

                        RouteLineInfo routeLineIndex1 = getRouteLineIndex(startIndex + 1);
                        // The leg ends at the start of the line after startIndex, or at the next
                        // marker when no such line exists.
                        Point endPointNext = (routeLineIndex1 == null ? markerList.get(startIndex + 1).getPoint() :
                                routeLineIndex1.getPolylineAnnotation().getPoints().get(0));
                        exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {
                        // Besides endIndex 0, only endIndex equal to the last marker index leads
                        // on to a second leg here.
                        if (endIndex == markerList.size() - 1) {
                            Point startPointNext;

                            // The second leg continues from the end of the first leg when there
                            // are no lines or startIndex is the second-to-last marker. Otherwise
                            // it starts at the end of the last existing line.
                            if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2){
                                startPointNext = points.get(points.size() - 1);
                            } else {
                                List<Point> pObjs = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
                                startPointNext = pObjs.get(pObjs.size() - 1);
                            }
                            Point endPointNext = markerList.get(endIndex).getPoint();
                            exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                    sessionRoadList, sessionGpsList, sessionTrkLatLng
                                    , startIndex, endIndex);
                        }
                    }
                } else {//该轨迹已修正完毕，并更新数据及绘制
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    // Each insert shifts later entries up by one, so the second position is
                    // counted on the list after the first insert. For example, startIndex 1 puts
                    // the legs at 0 and 1.
                    if (endIndex == 0) {
                        if(startIndex == 1){
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                    sessionElevationResponseList.get(0),0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                    sessionElevationResponseList.get(1),1);
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                    sessionElevationResponseList.get(0),0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                    sessionElevationResponseList.get(1),startIndex);
                        }
                    } else {
                        if (endIndex == markerList.size() - 1) {
                            if(startIndex == 1){
                                addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                        sessionElevationResponseList.get(0),0);
                                addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                        sessionElevationResponseList.get(1));
                            } else {
                                addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                        sessionElevationResponseList.get(0),startIndex - 1);
                                addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                        sessionElevationResponseList.get(1));
                            }
                        }
                    }

                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                // Legs are applied to routeLineInfoList only after the last one succeeds, so a
                // failure on any leg drops the collected legs and restores the saved snapshot
                // instead.
                showExchangeFailState();
            }
        });

    }

    /**
     * 为两个点心（被夹点）：对两条线段更新绘制与数据
     *
     */
    private void exChangeDoubleMid(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                        Point startPointNext = points.get(points.size() - 1);
                        Point endPointNext;
                        // The second leg ends at the next marker when no line follows, or when
                        // endIndex is the second-to-last marker. Otherwise it joins the start of
                        // the line at endIndex - 1.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeDoubleMid(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);

                } else {//该轨迹已修正完毕，并更新数据及绘制
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                        // Insert at endIndex - 1 first; the second leg at endIndex then lands
                        // directly after it. endIndex must be at least 1. For example, endIndex 3
                        // puts the legs at 2 and 3.
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0),endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1),endIndex);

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
     * 为三个点心的处理：对三条线段更新绘制与数据
     *
     */
    private void exChangeThree(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        // Three legs are requested in turn through recursion. The session size after each add
        // tells which leg has just finished.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    if(startIndex > endIndex){//逆向情况
                        Point startPointNext = points.get(points.size() - 1);
                        Point endPointNext;
                        // Adjacent indices also end at the next marker, because no existing line
                        // lies between them.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || (startIndex - endIndex) == 1) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {//正向情况

                        Point startPointNext;
                        // The second leg continues from the first leg's end when there are no
                        // lines or the indices are adjacent. Otherwise it starts at the end of the
                        // line at endIndex - 3.
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            startPointNext = points.get(points.size() - 1);
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 3).getPolylineAnnotation().getPoints();
                            startPointNext = pObjs.get(pObjs.size() - 1);
                        }
                        // end_pos is read from the field, not passed in, so it must already hold
                        // the target marker index when this leg is requested.
                        Point endPointNext = markerList.get(end_pos).getPoint();
                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    }
                } else if(sessionTrkLatLng.size() == 2){//第二条轨迹修正完毕，准备修正第三条
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    if(startIndex > endIndex){//逆向情况
                        Point startPointNext;
                        // For adjacent indices the third leg continues from the second leg's end.
                        // Otherwise it starts from the end of the line at endIndex - 1.
                        if (startIndex - endIndex == 1) {
                            startPointNext = points.get(points.size() - 1);
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            startPointNext = pObjs.get(pObjs.size() - 1);
                        }

                        Point endPointNext;
                        // When startIndex is the second-to-last marker the third leg ends at the
                        // last marker.
                        if (startIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(markerList.size() - 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {//正向情况
                        Point startPointNext = points.get(points.size() - 1);

                        Point endPointNext;
                        // The third leg ends at the next marker when endIndex is the
                        // second-to-last marker. Otherwise it ends at the start of the line at
                        // endIndex - 2.
                        if (endIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 2).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    }

                }else{
                    Log.e("RouteFragment", "exChangeDouble 3 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 3 endIndex==" + endIndex);
                    // With endIndex 2 and startIndex 4 the legs go to 1, 2 and 4 in that order;
                    // each insert shifts the later entries.
                    if (startIndex > endIndex) {//逆向
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1), endIndex);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2),
                                sessionElevationResponseList.get(2), startIndex);
                    } else {//顺向
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2),
                                sessionElevationResponseList.get(2), endIndex);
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

}
