package com.belrerio.mema.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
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
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ThirdRouteActivity;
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
import com.belrerio.mema.dialog.SelectAddRouteDialog;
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

public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {
    private MapView mapView;
    private double sumDistance;
    private double avgUpSlope;
    private int sumAscent = 0;
    private double sumDescent = 0;
    private double minAltitude = 0;
    private double maxAltitude = 0;
    private long lastOpId;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private LineDataSet lineDataSet;
    private DisEleListEleAnalysisVo altitudeChartData;
    private MyLineChart lineChart;
    private List<WptInfo> wptInfoList;
    private List<RouteLineInfo> routeLineInfoList;
    private List<MarkPointInfo> markPointInfoList;
    private List<PointAnnotation> markPointList;
    private MarkPointAdapter markPointAdapter;
    private List<PointAnnotation> markerList;
    private MapboxNaviHelper mapboxNaviHelper;
    private int curRideMode;

    /**
     * Rebuilds one annotation per mark point. Each info's id is reset to its list index, and the
     * same index is stored as "mark_point_id", so an annotation can be traced back to its info.
     */
    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            markPointInfoList.get(i).setId(i);
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            Point point = Point.fromLngLat(markPointInfoList.get(i).getLng(), markPointInfoList.get(i).getLat());
            PointAnnotation pointAnnotation = addPoint(customView, point);
            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mark_point_id", i);
                pointAnnotation.setData(jsonObject);
            }
            // Added even when addPoint returned null, so markPointList stays index-aligned with
            // markPointInfoList. loadMarkPointIcon relies on that alignment.
            markPointList.add(pointAnnotation);
        }

        markPointAdapter.notifyDataSetChanged();

        // Icons are requested only after every annotation has been added, so
        // markPointList.get(position) exists when each Glide callback runs.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    /**
     * The marker is first drawn with the default layout. When the icon arrives, a fresh view
     * carrying the drawable replaces it on the annotation at the same position.
     */
    private void loadMarkPointIcon(int position) {
        Glide
                .with(this)
                .load(markPointInfoList.get(position).getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ((ImageView) customView.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                        updatePointIcon(markPointList.get(position), customView);
                    }
                });
    }

    /**
     * Routes between the first two markers only, so markerList must hold at least two entries.
     */
    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();

        Point start = markerList.get(0).getPoint();
        Point end = markerList.get(1).getPoint();

        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<Point> wpt, List<LatLngBean> gpsPointList, List<String> roadResPonseList, List<ElevationResponse> elevationResPonseList) {
                hideLoadingDialog();
                addRouteInfo(wpt, gpsPointList, roadResPonseList, elevationResPonseList);
                setBottomViewState(View.INVISIBLE);
                updateChart();
            }
        });
    }

    /**
     * Recomputes distance, ascent, slope and the altitude profile off the UI thread, then saves
     * the route history and redraws the summary and chart.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                Log.e("RouteFragment", "updateChart");
                Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                Log.e("RouteFragment", "markerList==" + markerList.size());
                Log.e("RouteFragment", "markPointList==" + markPointList.size());

                // Marker data is re-tagged with the current index, so "wpt_id" always matches the
                // marker's position after adds or removals.
                for (int i = 0; i < markerList.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wpt_id", i);
                    markerList.get(i).setData(jsonObject);
                }

                sumDistance = 0;
                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();

                // All segments are joined into one list. The distance sum therefore also counts
                // the step from one segment's last point to the next segment's first point.
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    List<LatLngBean> latLngBeans = routeLineInfoList.get(i).getGpsList();
                    gpsLatLngList.addAll(latLngBeans);
                    List<ElevationResponse> elevationResponses = routeLineInfoList.get(i).getElevationResponseList();
                    elevationResponseList.addAll(elevationResponses);
                }

                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance = sumDistance + MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());

                List<Double> elevationList = new ArrayList<>();
                List<double[]> dis_elelist = new ArrayList<>();

                // The profile is built only when every GPS point has exactly one elevation.
                // Otherwise dis_elelist stays empty and min/max altitude keep their previous
                // values.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double sumDis = 0.0;

                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // Layout of each row: [0] cumulative distance from the first point, [1]
                        // elevation, [2] latitude, [3] longitude. For example, points 100 m and
                        // 250 m apart give distances 0, 100, 350.
                        double[] eles = new double[4];

                        if (i == 0) {
                            eles[0] = 0.0;
                            eles[1] = elevationResponseList.get(i).getElevation();
                        } else {
                            sumDis += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            eles[0] = sumDis;
                            eles[1] = elevationResponseList.get(i).getElevation();
                        }

                        eles[2] = gpsLatLngList.get(i).latitude;
                        eles[3] = gpsLatLngList.get(i).longitude;

                        dis_elelist.add(eles);
                        elevationList.add(elevationResponseList.get(i).getElevation());
                    }
                }

                List<EleAnalysisResponseVo> list = SlopeUtil.getEleAnalysis(dis_elelist);
                altitudeChartData = SlopeUtil.extractDisEleList(dis_elelist, list);

                double rise = AppUtils.getSumRise(dis_elelist);
                Log.e("RouteFragment", "rise==" + rise);

                double avgSlope = 0.0;
                // Percent grade over the whole route. For example, 50 m of rise over 5000 m gives
                // 1.0.
                if (rise != 0) {
                    avgSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + avgSlope);

                // String.valueOf makes BigDecimal round the printed decimal rather than the binary
                // double. For example, 2.25 becomes 2.3.
                avgUpSlope = new BigDecimal(String.valueOf(avgSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // HALF_DOWN rounds an exact half down. For example, 12.5 m of ascent is stored as
                // 12.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                // Descent is always stored as 0.0 here.
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();

                if (elevationList.size() > 0) {
                    minAltitude = Collections.min(elevationList);
                    maxAltitude = Collections.max(elevationList);

                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // Starts a second background task from inside this one, so the save can finish
                // after the UI update below.
                saveRouteHistory();
            }

            @Override
            public void doOnUIThread(Void result) {
                hideLoadingDialog();
                Log.e("RouteFragment", "sumDistance==" + sumDistance);

                UnitBean distanceText = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceText.getValue());
                tvDistanceUnit.setText(distanceText.getUnit());

                UnitBean ascentText = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(ascentText.getValue());
                tvAscentUnit.setText(ascentText.getUnit());

                // The descent views display the average uphill slope with a percent sign.
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                // Both altitudes are converted to the display unit before computing the axis. The
                // axis runs from element 1 to element 1 plus five times element 0.
                int[] maxminDefaultData = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), maxminDefaultData[1] + maxminDefaultData[0] * 5, maxminDefaultData[1]);
            }
        });
    }

    /**
     * Writes the whole route as JSON to a per-user file named by the current time. The record id
     * returned by the database replaces lastOpId, so the next save passes on the latest id.
     */
    private void saveRouteHistory() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();

                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    allGpsList.add(routeLineInfoList.get(i).getGpsList());
                    allRoadList.add(routeLineInfoList.get(i).getRoadList());
                    allElevationResponseList.add(routeLineInfoList.get(i).getElevationResponseList());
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

                String mapboxRouteH = GsonUtils.beanToJson(routeHistory);

                String mapboxroute_path = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(mapboxroute_path, mapboxRouteH);

                logMsg("lastOpId==" + lastOpId);
                lastOpId = DbUtils.saveRouteHistory(mapboxroute_path, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void result) {

            }
        });
    }

    /**
     * Draws the altitude profile plus one colored overlay per slope section. With no profile data
     * it returns before clearing, so the previous chart stays visible.
     */
    private void showLineChart(DisEleListEleAnalysisVo eleListEleAnalysisVo, Drawable fadeDrawable, int color, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);

        if (eleListEleAnalysisVo == null) return;
        List<double[]> dis_ele = eleListEleAnalysisVo.disEle;
        if (dis_ele == null || dis_ele.size() == 0) {
            return;
        }

        lineChart.clear();

        YAxis axisLeft = lineChart.getAxisLeft();
        // Old limit lines and the previous main data set are removed, so repeated calls don't
        // stack data.
        axisLeft.removeAllLimitLines();

        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

        axisLeft.setSpaceBottom(0);
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });

        axisLeft.setAxisMinimum((float) min);
        axisLeft.setAxisMaximum((float) max);

        // Forces exactly two labels, at the axis minimum and maximum.
        axisLeft.setLabelCount(2, true);

        List<Entry> valueList = new ArrayList<>();
        // X values are made relative to the first point's distance, so the axis starts at 0.
        double defaultX = dis_ele.get(0)[0];

        for (double[] dis_eles : dis_ele) {
            Entry lineEntry = new Entry((float) (dis_eles[0] - defaultX), UnitConversionUtil.altitudeData(dis_eles[1]));
            // Each entry carries its coordinate, lng before lat, so a touched chart point can be
            // located on the map.
            lineEntry.setData(Point.fromLngLat(dis_eles[3], dis_eles[2]));
            valueList.add(lineEntry);
        }

        double startTimeCE = dis_ele.get(0)[0];
        // Truncated to whole meters. The X formatter compares against this same value to find the
        // last label.
        int totalX = (int) (dis_ele.get(dis_ele.size() - 1)[0] - startTimeCE);


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last label gets the unit. Values of 10 or less get a trailing
                // four-per-em space added.
                if (value >= totalX) {
                    String distanceValue = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(distanceValue) > 10)
                        return distanceValue + "(" + UnitConversionUtil.getUnit() + ")";
                    else
                        return distanceValue + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        lineDataSet = new LineDataSet(valueList, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(color);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // The fill always reaches down to the left axis minimum, whatever that minimum is.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(fadeDrawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        iLineDataSets.add(lineDataSet);

        // The main set is added first, so it stays at index 0, which is the index removed on the
        // next redraw.
        addSlopeLine(iLineDataSets, dis_ele);

        LineData data = new LineData(iLineDataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Reads sections from altitudeChartData, not from the list argument, so both must describe the
     * same profile.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> iLineDataSets, List<double[]> list) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();

        if (eleAnalysis == null) return;

        for (int i = 0; i < eleAnalysis.size(); i++) {
            List<Entry> valueList = new ArrayList<>();
            double defaultX = list.get(0)[0];

            for (int j = 0; j < list.size(); j++) {
                // Start and end indices are both inclusive, so neighboring sections share their
                // boundary point and join without gaps.
                if (j >= eleAnalysis.get(i).getStartDisIndex() && j <= eleAnalysis.get(i).getEndDisIndex()) {
                    if (j == eleAnalysis.get(i).getEndDisIndex()) {
                        valueList.add(new Entry((float) (list.get(j)[0] - defaultX), UnitConversionUtil.altitudeData(list.get(j)[1])));
                    } else {
                        valueList.add(new Entry((float) (list.get(j)[0] - defaultX), UnitConversionUtil.altitudeData(list.get(j)[1])));
                    }
                }
            }

            LineDataSet levelSet = new LineDataSet(valueList, "");
            levelSet.setDrawIcons(true);
            levelSet.setLineWidth(2f);
            levelSet.setDrawCircleHole(false);
            levelSet.setDrawValues(false);
            levelSet.setDrawCircles(false);

            int level = eleAnalysis.get(i).getLevel();
            // Levels 0 to 4 have their own colors. Any other level falls back to the main color.
            if (level == 0) {
                levelSet.setColor(getResColor(R.color.slope_lev_0));
            } else if (level == 1) {
                levelSet.setColor(getResColor(R.color.slope_lev_1));
            } else if (level == 2) {
                levelSet.setColor(getResColor(R.color.slope_lev_2));
            } else if (level == 3) {
                levelSet.setColor(getResColor(R.color.slope_lev_3));
            } else if (level == 4) {
                levelSet.setColor(getResColor(R.color.slope_lev_4));
            } else {
                levelSet.setColor(getResColor(R.color.main_color));
            }

            levelSet.setFormLineWidth(1f);
            levelSet.setFormSize(5f);
            // Highlighting is turned off, so touches only highlight the main profile set.
            levelSet.setHighlightEnabled(false);
            iLineDataSets.add(levelSet);
        }
    }

    private SelectAddRouteDialog selectAddRouteDialog;

    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {

            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }
            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {
            }

        });
        selectAddRouteDialog.show();
    }

}
