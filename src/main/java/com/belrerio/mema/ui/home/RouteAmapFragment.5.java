package com.belrerio.mema.ui.home;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteHistory;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {
    // 地图
    private TextureMapView mapView;
    /**
     * Returned by DbUtils.saveRouteHistory and passed back on the next save.
     */
    private long lastOpId; // 上一次历史航线记录表ID
    // 底部作用域
    private TextView tvDistance;
    private MediumBoldTextView tvAscent;
    private MediumBoldTextView tvDescent;
    private TextView tvDistanceUnit;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;
    private MyLineChart lineChart;

    private MarkPointAdapter markPointAdapter;

    // 规划
    private List<Marker> markerList; //航点
    private List<Marker> markPointList; // 标记点
    private List<WptInfo> wptInfoList; // 路书规划点的所有航点集合
    private List<MarkPointInfo> markPointInfoList; // 标记点集合
    private List<RouteLineInfo> routeLineInfoList; // 全部路线轨迹数据集合
    // 智能导航
    private int curRideMode;
    private GaodeNaviHelper gaodeNaviHelper;

    // 总距离
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double maxAltitude, minAltitude; // 海拔范围

    // 图表数据
    private LineDataSet lineDataSet;
    private DisEleListEleAnalysisVo altitudeChartData;

    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View mark = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = mark.findViewById(R.id.tv_name);
            // A single waypoint is labelled "A", because the first-index check wins over the
            // last-index check.
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            Marker routeMarker = addPoint(mark, new LatLng(wptInfoList.get(i).getLat(), wptInfoList.get(i).getLng()), 0f);
            routeMarker.setObject("wpt_" + (i));
            markerList.add(routeMarker);
        }
    }

    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            // Ids are reset to the list index so the "point_i" tag, the adapter rows and
            // markPointList positions all agree.
            markPointInfoList.get(i).setId(i);
            View markPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            // Mark points are converted from WGS-84 to GCJ-02 before placing. Waypoints are placed
            // with their stored coordinates unchanged.
            double[] gcj08base = GPSUtil.gps84_To_Gcj02(markPointInfoList.get(i).getLat(), markPointInfoList.get(i).getLng());
            Marker routeMarker = addPoint(markPoint, new LatLng(gcj08base[0], gcj08base[1]), 1f);
            routeMarker.setObject("point_" + (i));
            markPointList.add(routeMarker);
        }
        markPointAdapter.notifyDataSetChanged();
        // Icons load only after every marker exists, because loadMarkPointIcon looks the marker up
        // in markPointList by the same index.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    @SuppressLint("CheckResult")
    private void loadMarkPointIcon(int pos) {
        String imgUrl = markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl();
        ((RequestBuilder) Glide.with(this).load(imgUrl).dontAnimate()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A fresh view is inflated because fromView takes a snapshot of the view at that
                // moment. Changing the view later would not update the marker.
                View markPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                ivPoi.setImageDrawable(resource);
                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(markPoint));
            }
        });
    }

    /**
     * 路线规划
     */
    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        // Only the first two markers are used as start and end, so at least two must exist.
        LatLng start = markerList.get(0).getPosition();
        LatLng end = markerList.get(1).getPosition();
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // A failed search removes the point that started it.
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(pointList, gpsList, roadList, elevationResponseList);
                // The chart and totals are recomputed from all segments after the new one is
                // added.
                setBottomViewState(4);
                updateChart();
            }
        });
    }

    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                Log.e("RouteFragment", "updateChart");
                Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                Log.e("RouteFragment", "markerList==" + markerList.size());
                Log.e("RouteFragment", "markPointList==" + markPointList.size());
                // Tags are renumbered in the current marker order, so "wpt_i" always matches the
                // marker's list index.
                for(int i = 0; i < markerList.size(); i++){
                    markerList.get(i).setObject("wpt_" + i);
                }
                sumDistance = 0d;
                List<LatLngBean> gpsLatLngList = new ArrayList<>(); //规划线路所有的GPS信息
                List<ElevationResponse> elevationResponseList = new ArrayList<>(); // 规划线路所有的海拔信息
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }
                // With fewer than two points the distance stays 0.
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }
                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());
                List<Double> eleList = new ArrayList<>();
                List<double[]> elePointDataList = new ArrayList<>();
                // Elevation points are built only when every GPS point has an elevation. Otherwise
                // elePointDataList stays empty and the chart, rise and altitude range get no new
                // data.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double distance = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // Layout: [0] cumulative distance from the first point, [1] elevation, [2]
                        // latitude, [3] longitude. showLineChart and addSlopeLine read these same
                        // slots.
                        double[] elevationPoiData = new double[4];
                        if (i == 0) {
                            elevationPoiData[1] = elevationResponseList.get(i).getElevation();
                            elevationPoiData[0] = 0;
                        } else {
                            distance = distance + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            elevationPoiData[1] = elevationResponseList.get(i).getElevation();
                            elevationPoiData[0] = distance;
                        }
                        elevationPoiData[2] = (gpsLatLngList.get(i).latitude);
                        elevationPoiData[3] = (gpsLatLngList.get(i).longitude);
                        elePointDataList.add(elevationPoiData);

                        eleList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> sourceDataList = SlopeUtil.getEleAnalysis(elePointDataList);
                altitudeChartData = SlopeUtil.extractDisEleList(elePointDataList, sourceDataList);

                double rise = AppUtils.getSumRise(elePointDataList);
                Log.e("RouteFragment", "rise==" + rise);
                double avgUpSlope = 0d;//平均爬升
                if (rise != 0) {
                    // Percentage of climb over the whole route, e.g. 120 / 6000 * 100 = 2.0. With
                    // zero rise the slope stays 0, so no division takes place.
                    avgUpSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + avgUpSlope);

                // The decimal string form rounds the value as printed, so 2.05 becomes 2.1 rather
                // than following its binary value. The slope is kept to one decimal, e.g. rise 120
                // over sumDistance 6000 gives 2.0.
                RouteAmapFragment.this.avgUpSlope = new BigDecimal(String.valueOf(avgUpSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // HALF_DOWN sends exact halves down: 12.5 becomes 12 and 12.6 becomes 13.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                // Descent is always stored as 0.0. The descent text view shows the average slope
                // instead.
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // The range is set only when there are elevations. Otherwise minAltitude and
                // maxAltitude keep the values from the previous run.
                if (eleList.size() > 0) {
                    minAltitude = Collections.min(eleList);
                    maxAltitude = Collections.max(eleList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }
                // Runs last so the saved record holds the totals computed above. It schedules its
                // own background task.
                saveRouteHistroy();
            }

            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                Log.e("RouteFragment", "sumDistance==" + sumDistance);
                UnitBean distanceBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceBean.getValue());
                tvDistanceUnit.setText(distanceBean.getUnit());

                UnitBean dPlusBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(dPlusBean.getValue());
                tvAscentUnit.setText(dPlusBean.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                        altitudeDifference[0] * 5 + altitudeDifference[1], altitudeDifference[1]);
            }
        });
    }


    /**
     * 将当前规划数据存储到历史航线记录表
     */
    private void saveRouteHistroy() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>(); //规划线路所有的GPS信息
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                // One inner list per segment, so segment boundaries survive in the saved file.
                for (RouteLineInfo vo : routeLineInfoList) {
                    allGpsList.add(vo.getGpsList());
                    allRoadList.add(vo.getRoadList());
                    allElevationResponseList.add(vo.getElevationResponseList());
                }

                RouteHistory routeHistory = new RouteHistory();
                routeHistory.setWptInfoList(wptInfoList);
                routeHistory.setAllGpsList(allGpsList);
                routeHistory.setMarkPointInfoList(markPointInfoList);
                routeHistory.setAllRoadList(allRoadList);
                routeHistory.setAllElevationResponseList(allElevationResponseList);
                routeHistory.setSumDescent(sumDescent);
                routeHistory.setSumAscent(sumAscent);
                routeHistory.setSumDistance(sumDistance);
                routeHistory.setAvgUpSlope(avgUpSlope);
                routeHistory.setMinAltitude(minAltitude);
                routeHistory.setMaxAltitude(maxAltitude);
                routeHistory.setAltitudeChartData(altitudeChartData);

                String json = GsonUtils.beanToJson(routeHistory);
                // The file name is the current time in milliseconds under the user's route_history
                // folder, so each save writes a new file.
                String routePath = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                        + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(routePath, json);
                logMsg("lastOpId==" + lastOpId);
                // The previous id is passed in and the returned id is kept for the next save.
                lastOpId = DbUtils.saveRouteHistory(routePath, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });

    }


    /**
     * 显示海拔曲线图
     */
    private void showLineChart(DisEleListEleAnalysisVo data, Drawable drawable, int color, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (data != null) {
            List<double[]> disEleList = data.disEle;
            // With no data the method returns early and the chart keeps what it last showed.
            if (disEleList != null && disEleList.size() != 0) {
                lineChart.clear();
                YAxis yAxis = lineChart.getAxisLeft();
                yAxis.removeAllLimitLines();
                if (lineChart.getData() == null || ((LineData) lineChart.getData()).getDataSetCount() <= 0) {
                } else {
                    ((LineData) lineChart.getData()).removeDataSet(0);
                }
                yAxis.setSpaceBottom(0);
                yAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return String.valueOf(Math.round(value));
                    }
                });
                yAxis.setAxisMinimum((float) min);
                yAxis.setAxisMaximum((float) max);
                // Forced to two labels: only the axis minimum and maximum are labelled.
                yAxis.setLabelCount(2, true);

                List<Entry> values = new ArrayList<>();
                double startX = disEleList.get(0)[0];
                for (double[] tempData : disEleList) {
                    // X values are shifted so the first point sits at 0. Each entry carries its
                    // coordinate as data.
                    Entry entry = new Entry((float) (tempData[0] - startX), UnitConversionUtil.altitudeData(tempData[1]));
                    entry.setData(new LatLng(tempData[2], tempData[3]));
                    values.add(entry);
                }
                double timeEle = disEleList.get(disEleList.size() - 1)[0];
                double timeMinus = disEleList.get(0)[0];
                // Truncated to whole units. The last label is the one at or beyond this value.
                int totalX = (int) (timeEle - timeMinus);

                XAxis xAxis = lineChart.getXAxis();
                xAxis.setAxisMinimum(0);
                xAxis.setAxisMaximum(totalX);
                xAxis.setLabelCount(4, true);
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Only the last label carries the unit. When that value is 10 or less, a
                        // U+2005 space is added after it.
                        if (value >= totalX) {
                            String aimDistance = UnitConversionUtil.distanceSetting(value).getValue();
                            if (Double.parseDouble(aimDistance) > 10) {
                                return aimDistance + "(" + UnitConversionUtil.getUnit() + ")";
                            } else {
                                return aimDistance + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                            }
                        } else {
                            return UnitConversionUtil.distanceSetting(value).getValue();
                        }
                    }
                });

                lineDataSet = new LineDataSet(values, "");
                lineDataSet.setDrawIcons(true);
                lineDataSet.setLineWidth(1.0f);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setColor(color);
                lineDataSet.setFormLineWidth(1f);
                lineDataSet.setFormSize(5.f);
                lineDataSet.setIconsOffset(MPPointF.getInstance(5.f, 5.f));
                // The fill goes down to the axis minimum, not to zero, so it reaches the chart
                // bottom when altitudes sit well above 0.
                lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
                lineDataSet.setDrawFilled(true);
                lineDataSet.setFillDrawable(drawable);
                lineDataSet.setDrawHorizontalHighlightIndicator(false);

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(lineDataSet);
                addSlopeLine(dataSets, disEleList);

                LineData lineData = new LineData(dataSets);

                lineChart.setData(lineData);
                lineChart.invalidate();
            }
        }
    }

    private void addSlopeLine(ArrayList<ILineDataSet> lineDataSetList, List<double[]> disEleList) {
        // This reads the field, not a parameter, so altitudeChartData must be set before
        // showLineChart runs.
        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList != null) {
            for (int i = 0; i < eleAnalysisList.size(); i++) {
                List<Entry> values = new ArrayList<>();
                double startX = disEleList.get(0)[0];
                for (int j = 0; j < disEleList.size(); j++) {
                    // Each slope segment covers indices from start to end inclusive. Its x values
                    // use the same offset as the base line, so it overlays that line exactly.
                    if (j >= eleAnalysisList.get(i).getStartDisIndex() && j <= eleAnalysisList.get(i).getEndDisIndex()) {
                        if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                            values.add(new Entry((float) (disEleList.get(j)[0] - startX),
                                    UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                        } else {
                            values.add(new Entry((float) (disEleList.get(j)[0] - startX),
                                    UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                        }
                    }
                }
                LineDataSet tempLineDataSet = new LineDataSet(values, "");
                tempLineDataSet.setDrawIcons(true);
                tempLineDataSet.setLineWidth(2f);
                tempLineDataSet.setDrawCircleHole(false);
                tempLineDataSet.setDrawValues(false);
                tempLineDataSet.setDrawCircles(false);
                // Levels 0 to 4 get their own slope colour. Any other level uses the main colour.
                int lev = eleAnalysisList.get(i).getLevel();
                if (lev == 0) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_0));
                } else if (lev == 1) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_1));
                } else if (lev == 2) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_2));
                } else if (lev == 3) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_3));
                } else if (lev == 4) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    tempLineDataSet.setColor(getResColor(R.color.main_color));
                }
                tempLineDataSet.setFormLineWidth(1f);
                tempLineDataSet.setFormSize(5.f);
                // Only the base line responds to touch highlighting.
                tempLineDataSet.setHighlightEnabled(false);
                lineDataSetList.add(tempLineDataSet);
            }
        }

    }

}
