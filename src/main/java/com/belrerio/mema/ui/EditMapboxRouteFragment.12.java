package com.belrerio.mema.ui;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import zhy.com.highlight.HighLight;

public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {
    private MapView mapView;
    private final Handler handler;
    private CameraAnimationsPlugin cameraAnimationsPlugin;

    private RouteInfo routeInfo;
    private TextView tvDistance;
    private MediumBoldTextView tvAscent;
    private MediumBoldTextView tvDescent;
    private TextView tvDistanceUnit;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;

    private SelectAddRouteDialog selectAddRouteDialog;
    private int curRideMode;

    private List<PointAnnotation> markerList;
    private List<PointAnnotation> markPointList;
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;
    private List<String> wptAdressList;
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;

    private TipDialog giveUpDialog;
    private DisEleListEleAnalysisVo altitudeChartData;

    private SaveRouteDialog saveRouteDialog;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    private SingleDialog selModeDialog;

    private List<WptInfo> wptInfoList;

    private HighLight mHightLight;
    private DeviceNotConnectDialog deviceNotConnectDialog;

    private boolean isShow3d;
    private double sumDistance;
    private int sumAscent;
    private double avgUpSlope;
    private double maxAltitude;
    private double minAltitude;

    /**
     * wpt解析数据
     */
    private List<Point> wptList;

    /**
     * trk解析数据
     */
    private List<Point> trkptList;

    /**
     * 道路解析数据
     */
    private List<String> roadList;

    /**
     * 高程分析数据
     */
    private List<ElevationResponse> elevationResponseList;

    /**
     * 途经点序号
     */
    private List<Integer> indexList;


    private void pairXml(File mapboxRouteXmlFile) {

        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                // This runs on the UI thread after the parse, so the map is only drawn from fully
                // populated lists.
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // The shared lists are cleared before parsing so that loading another file
                // replaces the previous route instead of appending to it.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                wptAdressList.clear();
                wptInfoList.clear();
                PairXmlResult result = XmlUtils.pareXml(mapboxRouteXmlFile.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                //保存地址
                for (LatLngBean latLngBean : wpLatLngBeanList) {
                    wptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                    wptAdressList.add(latLngBean.getAddress());
                }
                for (LatLngBean latLngBean : trkLatLngBeanList) {
                    trkptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }

                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());

                Log.e("RouteFragment", "trkptList==" + trkptList.size());
                Log.e("RouteFragment", "roadList==" + roadList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());


                slopeAnalysis();

                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();

                // Via-point indexes are only needed when there is at least one waypoint between
                // the start and the end. Each intermediate waypoint is matched to its nearest
                // track point by a linear scan over the whole track.
                if (wptList.size() > 2) {
                    //需要计算途经点序号
                    //前后各补一个起点和终点
                    for (int i = 0; i < wpLatLngBeanList.size(); i++) {
                        //跳过起点和终点
                        if (i > 0 && i != wpLatLngBeanList.size() - 1) {
                            //遍历gpx最近点
                            double minDistance = 268435455;
                            int minIndex = 0;
                            for (int j = 0; j < trkLatLngBeanList.size(); j++) {
                                double distance = MapUtils.getDistance(trkLatLngBeanList.get(j).longitude, trkLatLngBeanList.get(j).latitude, wpLatLngBeanList.get(i).longitude, wpLatLngBeanList.get(i).latitude);
                                if (distance < minDistance) {
                                    minDistance = distance;
                                    minIndex = j;
                                }
                            }
                            Log.e("RouteFragment", "index==" + minIndex);
                            indexList.add(minIndex);
                        }
                    }
                    //添加起点A终点B下标
                    indexList.add(0, 0);
                    indexList.add(trkLatLngBeanList.size() - 1);
                }
            }
        });
    }

    /**
     * 坡度分析
     */
    private void slopeAnalysis() {
        List<double[]> gpxLineList = new ArrayList<>();

        // The chart is only built when there is exactly one elevation sample per track point.
        // Otherwise altitudeChartData keeps whatever value it had before.
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == trkptList.size()) {
            double distance = 0, disItem;
            double elevation = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] point = new double[4];
                if (i == 0) {
                    elevation = elevationResponseList.get(i).getElevation();
                    distance = 0;
                } else {
                    disItem = MapUtils.getDistance(trkptList.get(i - 1).longitude(), trkptList.get(i - 1).latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                    distance += disItem;
                    elevation = elevationResponseList.get(i).getElevation();
                }
                point[1] = elevation;
                // Each row is {cumulative distance, elevation, latitude, longitude}. For three
                // points 100 apart, the distances are 0, 100 and 200.
                point[0] = distance;
                point[2] = trkptList.get(i).latitude();
                point[3] = trkptList.get(i).longitude();
                gpxLineList.add(point);
            }

            altitudeChartData = SlopeUtil.extractDisEleList(gpxLineList, SlopeUtil.getEleAnalysis(gpxLineList));

            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    private void upDateMap() {
        // A route with no waypoints gets its start A and end B from the first and last track
        // point. An empty track leaves it with no markers.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                //添加起点A和终点B
                wptList.add(0, trkptList.get(0));
                wptList.add(trkptList.get(trkptList.size() - 1));
            }
        }
        for (int i = 0; i < wptList.size(); i++) {
            View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = viewMark.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }

            PointAnnotation pointAnnotation = addPoint(viewMark, wptList.get(i), 0);

            if (pointAnnotation != null) {
                JsonObject object = new JsonObject();
                // wpt_id holds the marker's position in wptList, so a tapped marker can be mapped
                // back to its waypoint.
                object.addProperty("wpt_id", i);
                pointAnnotation.setData(object);
            }

            markerList.add(pointAnnotation);

            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude());
            wptInfo.setLng(wptList.get(i).longitude());
            // Waypoints taken from the track have no parsed address, so the address list can be
            // shorter than wptList.
            if (wptAdressList.size() > i) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }
        updateWpt();

        //获取地址
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Addresses that are empty or start with 途经点 are looked up again.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }
        }
        if (indexList.size() == 0) {
            addRouteInfo(trkptList, trkLatLngBeanList, roadList, elevationResponseList);
        } else {
            for (int i = 0; i < indexList.size() - 1; i++) {
                // Each leg runs from one via-point index to the next, inclusive (hence the +1), so
                // neighbouring legs share their boundary point. For example, indexList [0, 40, 99]
                // gives subList(0, 41) and subList(40, 100). The indexes must ascend, and roadList
                // and elevationResponseList must be at least as long as trkptList, or subList
                // throws.
                addRouteInfo(trkptList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , trkLatLngBeanList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , roadList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , elevationResponseList.subList(indexList.get(i), indexList.get(i + 1) + 1));
            }
        }

        // This fits the whole track with 80 top and bottom and 40 left and right padding, at
        // bearing 0 and pitch 0. The pitch change below is applied relative to that.
        CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(LineString.fromLngLats(trkptList), new EdgeInsets(dipToPx(80), dipToPx(40), dipToPx(80), dipToPx(40)), 0d, 0d);
        mapView.getMapboxMap().setCamera(cameraOptions);

        if (isShow3d) {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }

        getCurCity();

        if (routeInfo != null) {
            //更新包含途经点等详情
            curRideMode = routeInfo.getRouteType();


            //更新坡度图
            int[] diffs = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));

            DisEleListEleAnalysisVo altitudeChartData1 = altitudeChartData;
            Drawable chartDrawable = getResDrawable(R.drawable.fade_ele_1);
            int lineColor = getResColor(R.color.main_color);
            int eleY = diffs[1];
            // For example, diffs {20, 100} gives a chart height of 20 * 5 + 100 = 200 and eleY
            // 100.
            int height = diffs[0] * 5 + diffs[1];

            showLineChart(altitudeChartData1, chartDrawable, lineColor, height, eleY);

            setBottomViewState(View.INVISIBLE);

            List<MarkPoint> cxMapPointsList = routeInfo.getPointsList();

            if (cxMapPointsList != null && cxMapPointsList.size() > 0) {
                for (int i = 0; i < cxMapPointsList.size(); i++) {
                    MarkPoint cxMapPoint = cxMapPointsList.get(i);
                    PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(cxMapPoint.getPointsTypeNo());

                    // Mark points whose type is not found in the database are skipped entirely.
                    if (pointTypeEntity != null) {
                        Log.e("Route", "pointTypeEntity");
                        double latitude = cxMapPoint.getLat();
                        double longitude = cxMapPoint.getLon();

                        MarkPointInfo markPointInfo = new MarkPointInfo();
                        // The stored altitude is divided by 100 to two places, so 12345 becomes
                        // 123.45 before unit conversion.
                        markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(cxMapPoint.getAltitude(), 100.0, 2)).getValue()));
                        markPointInfo.setLat(latitude);
                        markPointInfo.setLng(longitude);
                        markPointInfo.setRoad(cxMapPoint.getRoadName());
                        markPointInfo.setName(cxMapPoint.getPointsName());
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        // The id is the position in the route's point list. Skipped points
                        // therefore leave gaps in the ids, and the ids do not index
                        // markPointInfoList directly.
                        markPointInfo.setId(i);
                        markPointInfo.setLatLng(cxMapPoint.getLatLon());
                        markPointInfoList.add(markPointInfo);

                        View markPointView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        PointAnnotation poiMarkAnnotation = addPoint(markPointView, Point.fromLngLat(longitude, latitude), 50);
                        if (poiMarkAnnotation != null) {
                            JsonObject object = new JsonObject();
                            object.addProperty("mark_point_id", i);
                            poiMarkAnnotation.setData(object);
                            markPointList.add(poiMarkAnnotation);
                        }
                    }
                }

                // This index runs over markPointList, which only holds annotations that were
                // actually created.
                for (int i = 0; i < markPointList.size(); i++) {
                    loadMarkPointIcon(i);
                }
            }
            markPointAdapter.notifyDataSetChanged();

            sumDistance = routeInfo.getDistance();
            sumAscent = routeInfo.getAscent();

            // The average up-slope is stored times 100, so 520 is shown as 5.2.
            avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1);

            //更新数据
            UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
            tvDistance.setText(unitBean.getValue());
            tvDistanceUnit.setText(unitBean.getUnit());
            //上升，平均坡度处理
            UnitBean ascentUnit = UnitConversionUtil.altitudeSetting1(sumAscent);
            tvAscent.setText(ascentUnit.getValue());
            tvAscentUnit.setText(ascentUnit.getUnit());

            // The descent field shows the average up-slope in percent, not a descent value.
            tvDescent.setText(String.valueOf(avgUpSlope));
            tvDescentUnit.setText("%");

            //更新历史记录
            saveRouteHistory();

            hideLoadingDialog();
        } else {
            setBottomViewState(View.INVISIBLE);
            updateChart();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("RouteFragment", "onDestroyView");
        // Unregistering only happens if this fragment is currently registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
        }

        // Pending posts are dropped so that no queued runnable touches the views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        // Dialogs obtained from the save and mark-point dialogs are closed through their owners
        // before the owners themselves are closed below.
        if (saveRouteDialog != null) {
            closeDialogSafety(saveRouteDialog.getRecommendDialog());
            closeDialogSafety(saveRouteDialog.getRideTypeDialog());
        }

        if (editMarkPoiDialog != null) {
            closeDialogSafety(editMarkPoiDialog.getAltitudeDialog());
        }

        if (addMarkPoiDialog != null) {
            closeDialogSafety(addMarkPoiDialog.getAltitudeDialog());
        }

        closeDialogSafety(selectAddRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(selectRideModeDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
    }
}
