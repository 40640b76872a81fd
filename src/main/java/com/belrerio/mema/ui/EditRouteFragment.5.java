package com.belrerio.mema.ui;

import android.Manifest;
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
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.base.BaseActivity;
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
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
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

import pub.devrel.easypermissions.EasyPermissions;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {

    private TextureMapView mapView;
    private MyLineChart lineChart;

    private TextView tvDistance;
    private MediumBoldTextView tvAscent;
    private TextView tvDistanceUnit;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;
    private MediumBoldTextView tvDescent;

    private BaseActivity homeActivity;
    private GaodeNaviHelper gaodeNaviHelper;
    private LatLng curLatLng;
    private List<Marker> markPointList;
    private List<Marker> markerList;

    private int curRideMode;
    private SelectAddRouteDialog selectAddRouteDialog;

    private LineDataSet lineDataSet;//轨迹高程点
    private DisEleListEleAnalysisVo altitudeChartData;//海拔图标数据


    private double minAltitude;
    private double maxAltitude;
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;

    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;
    private List<MarkPointInfo> markPointInfoList;

    /**
     * pos must be a valid index in both markPointInfoList and markPointList. The marker lookup
     * happens only when the image arrives, so the index must still be valid at that point.
     */
    private void loadMarkPointIcon(int pos) {
        String pointsTypeUrl = markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl();
        Glide.with(this).load(pointsTypeUrl).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                View markerView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView imageView = markerView.findViewById(R.id.iv_poi);
                imageView.setImageDrawable(resource);
                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(markerView));
            }
        });
    }

    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        // The first two markers are the origin and the destination, so at least two markers must
        // exist.
        LatLng origin = markerList.get(0).getPosition();
        LatLng dest = markerList.get(1).getPosition();
        gaodeNaviHelper.calculateRoute(origin, dest, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // On failure the last point is taken back, so the map keeps only the points that
                // have a computed route.
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<LatLng> routeList, List<LatLngBean> gpsLatLngList, List<String> disList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(routeList, gpsLatLngList, disList, elevationResponseList);
                setBottomViewState(4);
                // The chart and totals are rebuilt last, after addRouteInfo has received this
                // result.
                updateChart();
            }
        });
    }

    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                Log.e("EditRoute", "updateChart");
                Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                Log.e("EditRoute", "markerList==" + markerList.size());
                Log.e("EditRoute", "markPointList==" + markPointList.size());

                // Tags each marker with its current index. This is redone on every update because
                // adding or removing points shifts the indexes.
                for (int i = 0; i < markerList.size(); i++) {
                    markerList.get(i).setObject("wpt_" + i);
                }
                //计算总距离
                sumDistance = 0;
                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }
                // Distances are summed over all segments joined end to end, so the gap between the
                // last point of one segment and the first point of the next is counted too.
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance = sumDistance + MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude,
                                gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("EditRoute", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("EditRoute", "elevationResponseList==" + elevationResponseList.size());
                List<Double> altitudeList = new ArrayList<>();
                List<double[]> disEleList = new ArrayList<>();
                // Elevations are paired with points by index, so they are used only when both
                // lists have the same size. Otherwise disEleList stays empty, and there is no
                // slope analysis, altitude range or chart data.
                if (elevationResponseList.size() > 0 && (elevationResponseList.size() == gpsLatLngList.size())) {
                    double sumDistance1 = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // Each row holds the running distance from the first point, the elevation,
                        // the latitude and the longitude. showLineChart and addSlopeLine read
                        // these slots by position.
                        double[] itemDisEle = new double[4];
                        if (i == 0) {
                            itemDisEle[0] = 0;
                            itemDisEle[1] = elevationResponseList.get(i).getElevation();
                        } else {
                            sumDistance1 = sumDistance1 +
                                    MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            itemDisEle[0] = sumDistance1;
                            itemDisEle[1] = elevationResponseList.get(i).getElevation();
                        }
                        itemDisEle[2] = gpsLatLngList.get(i).latitude;
                        itemDisEle[3] = gpsLatLngList.get(i).longitude;
                        disEleList.add(itemDisEle);
                        altitudeList.add(elevationResponseList.get(i).getElevation());
                    }
                }

                //坡度分析
                List<EleAnalysisResponseVo> eleAnalysisResponseVos = SlopeUtil.getEleAnalysis(disEleList);
                //装入数据到前台
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, eleAnalysisResponseVos);
                //计算平均爬升坡度
                double rise = AppUtils.getSumRise(disEleList);
                Log.e("EditRoute", "rise==" + rise);
                double avgSlope;
                if (rise != 0) {
                    // Gives the climb as a percentage of the whole route distance; for example, a
                    // rise of 50 over a distance of 2000 gives 2.5. A zero rise gives 0 without
                    // dividing.
                    avgSlope = rise / sumDistance * 100;
                } else {
                    avgSlope = 0;
                }
                Log.e("EditRoute", "avgUpSlope==" + avgSlope);
                // Going through String.valueOf makes the rounding act on the printed decimal. For
                // example, 2.45 becomes 2.5 under HALF_UP rather than following its binary
                // expansion.
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(avgSlope));
                avgUpSlope = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

                // HALF_DOWN rounds an exact half down, so 12.5 becomes 12 and 12.6 becomes 13.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();


                // If there are no elevations, minAltitude and maxAltitude keep their values from
                // the previous run.
                if (altitudeList.size() > 0) {
                    minAltitude = Collections.min(altitudeList);
                    maxAltitude = Collections.max(altitudeList);
                    BigDecimal bd = new BigDecimal(String.valueOf(minAltitude));
                    minAltitude = bd.setScale(0, RoundingMode.HALF_UP).doubleValue();
                    BigDecimal bd2 = new BigDecimal(String.valueOf(maxAltitude));
                    maxAltitude = bd2.setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // Runs after every field it saves has been set in this task. It starts its own
                // background task.
                saveRouteHistory();
            }

            @Override
            public void doOnUIThread(Void result) {
                hideLoadingDialog();
                Log.e("EditRoute", "sumDistance==" + sumDistance);
                UnitBean distanceUnit = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceUnit.getValue());
                tvDistanceUnit.setText(distanceUnit.getUnit());

                UnitBean altitudeUnit = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(altitudeUnit.getValue());
                tvAscentUnit.setText(altitudeUnit.getUnit());

                // The descent views show the average uphill slope as a percentage.
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                // The axis runs from difference[1] up to difference[1] plus five times
                // difference[0]; for example, {20, 100} gives an axis from 100 to 200. Both bounds
                // are computed from the altitudes already converted to the display unit.
                int[] difference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), difference[1] + (difference[0] * 5), difference[1]);
            }
        });
    }

    private long lastOpId;

    private void saveRouteHistory() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                for (RouteLineInfo routeLineInfo : routeLineInfoList) {
                    allGpsList.add(routeLineInfo.getGpsList());
                    allRoadList.add(routeLineInfo.getRoadList());
                    allElevationResponseList.add(routeLineInfo.getElevationResponseList());
                }
                RouteHistory history = new RouteHistory();
                history.setWptInfoList(wptInfoList);
                history.setAllGpsList(allGpsList);
                history.setMarkPointInfoList(markPointInfoList);
                history.setAllRoadList(allRoadList);
                history.setAllElevationResponseList(allElevationResponseList);
                history.setSumDescent(sumDescent);
                history.setSumAscent(sumAscent);
                history.setSumDistance(sumDistance);
                history.setAvgUpSlope(avgUpSlope);
                history.setMinAltitude(minAltitude);
                history.setMaxAltitude(maxAltitude);
                history.setAltitudeChartData(altitudeChartData);
                String json = GsonUtils.beanToJson(history);
                // Each save writes a new file named by the current time in milliseconds, under a
                // folder for the user.
                String routeHistoryPath = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                        + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(routeHistoryPath, json);
                logMsg("lastOpId==" + lastOpId);
                // The previous id is passed in and replaced by the returned one, so each save is
                // linked to the one before it.
                lastOpId = DbUtils.saveRouteHistory(routeHistoryPath, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void result) {
            }
        });
    }

    /**
     * 显示统计图信息
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartData, Drawable drawable, int lineColor, double totalY, double minY) {
        Log.i("showLineChart", "max=" + totalY + "min=" + minY);
        // With no rows the method returns before clear(), so the chart keeps whatever it showed
        // before.
        if (altitudeChartData == null || altitudeChartData.disEle == null || altitudeChartData.disEle.size() == 0) {
            return;
        }
        List<double[]> disEleList = altitudeChartData.disEle;
        lineChart.clear();


        YAxis left = lineChart.getAxisLeft();
        left.removeAllLimitLines();

        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }


        left.setSpaceBottom(0);
        left.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        left.setAxisMinimum((float) minY);
        left.setAxisMaximum((float) totalY);
        // The second argument forces exactly two labels, one at the minimum and one at the
        // maximum.
        left.setLabelCount(2, true);


        List<Entry> entries = new ArrayList<>();
        // X values are shifted by the first row's distance, so the chart always starts at 0.
        double mark = disEleList.get(0)[0];
        for (double[] eleItem : disEleList) {
            Entry entry = new Entry((float) (eleItem[0] - mark), UnitConversionUtil.altitudeData(eleItem[1]));
            entry.setData(new LatLng(eleItem[2], eleItem[3]));
            entries.add(entry);
        }

        double left1 = disEleList.get(0)[0];
        double right1 = disEleList.get(disEleList.size() - 1)[0];

        // The width is truncated to a whole number, and the formatter compares against this
        // truncated value.
        int totalX = (int) (right1 - left1);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the label at or past the right end gets the unit. Values of 10 or less also
                // get a trailing U+2005 space.
                if (value >= totalX) {
                    String val = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(val) > 10) {
                        val = val + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        val = val + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                    return val;
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        lineDataSet = new LineDataSet(entries, "");

        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);

        lineDataSet.setColor(lineColor);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);

        // set the filled area
        lineDataSet.setDrawFilled(true);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // The fill goes down to the left axis minimum instead of zero, so the shaded area stays
        // inside the visible range.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());

        lineDataSet.setFillDrawable(drawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets

        // 坡度分段线
        addSlopeLine(dataSets, disEleList);

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * 添加坡度线
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEleList) {
        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList == null) {
            return;
        }
        for (int i = 0; i < eleAnalysisList.size(); i++) {

            List<Entry> sublist1 = new ArrayList<>();
            double mark2 = disEleList.get(0)[0];
            for (int j = 0; j < disEleList.size(); j++) {
                // Each segment takes the rows from its start index to its end index, both
                // included, and becomes its own dataset drawn over the main line.
                if (j < eleAnalysisList.get(i).getStartDisIndex() || j > eleAnalysisList.get(i).getEndDisIndex()) {
                    continue;
                }
                if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                    sublist1.add(new Entry((float) (disEleList.get(j)[0] - mark2),
                            UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                } else {
                    sublist1.add(new Entry((float) (disEleList.get(j)[0] - mark2),
                            UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                }
            }
            LineDataSet lineDataSetAscent = new LineDataSet(sublist1, "");
            lineDataSetAscent.setDrawIcons(true);
            lineDataSetAscent.setLineWidth(2f);
            lineDataSetAscent.setDrawCircleHole(false);
            lineDataSetAscent.setDrawValues(false);
            lineDataSetAscent.setDrawCircles(false);

            int level = eleAnalysisList.get(i).getLevel();
            // Levels 0 to 4 each have their own color; any other level falls back to the main
            // color.
            if (level == 0) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_0));

            } else if (level == 1) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_1));
            } else if (level == 2) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_2));
            } else if (level == 3) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_3));
            } else if (level == 4) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_4));
            } else {
                lineDataSetAscent.setColor(getResColor(R.color.main_color));
            }

            lineDataSetAscent.setFormLineWidth(1f);
            lineDataSetAscent.setFormSize(5f);
            // With highlighting off here, a touch highlights only the main line dataset, whose
            // entries carry the LatLng.
            lineDataSetAscent.setHighlightEnabled(false);
            dataSets.add(lineDataSetAscent);
        }
    }


    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }


            @Override
            public void onAddPoiClick() {

            }
        });
        selectAddRouteDialog.show();
    }

    private void startPlan() {
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        // Planning starts only when both location permissions are granted and the location service
        // is on. Every other case goes back to the permission check.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(context, perms)) {
            if (AppUtils.isOpenLocationService(context)) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }
    }

}
