/*
 * Fills a watermark card for one recorded activity from the RecordData looked up by motionId. When
 * the fragment first becomes visible it writes the activity type, icon, date, distance, duration,
 * average speed and ascent into text views, then draws the route from its coordinates. When
 * altitude samples exist it sets up a static line chart and plots altitude against elapsed time
 * with blank labels; otherwise the chart is hidden. onCreateView must run initView before
 * onFragmentFirstVisible uses the views, and setMotionId must be called before first visibility,
 * or motionId keeps its default of 0.
 */
package com.belrerio.mema.ui.water_mark;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.AltitudeVos;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CusFntTextView;
import com.belrerio.mema.customview.RouteWhiteView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkStyle4Fragment extends BaseFragment {

    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    private TextView tvTime;
    private ImageView ivType;
    private TextView tvMapDate;
    private TextView tvDesc;
    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;
    private RouteWhiteView viewRoute;
    private LineChart lineChart;
    /**
     * Key passed to recordViewModel.getRecordData; it is read only once, on first visibility, so
     * setting it later has no effect on what is shown.
     */
    private long motionId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_water_mark_4, container, false);
        initView(view);
        return view;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        RecordData recordData = recordViewModel.getRecordData(motionId);

        // The type name is a default; it is replaced by motionName only when cycling details exist
        // and the name is non-empty.
        tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));

        ivType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIconWhite(recordData.motionType)));

        // Date, stats and the altitude chart all need the cycling response; without it only the
        // type text, icon and route are filled in.
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            if (!TextUtils.isEmpty(recordData.motionName))
                tvDesc.setText(recordData.motionName);

            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVo == null) {
                return;
            }
            // A timeType of "0" formats with timeToString and TIME_PATTERN_1; any other value,
            // null included, uses zeroTimeToString and TIME_PATTERN_2.
            if ("0".equals(motionCyclingResponseVo.getTimeType()))
                tvMapDate.setText(AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_1));
            else
                tvMapDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_2));

            // A null distance is shown as 0 rather than skipped, so the value and unit views are
            // always set.
            UnitBean unitBean = UnitConversionUtil.distanceSetting((motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance()));
            ctvDistance.setText(unitBean.getValue());
            tvDistanceUnit.setText(unitBean.getUnit());

            tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));

            // The raw average speed is divided by 10.0 before conversion, so a stored 253 reaches
            // speedSetting as 25.3.
            unitBean = UnitConversionUtil.speedSetting((motionCyclingResponseVo.getAvgSpeed() == null ? 0 : motionCyclingResponseVo.getAvgSpeed()) / 10.0);
            tvSpeed.setText(unitBean.getValue());
            tvSpeedUnit.setText(unitBean.getUnit());

            // A null ascent shows "0" with the current altitude unit instead of going through
            // altitudeSetting.
            if (motionCyclingResponseVo.getAscent() != null) {
                unitBean = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent());
                tvAltitude.setText(unitBean.getValue());
                tvAltitudeUnit.setText(unitBean.getUnit());
            } else {
                tvAltitude.setText(String.valueOf(0));
                tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            }

            if (recordData.altitudeVosList.size() > 0) {
                initLineChart();
                double maxAltitude = motionCyclingResponseVo.getMaxAltitude() != null ? motionCyclingResponseVo.getMaxAltitude() : 0D;
                double minAltitude = motionCyclingResponseVo.getMinAltitude() != null ? motionCyclingResponseVo.getMinAltitude() : 0D;
                // Max and min are converted to the display unit, the same conversion each plotted
                // point gets below, so the axis range and the line agree.
                maxAltitude = UnitConversionUtil.altitudeData(maxAltitude);
                minAltitude = UnitConversionUtil.altitudeData(minAltitude);
                int[] altitude = ChartUtils.getAltitudeDifference(maxAltitude, minAltitude);
                // The axis spans five steps of altitude[0] starting at altitude[1]; for example
                // {20, 100} gives yMin 100 and yMax 200, which matches the six evenly spaced ticks
                // set in showLineChart1.
                float yMax = altitude[0] * 5 + altitude[1];
                float yMin = altitude[1];
                List<Entry> entryList = new ArrayList<>();
                // X values are offsets from the first sample's time, so the line starts at 0 to
                // match the x-axis minimum of 0 and maximum of end minus start.
                long startTime = recordData.altitudeVosList.get(0).getTime();
                for (AltitudeVos vos : recordData.altitudeVosList) {
                    entryList.add(new Entry(vos.getTime() - startTime, (float) UnitConversionUtil.altitudeData(vos.getValue())));
                }
                showLineChart1(entryList, recordData.altitudeVosList.get(0).getTime(), recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getTime(), yMax, yMin);
            } else {
                // INVISIBLE rather than GONE keeps the chart's space in the layout.
                lineChart.setVisibility(View.INVISIBLE);
            }
        }

        // The route is drawn whether or not cycling details exist; lat and lng are filled in
        // parallel so index i in both arrays is the same point.
        if (recordData.routeCoordinates.size() > 0) {
            double[] lat = new double[recordData.routeCoordinates.size()];
            double[] lng = new double[recordData.routeCoordinates.size()];
            for (int i = 0; i < recordData.routeCoordinates.size(); i++) {
                lat[i] = recordData.routeCoordinates.get(i).latitude();
                lng[i] = recordData.routeCoordinates.get(i).longitude();
            }
            viewRoute.setLatData(lat);
            viewRoute.setLonData(lng);
            viewRoute.postInvalidate();

        }
    }

    /**
     * Turns off the legend, description, right axis, borders, grid and all touch and zoom, so the
     * chart acts as a fixed picture; it runs only when there are altitude samples, before
     * showLineChart1.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false); //去除表的边框
        lineChart.setHardwareAccelerationEnabled(false);
        //触摸
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        //缩放
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        //屏蔽所有触摸
        lineChart.setTouchEnabled(false);

        YAxis axisLeft = lineChart.getAxisLeft();//默认坐标轴
        axisLeft.setDrawAxisLine(false);//不显示轴
        axisLeft.setDrawGridLines(false);//不显示网格线
        axisLeft.setXOffset(10);//偏移
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);//不显示轴
        xAxis.setDrawGridLines(false);//不显示网格线

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);//间隔
        xAxis.setYOffset(10);//偏移
        lineChart.setNoDataText("");
    }

    /**
     * Clears any earlier data, fixes the y range to yMin..yMax and the x range to 0..endTime -
     * startTime, blanks every axis label, then plots one white line without circles or value text.
     * yVals must already hold x values relative to startTime.
     */
    private void showLineChart1(List<Entry> yVals, long startTime, long endTime, double yMax, double yMin) {
        lineChart.clear();
        YAxis axisLeft = lineChart.getAxisLeft();//默认坐标轴
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        // Fixed bounds replace automatic scaling, so points outside yMin..yMax are clipped instead
        // of widening the axis.
        axisLeft.setAxisMinimum((float) yMin);
        axisLeft.setAxisMaximum((float) yMax);
        axisLeft.setLabelCount(6, true);//间隔5个

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setAxisMinimum(0f);// 设置x轴的最小值
        xAxis.setAxisMaximum(endTime - startTime);// 设置最大值
        xAxis.setLabelCount(5, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setDrawIcons(false);
        set1.setLineWidth(2.5f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        set1.setColor(Color.WHITE);
        // Any fill would extend down to the left axis minimum, not to zero; fill drawing is not
        // switched on in this code.
        set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        // set data
        lineChart.setData(data);
        lineChart.invalidate();
    }


    /**
     * Binds every view used later; each id must exist in fm_water_mark_4 or the matching field
     * stays null.
     */
    private void initView(View view) {
        tvTime = view.findViewById(R.id.tv_time);
        tvSpeed = view.findViewById(R.id.tv_speed);
        tvSpeedUnit = view.findViewById(R.id.tv_speed_unit);
        tvAltitude = view.findViewById(R.id.tv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);

        ivType = view.findViewById(R.id.iv_type);
        tvMapDate = view.findViewById(R.id.tv_map_date);
        tvDesc = view.findViewById(R.id.tv_desc);
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);

        viewRoute = view.findViewById(R.id.view_route);
        lineChart = view.findViewById(R.id.lineChart);
    }
}
