package com.belrerio.mema.ui.home;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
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
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private MapView mapView;

    private int curRideMode;
    private MapboxNaviHelper mapboxNaviHelper;
    private List<RouteLineInfo> routeLineInfoList;
    private DisEleListEleAnalysisVo altitudeChartData;
    private LineDataSet lineDataSet;
    private MyLineChart lineChart;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double minAltitude;
    private double maxAltitude;
    private List<MarkPointInfo> markPointInfoList;
    private long lastOpId;
    private List<PointAnnotation> markerList;
    private List<WptInfo> wptInfoList;
    private MarkPointAdapter markPointAdapter;
    private List<PointAnnotation> markPointList;

    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);

            // The first point is labelled "A" and the last "B". The points between are numbered by
            // index. A single waypoint shows "A", because the first check wins.
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }

            // A null annotation is still added to markerList, so markerList positions keep
            // matching wptInfoList.
            PointAnnotation pointAnnotation = addPoint(view, Point.fromLngLat(wptInfoList.get(i).getLng(), wptInfoList.get(i).getLat()));

            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("wpt_id", i);
                pointAnnotation.setData(jsonObject);
            }
            markerList.add(pointAnnotation);

        }
    }

    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            // Ids are reset to list position so that mark_point_id and the adapter rows agree.
            markPointInfoList.get(i).setId(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);

            PointAnnotation pointAnnotation = addPoint(view, Point.fromLngLat(markPointInfoList.get(i).getLng(), markPointInfoList.get(i).getLat()));
            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mark_point_id", i);
                pointAnnotation.setData(jsonObject);
            }

            markPointList.add(pointAnnotation);

        }
        markPointAdapter.notifyDataSetChanged();
        // Icons load only after every annotation is in markPointList, because the async callback
        // looks up markPointList.get(pos).
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    private void loadMarkPointIcon(int pos) {
        //加载地图标记图片
        Glide.with(this)
                .load(markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // A fresh view is inflated with the loaded drawable and replaces the
                        // placeholder icon of the annotation at the same position.
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        updatePointIcon(markPointList.get(pos), view);
                    }
                });
    }


    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        // At least two markers are needed, and only the first two are used as origin and
        // destination.
        Point origin = markerList.get(0).getPoint();
        Point destination = markerList.get(1).getPoint();
        mapboxNaviHelper.calculateRoute(origin, destination, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> waypoints, List<LatLngBean> gpsLatLngList, List<String> roadTypeList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(waypoints, gpsLatLngList, roadTypeList, elevationResponseList);
                setBottomViewState(BottomSheetBehavior.STATE_COLLAPSED);
                updateChart();

            }

            @Override
            public void onFailure() {
                // On failure the last point is taken back before the error is shown.
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }
        });
    }

    /**
     * The UI part only reads the fields that the IO part stores: totals, slope, altitudes and
     * chart data.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();

                Log.e("RouteFragment", "sumDistance==" + sumDistance);

                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());
                UnitBean ascentBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(ascentBean.getValue());
                tvAscentUnit.setText(ascentBean.getUnit());
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                // The y axis runs from altitudeDifference[1] up by five steps of
                // altitudeDifference[0]. For example, {20, 100} gives 100 to 200.
                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);

            }

            @Override
            public void doOnIOThread() {
                Log.e("RouteFragment", "updateChart");
                Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                Log.e("RouteFragment", "markerList==" + markerList.size());
                Log.e("RouteFragment", "markPointList==" + markPointList.size());

                // Waypoint ids are renumbered by list position, so after points are added or
                // removed, wpt_id matches the marker's index again.
                for (int i = 0; i < markerList.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wpt_id", i);
                    markerList.get(i).setData(jsonObject);
                }

                // The distance is summed with +=, and the field still holds the previous route's
                // total, so it must start from zero. With fewer than two points it stays 0.
                sumDistance = 0;

                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }

                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());

                List<Double> allEleList = new ArrayList<>();
                double distance = 0;
                List<double[]> distanceEleLatLngList = new ArrayList<>();
                if (elevationResponseList.size() > 0) {
                    // Elevations are used only when there is exactly one per GPS point. Otherwise
                    // distanceEleLatLngList stays empty, the chart data and rise come from an
                    // empty list, and minAltitude and maxAltitude keep their earlier values.
                    if (elevationResponseList.size() == gpsLatLngList.size()) {
                        for (int i = 0; i < elevationResponseList.size(); i++) {
                            //距离 高度 纬度 经度
                            double[] disEleLatLngData = new double[4];
                            // Index 0 is the cumulative distance from the first point. Each later
                            // point adds only the segment from the point before it, so the values
                            // never decrease.
                            if (i == 0) {
                                disEleLatLngData[0] = 0;
                                disEleLatLngData[1] = elevationResponseList.get(i).getElevation();
                            } else {
                                distance += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                                disEleLatLngData[0] = distance;
                                disEleLatLngData[1] = elevationResponseList.get(i).getElevation();
                            }
                            disEleLatLngData[2] = gpsLatLngList.get(i).latitude;
                            disEleLatLngData[3] = gpsLatLngList.get(i).longitude;
                            distanceEleLatLngList.add(disEleLatLngData);
                            allEleList.add(elevationResponseList.get(i).getElevation());
                        }
                    }
                }

                List<EleAnalysisResponseVo> eleAnalysisResponseVoList = SlopeUtil.getEleAnalysis(distanceEleLatLngList);
                altitudeChartData = SlopeUtil.extractDisEleList(distanceEleLatLngList, eleAnalysisResponseVoList);

                double rise = AppUtils.getSumRise(distanceEleLatLngList);
                Log.e("RouteFragment", "rise==" + rise);
                double upSlope = 0;
                // The guard only covers a zero rise. A nonzero rise needs a nonzero sumDistance,
                // because otherwise the quotient is infinite and the BigDecimal built from its
                // string on the next line throws NumberFormatException. Example: a rise of 120 m
                // over 4000 m gives 3.0.
                if (rise != 0) {
                    upSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + upSlope);
                // The BigDecimal is built from the decimal string, so rounding works on the
                // printed digits, not the binary value. For example, 3.45 rounds HALF_UP to 3.5.
                avgUpSlope = new BigDecimal(String.valueOf(upSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // HALF_DOWN rounds an exact half down and anything above it up. For example, 12.5
                // gives 12 and 12.51 gives 13.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                if (allEleList.size() > 0) {
                    minAltitude = Collections.min(allEleList);
                    maxAltitude = Collections.max(allEleList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // This is called at the end of the IO part, so the saved snapshot holds the totals
                // that were just computed.
                saveRouteHistroy();
            }
        });
    }

    private void saveRouteHistroy() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                for (RouteLineInfo bean : routeLineInfoList) {
                    allGpsList.add(bean.getGpsList());
                    allRoadList.add(bean.getRoadList());
                    allElevationResponseList.add(bean.getElevationResponseList());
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
                //存储到本地文件
                String path = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(path, json);
                logMsg("lastOpId==" + lastOpId);
                // The id returned is kept and passed to the next save.
                lastOpId = DbUtils.saveRouteHistory(path, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });
    }

    private void showLineChart(DisEleListEleAnalysisVo dataBean, Drawable fillDrawable, int fillColor, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        // With no data the method returns before clearing, so the previous chart stays on screen.
        if (dataBean == null) {
            return;
        }
        List<double[]> disEle = dataBean.disEle;
        if (disEle == null || disEle.size() == 0) {
            return;
        }

        // The chart is cleared and the old data set removed, so repeated redraws don't stack
        // lines.
        lineChart.clear();

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.removeAllLimitLines();

        // 移除旧的数据集
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

        yAxis.setSpaceBottom(0);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are rounded to whole numbers.
                return String.valueOf(Math.round(value));
            }

        });
        yAxis.setAxisMinimum((float) min);
        yAxis.setAxisMaximum((float) max);
        // With the count forced to 2, only the axis minimum and maximum are labelled.
        yAxis.setLabelCount(2, true);


        List<Entry> values = new ArrayList<>();
        double beginDistance = disEle.get(0)[0];
        for (double[] pointData : disEle) {
            // X is measured from the first point, so the chart starts at 0. For example, a point
            // at 1500 m after a start at 1200 m plots at 300. The entry carries its location, with
            // longitude in index 3 and latitude in index 2.
            Entry entry = new Entry((float) (pointData[0] - beginDistance), UnitConversionUtil.altitudeData(pointData[1]));
            entry.setData(Point.fromLngLat(pointData[3], pointData[2]));
            values.add(entry);
        }


        double beginX = disEle.get(0)[0];
        double endX = disEle.get(disEle.size() - 1)[0];
        // The span is truncated to whole units. For example, 4321.8 gives 4321.
        int size = (int) (endX - beginX);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(size);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the label at or beyond the axis end gets the unit. When its number is 10 or
                // less, a four-per-em space (U+2005) is also appended.
                if (value >= size) {
                    UnitBean distanceBean = UnitConversionUtil.distanceSetting(value);
                    double v = Double.parseDouble(distanceBean.getValue());
                    if (v > 10) {
                        return distanceBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return distanceBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        // 设置数据1  参数1：数据源 参数2：图例名称
        lineDataSet = new LineDataSet(values, "");
        lineDataSet.setDrawIcons(true);                     // 设置是否显示圆点处的资源文件

        lineDataSet.setLineWidth(1f);                       // 设置线的宽度
        lineDataSet.setDrawCircleHole(false);               // 设置是否显示空心圆点
        lineDataSet.setDrawValues(false);                   // 设置是否显示线上资源的字体值

        lineDataSet.setDrawCircles(false);                   // 设置是否显示圆点

        lineDataSet.setColor(fillColor);
        lineDataSet.setFormLineWidth(1f);                   // 设置图例线条宽度
        lineDataSet.setFormSize(5f);                        // 设置图例形状大小

        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // The fill reaches down to the axis minimum instead of zero, so it ends at the chart's
        // lower edge.
        lineDataSet.setFillFormatter((iLineDataSet, lineDataProvider) -> {
            return lineChart.getAxisLeft().getAxisMinimum();
        });
        // 如果是false的话就不绘制填充
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(fillDrawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        // The slope lines go into the same list before LineData is built, so they are drawn
        // together with the elevation line.
        addSlopeLine(dataSets, disEle);
        // 将数据插入
        LineData lineData = new LineData(dataSets);
        // 设置数据
        lineChart.setData(lineData);
        // 刷新
        lineChart.invalidate();

    }


}
