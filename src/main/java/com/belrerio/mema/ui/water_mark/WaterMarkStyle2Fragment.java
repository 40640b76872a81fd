/*
 * Builds a summary overlay for one recorded activity that adds an altitude profile chart to the
 * usual stats. onCreateView inflates the layout and caches views, setMotionId must be called
 * first, and onFragmentFirstVisible fetches the record from recordViewModel, writes date,
 * distance, duration, average speed and ascent, then plots the altitude samples. initLineChart
 * applies fixed styling and turns off all touch handling, and showLineChart1 then sets the axis
 * ranges and loads one white line dataset. Axis labels are hidden, so the chart shows only the
 * shape of the altitude curve over the activity's elapsed time.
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkStyle2Fragment extends BaseFragment {
    private TextView tvTime;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivType;
    private TextView tvMapDate;
    private TextView tvDesc;
    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;
    private LineChart lineChart;

    /**
     * Record key read by onFragmentFirstVisible; 0 until setMotionId is called.
     */
    private long motionId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_water_mark_2, container, false);
        initView(root);
        return root;
    }

    public void setMotionId(long mMotionId) {
        this.motionId = mMotionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Type name and icon are written first so they appear even when the detail response is
        // missing and the method returns early.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));
        ivType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIconWhite(recordData.motionType)));
        if (recordData.mMotionDetailsResponse == null || recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() == null) {
            return;
        }

        // A non-empty title overrides the type name; otherwise the type name stays.
        if (!TextUtils.isEmpty(recordData.motionName)) tvDesc.setText(recordData.motionName);
        MotionCyclingResponseVoBean motionCyclingResponseVoBean = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        if (motionCyclingResponseVoBean == null) {
            return;
        }
        // "0" selects timeToString with TIME_PATTERN_1; every other timeType, null included,
        // selects zeroTimeToString with TIME_PATTERN_2.
        if ("0".equals(motionCyclingResponseVoBean.getTimeType())) {
            tvMapDate.setText(AppUtils.timeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_1));
        } else {
            tvMapDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_2));
        }
        UnitBean distanceSetting = UnitConversionUtil.distanceSetting(motionCyclingResponseVoBean.getDistance() != null ? motionCyclingResponseVoBean.getDistance() : 0d);
        ctvDistance.setText(distanceSetting.getValue());
        tvDistanceUnit.setText(distanceSetting.getUnit());

        tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVoBean.getActivityTime()));
        // Stored average speed is scaled down by ten before unit conversion, e.g. 253 becomes
        // 25.3; null shows as converted 0.
        UnitBean speed = UnitConversionUtil.speedSetting(motionCyclingResponseVoBean.getAvgSpeed() != null ? motionCyclingResponseVoBean.getAvgSpeed() / 10.0 : 0d);
        tvSpeed.setText(speed.getValue());
        tvSpeedUnit.setText(speed.getUnit());

        // With no ascent, "0" is paired with the current altitude unit instead of a converted
        // value.
        if (motionCyclingResponseVoBean.getAscent() != null) {
            UnitBean altitude = UnitConversionUtil.altitudeSetting(motionCyclingResponseVoBean.getAscent().intValue());
            tvAltitude.setText(altitude.getValue());
            tvAltitudeUnit.setText(altitude.getUnit());
        } else {
            tvAltitude.setText(String.valueOf(0));
            tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
        }

        // The chart is only configured when samples exist; otherwise it is hidden with INVISIBLE,
        // which keeps its space in the layout.
        if (recordData.altitudeVosList.size() > 0) {
            initLineChart();
            double min = motionCyclingResponseVoBean.getMinAltitude() != null ? motionCyclingResponseVoBean.getMinAltitude() : 0;
            double max = motionCyclingResponseVoBean.getMaxAltitude() != null ? motionCyclingResponseVoBean.getMaxAltitude() : 0;
            // Minimum is floored and maximum ceiled before conversion so the axis range encloses
            // the data, e.g. 12.4 and 87.2 become 12 and 88 before altitudeData converts them to
            // the display unit.
            min = UnitConversionUtil.altitudeData((int) Math.floor(min));
            max = UnitConversionUtil.altitudeData((int) Math.ceil(max));
            // Element 0 is used as the axis step and element 1 as the axis floor.
            int[] altitudeDifference = ChartUtils.getAltitudeDifference(max, min);
            int a = altitudeDifference[0];
            float b = altitudeDifference[1];

            // Five steps above the floor give six evenly spaced positions, matching the six forced
            // labels set in showLineChart1; with a step of 20 and a floor of 0, the top is 100 and
            // labels fall at 0, 20, ... 100.
            float maxBar = b + (a * 5);

            List<Entry> values = new ArrayList<>();
            // X values are measured from the first sample, so sample times 1000, 1060 and 1120 map
            // to x = 0, 60 and 120.
            long startTime = recordData.altitudeVosList.get(0).getTime();
            for (AltitudeVos altitudeVos : recordData.altitudeVosList) {
                // Y values use the same altitudeData conversion as min and max, so the points and
                // the axis range share one unit.
                Entry e = new Entry(altitudeVos.getTime() - startTime, UnitConversionUtil.altitudeData(altitudeVos.getValue()));
                values.add(e);
            }
            // Passing the first and last sample times makes the x axis span exactly end - start,
            // 120 in the example above; maxBar and the floor become the y-axis range.
            showLineChart1(values, recordData.altitudeVosList.get(0).getTime() ,recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getTime(), maxBar, b);
        } else {
            lineChart.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Static styling only: legend, description, right axis, borders and grid are off, and
     * dragging, scaling, zooming and touch are all disabled, so the chart is purely a picture.
     */
    private void initLineChart() {
        // Sets the smallest x range the chart will show at once.
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description description = lineChart.getDescription();
        description.setEnabled(false);  //设置描述
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        lineChart.setDrawBorders(false);

        // Draws in software rather than on the hardware layer.
        lineChart.setHardwareAccelerationEnabled(false);

        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setTouchEnabled(false);

        YAxis left = lineChart.getAxisLeft();
        left.setDrawAxisLine(false);
        left.setDrawGridLines(false);
        left.setXOffset(10f);

        XAxis bottomAxis = lineChart.getXAxis();
        bottomAxis.setDrawAxisLine(false);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps x-axis steps from falling below one time unit.
        bottomAxis.setGranularity(1f);
        bottomAxis.setYOffset(10f);

        // An empty no-data text leaves the area blank rather than showing the library's default
        // message.
        lineChart.setNoDataText(""); //没有数据时显示的文字

    }

    /**
     * Needs initLineChart to have run first; max and min set the left axis range, and start and
     * end set the x range as their difference.
     */
    private void showLineChart1(List<Entry> data, long start, long end, double max, double min) {
        // Clearing first drops any data set from an earlier call before the new one is added.
        lineChart.clear();
        YAxis left = lineChart.getAxisLeft();
        // Labels still occupy six fixed positions but render as empty text, so no altitude numbers
        // appear.
        left.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        left.setAxisMinimum((float) min);
        left.setAxisMaximum((float) max);
        // Forcing the count spreads six labels evenly from min to max, which matches the five-step
        // range built by the caller.
        left.setLabelCount(6, true);

        XAxis bottomAxis = lineChart.getXAxis();
        // The x axis runs from 0 to the elapsed time because entry x values were already offset by
        // the first sample time.
        bottomAxis.setAxisMinimum(0);
        bottomAxis.setAxisMaximum(end - start);
        bottomAxis.setLabelCount(5, true);
        bottomAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        LineDataSet set1;
        set1 = new LineDataSet(data, "");
        set1.setDrawIcons(false);
        set1.setLineWidth(2.5f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(Color.WHITE);
        // Anchors the line's fill at the current left-axis minimum instead of zero, so it meets
        // the chart's bottom edge.
        set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        // create a data object with the data sets
        LineData lineData = new LineData(dataSets);
        // set data
        lineChart.setData(lineData);
        // Requests a redraw so the new data and axis limits take effect.
        lineChart.invalidate();
    }


    /**
     * Assigns every view field used later, including the chart; must run before
     * onFragmentFirstVisible.
     */
    private void initView(View root) {
        tvTime = (TextView) root.findViewById(R.id.tv_time);
        tvSpeed = (TextView) root.findViewById(R.id.tv_speed);
        tvSpeedUnit = (TextView) root.findViewById(R.id.tv_speed_unit);
        tvAltitude = (TextView) root.findViewById(R.id.tv_altitude);
        tvAltitudeUnit = (TextView) root.findViewById(R.id.tv_altitude_unit);
        ivType = (ImageView) root.findViewById(R.id.iv_type);
        tvMapDate = (TextView) root.findViewById(R.id.tv_map_date);
        tvDesc = (TextView) root.findViewById(R.id.tv_desc);
        ctvDistance = (CusFntTextView) root.findViewById(R.id.ctv_distance);
        tvDistanceUnit = (TextView) root.findViewById(R.id.tv_distance_unit);
        lineChart = (LineChart) root.findViewById(R.id.lineChart);
    }
}
