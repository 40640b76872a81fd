package com.belrerio.mema.ui;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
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
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {
    private TextureMapView mapView;
    private AMap aMap;

    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private TextView tvDistance;
    private TextView tvDistanceUnit;

    private RouteInfo routeInfo;
    private List<MarkPointInfo> markPointInfoList;
    private List<WptInfo> wptInfoList;
    private MarkPointAdapter markPointAdapter;
    private GaodeNaviHelper gaodeNaviHelper;
    private SaveRouteDialog saveRouteDialog;
    private SetPointDialog setPointDialog;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private TipDialog giveUpDialog;
    private SingleDialog selModeDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    private List<LatLng> wptList;
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLng> trkptList;
    private List<LatLngBean> trkLatLngBeanList;
    private List<LatLng> gpsLatLngList;
    private List<String> wptAdressList;
    private List<ElevationResponse> elevationResponseList;
    private List<String> roadList;
    private List<Integer> indexList;
    private DisEleListEleAnalysisVo altitudeChartData;
    private double minAltitude;
    private double maxAltitude;
    private double avgUpSlope;
    private double sumDistance;
    private int sumAscent;
    private List<Marker> markerList;
    private List<Marker> markPointList;
    private int curRideMode;
    private final Handler handler;

    private void pairXml(File file) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // Clears every per-route list before parsing, so parsing another file does not
                // append to the old route.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                wptAdressList.clear();
                wptInfoList.clear();
                gpsLatLngList.clear();
                PairXmlResult result = XmlUtils.pareXml(file.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                for (LatLngBean bean : wpLatLngBeanList) {
                    // The map takes GCJ-02 coordinates, so trkptList holds converted points for
                    // drawing. gpsLatLngList keeps the raw WGS-84 points at the same indices, for
                    // distances and elevation pairing.
                    double[] doubles = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    wptList.add(latLng);
                    wptAdressList.add(bean.getAddress());
                }
                for (LatLngBean bean : trkLatLngBeanList) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    trkptList.add(latLng);
                    gpsLatLngList.add(new LatLng(bean.latitude, bean.longitude));
                }
                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());
                Log.e("EditRoute", "trkptList==" + trkptList.size());
                Log.e("EditRoute", "roadList==" + roadList.size());
                Log.e("EditRoute", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("EditRoute", "elevationResponseList==" + elevationResponseList.size());
                // Must run after gpsLatLngList and elevationResponseList are filled.
                slopeAnalysis();
                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();
                // Only with more than two waypoints is the track split per leg. indexList ends up
                // as [0, nearest index of each intermediate waypoint, last index]. For example, 4
                // waypoints on 100 track points with nearest indices 30 and 70 gives [0, 30, 70,
                // 99].
                if (wptList.size() > 2) {
                    // for each intermediate waypoint, find the index of the nearest track point
                    for (int i = 0; i < wpLatLngBeanList.size(); i++) {
                        if (i > 0 && i != wpLatLngBeanList.size() - 1) {
                            double minDistance = 268435455D;
                            int index = 0;
                            for (int j = 0; j < gpsLatLngList.size(); j++) {
                                if (j > 0) {
                                    double distance = MapUtils.getDistance(gpsLatLngList.get(j - 1).longitude, gpsLatLngList.get(j - 1).latitude, gpsLatLngList.get(j).longitude, gpsLatLngList.get(j).latitude);
                                }
                                // Compares raw WGS-84 points on both sides, so no GCJ-02 offset
                                // skews the match. A strict "<" keeps the earliest track point
                                // when two are equally close.
                                double distance = MapUtils.getDistance(gpsLatLngList.get(j).longitude, gpsLatLngList.get(j).latitude, wpLatLngBeanList.get(i).longitude, wpLatLngBeanList.get(i).latitude);
                                if (distance < minDistance) {
                                    minDistance = distance;
                                    index = j;
                                }
                            }
                            Log.e("EditRoute", "index==" + index);
                            indexList.add(index);
                        }
                    }
                    indexList.add(0, 0);
                    indexList.add(gpsLatLngList.size() - 1);
                }
            }
        });
    }

    private void slopeAnalysis() {
        List<double[]> doubleList = new ArrayList<>();
        // Each elevation sample is paired with the GPS point of the same index, so the chart is
        // built only when the two lists have equal, non-zero length. Otherwise altitudeChartData
        // keeps its earlier value.
        if (elevationResponseList.size() > 0 && (elevationResponseList.size() == gpsLatLngList.size())) {
            double totalDistance = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                // Row layout is [cumulative distance, elevation, lat, lon]. For points 0, 1, 2
                // with 50 and 30 between them, column 0 reads 0, 50, 80.
                double[] latLngListData = new double[4];
                if (i == 0) {
                    latLngListData[1] = elevationResponseList.get(i).getElevation();
                    latLngListData[0] = 0;
                } else {
                    totalDistance += MapUtils.getDistance(
                            gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                    latLngListData[1] = elevationResponseList.get(i).getElevation();
                    latLngListData[0] = totalDistance;
                }
                latLngListData[2] = gpsLatLngList.get(i).latitude;
                latLngListData[3] = gpsLatLngList.get(i).longitude;
                doubleList.add(latLngListData);
            }
            altitudeChartData = SlopeUtil.extractDisEleList(doubleList, SlopeUtil.getEleAnalysis(doubleList));
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    private void upDateMap() {
        // A file without waypoints still gets start and end markers, taken from the first and last
        // track points. A one-point track puts both markers on the same spot.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                wptList.add(trkptList.get(0));
                wptList.add(trkptList.get(trkptList.size() - 1));
            }
        }
        for (int i = 0; i < wptList.size(); i++) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            // The first marker is labelled A and the last B. Intermediate markers are labelled
            // with their index, and the tag "wpt_" + i identifies them later.
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            Marker marker = addPoint(inflate, wptList.get(i), 0f);
            marker.setObject("wpt_" + i);
            markerList.add(marker);
            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude);
            wptInfo.setLng(wptList.get(i).longitude);
            // The address list can be shorter than wptList when the markers came from track
            // points.
            if (i < wptAdressList.size()) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }

        updateWpt();
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Looks up an address only where none is stored or the stored one begins with the
            // placeholder prefix.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }
        }
        // No split indices means the whole track is drawn as a single route.
        if (indexList.size() == 0) {
            addRouteInfo(trkptList, trkLatLngBeanList, roadList, elevationResponseList);
        } else {
            for (int i = 0; i < indexList.size() - 1; i++) {
                int endIndex = i + 1;
                // Each leg runs from one split index to the next. The +1 is needed because
                // subList's end is exclusive, so neighbouring legs share their boundary point.
                // This requires roadList and elevationResponseList to be exactly as long as
                // trkptList; otherwise subList throws.
                addRouteInfo(trkptList.subList(indexList.get(i), indexList.get(endIndex) + 1), trkLatLngBeanList.subList(indexList.get(i), indexList.get(endIndex) + 1), roadList.subList(indexList.get(i), indexList.get(endIndex) + 1), elevationResponseList.subList(indexList.get(i), indexList.get(endIndex) + 1));
            }
        }
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < trkptList.size(); i++) {
            LatLng latLng = new LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude);
            boundsBuilder.include(latLng);
        }
        int bootMargin = dipToPx(280f);
        int topMargin = dipToPx(90f);
        LatLngBounds latLngBounds = boundsBuilder.build();
        //地图视野变换
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 120, 120, topMargin, bootMargin));
        getCurCity();
        if (routeInfo != null) {
            curRideMode = routeInfo.getRouteType();
            int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
            // The axis spans five steps of altitudeDifference[0] above the base
            // altitudeDifference[1]. For example, [20, 100] gives a range of 100 to 200.
            showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), (altitudeDifference[0] * 5) + altitudeDifference[1], altitudeDifference[1]);
            setBottomViewState(View.INVISIBLE);
            List<MarkPoint> pointsList = routeInfo.getPointsList();
            if (pointsList != null && pointsList.size() > 0) {
                for (int i = 0; i < pointsList.size(); i++) {
                    MarkPoint markPoint = pointsList.get(i);
                    PointTypeEntity pointTypeById = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                    // Mark points whose type id is not in the database are dropped. Ids and
                    // "point_" tags follow the position in pointsList, so they can skip numbers,
                    // while markPointList stays contiguous.
                    if (pointTypeById != null) {
                        Log.e("Route", "pointTypeEntity");
                        double lat = markPoint.getLat();
                        double lon = markPoint.getLon();
                        MarkPointInfo markPointInfo = new MarkPointInfo();
                        // The stored altitude is divided by 100 to two decimals before unit
                        // conversion.
                        markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(markPoint.getAltitude(), 100.0, 2)).getValue()));
                        markPointInfo.setLat(lat);
                        markPointInfo.setLng(lon);
                        markPointInfo.setRoad(markPoint.getRoadName());
                        markPointInfo.setName(markPoint.getPointsName());
                        markPointInfo.setPointTypeEntity(pointTypeById);
                        markPointInfo.setId(i);
                        markPointInfo.setLatLng(markPoint.getLatLon());
                        markPointInfoList.add(markPointInfo);
                        // The marker is drawn at the GCJ-02 position, while markPointInfo keeps
                        // the raw coordinates.
                        double[] latLngDouble = GPSUtil.gps84_To_Gcj02(lat, lon);
                        Marker marker = addPoint(LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false), new LatLng(latLngDouble[0], latLngDouble[1]), 1);
                        marker.setObject("point_" + i);
                        markPointList.add(marker);
                    }
                }
                for (int i = 0; i < markPointList.size(); i++) {
                    loadMarkPointIcon(i);
                }
            }
            markPointAdapter.notifyDataSetChanged();

            sumDistance = routeInfo.getDistance();
            sumAscent = routeInfo.getAscent();
            // The stored slope is divided by 100 to one decimal, so 350 becomes 3.5. It is shown
            // in the descent field with a "%" unit.
            avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1);

            UnitBean unitBean1 = UnitConversionUtil.distanceSetting(sumDistance);
            tvDistance.setText(unitBean1.getValue());
            tvDistanceUnit.setText(unitBean1.getUnit());

            UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(sumAscent);
            tvAscent.setText(unitBean2.getValue());
            tvAscentUnit.setText(unitBean2.getUnit());

            tvDescent.setText(String.valueOf(avgUpSlope));
            tvDescentUnit.setText("%");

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
        // Unregisters only if registered, so a fragment that never subscribed is left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        gaodeNaviHelper.removeListener();
        // Drops every pending callback so none runs against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Nested dialogs are closed before the dialogs that own them.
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
        gaodeNaviHelper.removeListener();
    }

}
