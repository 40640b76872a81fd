/*
 * Draws one recorded ride metric as a filled MPAndroidChart line chart inside an inflated card
 * that has a title, a unit and two summary labels. The metric can be altitude, cadence, heart
 * rate, assist motor power, pedalling balance, ride power, speed, temperature or core temperature.
 * Callers first call setMotionId, which loads the RecordData shared for that record, and
 * setChartType, which picks a time or a distance x axis; then they call one metric setter. Each
 * setter fills in the labels, works out the y-axis bounds and a reference value, stores them in
 * RecordData, shifts the samples so x starts at zero, and passes everything to showLineChart1.
 * Tapping the full-screen button then opens HorizontalScreenActivity with the chart type, metric
 * type and record id.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.belrerio.mema.HorizontalScreenActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.AltitudeVos;
import com.belrerio.mema.bean.BalancePower;
import com.belrerio.mema.bean.CadenceVos;
import com.belrerio.mema.bean.CoreTempVos;
import com.belrerio.mema.bean.HrmVos;
import com.belrerio.mema.bean.MotorPower;
import com.belrerio.mema.bean.PowerVos;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.bean.SpeedVos;
import com.belrerio.mema.bean.TemperatureVos;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomChartView extends LinearLayout {

    /**
     * Kept from the constructor. It is used for the inflater service, for resource lookups and for
     * starting the full-screen activity from the click listeners.
     */
    private final Context context;
    /**
     * The two item labels hold the summary pair for the current metric, for example max and min
     * for altitude, max and average for most others, or the left and right shares for balance.
     */
    private TextView tvChartTitle, tvChartUnit, tvChartItem1, tvChartItem2;
    private LinearLayout llChartFull;
    private ImageView ivGuideChart;
    private LineChart lineChart;
    /**
     * An x-axis mode of 1 plots elapsed time; any other value plots distance. It is read when
     * entries are built, by the x-axis formatter in showLineChart1, and it is passed on to the
     * full-screen activity.
     */
    private int chartType;
    /**
     * Picks the y-axis style in showLineChart1: 7 gives the balance labels and the middle band, 8
     * gives two-decimal labels, and anything else gives rounded integers. Only setBalanceData,
     * setCoreTempData and setCoreTempDataNew assign it, so the other setters run with whatever
     * value was set last.
     */
    private int type;
    /**
     * Created once in initLineChart and reused for every dataset. The setters switch it into
     * speed, balance or core-temperature mode with flags that this class only ever sets to true.
     */
    private MyMarkerView myMarkerView;
    private View viewLine1, viewLine2;
    /**
     * The record id, sent with the full-screen intent. It also selects which RecordData
     * setMotionId loads.
     */
    private long motionId;
    /**
     * Shared record state from the view model. Every metric setter writes its computed bounds,
     * step and reference value into it, so anything else holding the same RecordData sees what
     * this chart used.
     */
    private RecordData recordData;

    public CustomChartView(Context context) {
        this(context,null);
    }

    public CustomChartView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The two shorter constructors delegate here, so init() runs exactly once per instance
     * whichever constructor is used.
     */
    public CustomChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Must be called before any metric setter. Every setter writes into recordData without a null
     * check, so calling a setter first, or getting a null back here, fails on the first field
     * assignment.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
        recordData = ViewModelHelper.getInstance().getRecordViewModel().getRecordData(motionId);
    }

    /**
     * The layout is inflated with attachToRoot false so that initView and initLineChart can find
     * and configure the children before the tree is added to this layout. If no inflater is
     * returned, nothing is inflated and every view field stays null.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.custom_chart, this ,false);
            initView(view);
            initLineChart();
            addView(view);
        }
    }

    /**
     * Sets the display configuration that stays the same for every metric: no legend, description,
     * right axis, borders or grid, and dragging on with all scaling and zoom off. The full-screen
     * button stays hidden until showLineChart1 first shows data.
     */
    private void initLineChart() {
        llChartFull.setVisibility(INVISIBLE);
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setExtraRightOffset(35f);
        lineChart.setExtraLeftOffset(10f);
        lineChart.setExtraBottomOffset(15f);
        lineChart.setHardwareAccelerationEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        //设置MarkerView为气泡样式
        myMarkerView = new MyMarkerView (context, R.layout.custom_marker_view);
        // The marker needs the chart reference so it can be placed relative to the chart when a
        // point is highlighted.
        myMarkerView.setChartView(lineChart);
        lineChart.setMarker(myMarkerView);

        // Only the left axis is styled because the right axis was disabled above; the per-metric
        // bounds and formatters are applied later in showLineChart1.
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.black_9));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setXOffset(10);


        // Granularity 1 stops the x axis from generating labels closer together than one unit of
        // the rebased time or distance.
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.chart_x_value));
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.black_6));
        xAxis.setTextSize(10f);
        xAxis.setYOffset(10f);
        // An empty no-data text means a chart with no data yet shows nothing instead of the
        // library's placeholder message.
        lineChart.setNoDataText("");
    }

    /**
     * Call this before a metric setter. The setters branch on it while building entries, and the x
     * formatter in showLineChart1 reads it as well.
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * 设置高度表数据
     * @param altitudeVos 高度表原始数据
     * @param highestAltitude 最高高度
     * @param lowestAltitude 最低高度
     * @param avgAltitude 平均高度
     */
    public void setAltitudeData(List<AltitudeVos> altitudeVos, double highestAltitude, double lowestAltitude, double avgAltitude, int type) {
        // Precondition: altitudeVos must be non-empty and its first and last elements non-null,
        // because the x offset and bounds come from get(0) and get(size-1). Null elements in
        // between are skipped in the loops.
        tvChartTitle.setText(context.getString(R.string.altitude));
        // altitudeSetting converts a raw altitude into a UnitBean holding the display unit and a
        // value string. The same unit string is used for the header, so the highest value decides
        // the unit shown.
        UnitBean highestUnitBean = UnitConversionUtil.altitudeSetting(highestAltitude);
        UnitBean lowestUnitBean = UnitConversionUtil.altitudeSetting(lowestAltitude);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String lowestContent = context.getString(R.string.warning_min)+":"+lowestUnitBean.getValue();
        tvChartItem2.setText(lowestContent);
        // The average is round-tripped through the display string, so the dashed reference line
        // sits at the same rounded value the user sees.
        float avg = Float.parseFloat(UnitConversionUtil.altitudeSetting(avgAltitude).getValue());
        // getAltitudeDifference returns a pair {step, base} from the displayed highest and lowest
        // values. The axis then spans base to base + 5 × step; for example step 20 and base 100
        // give 100 to 200, with six forced labels at 100, 120, …, 200.
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(highestUnitBean.getValue()),Float.parseFloat(lowestUnitBean.getValue()));
        int minAltitudeDiff = altitudeDifference[0];
        float minAltitude = altitudeDifference[1];
        float max = minAltitude+minAltitudeDiff*5;
        recordData.maxAltitude = Float.parseFloat(highestUnitBean.getValue());
        recordData.minAltitude = minAltitude;
        recordData.limitAltitude = avg;
        recordData.minAltitudeDiff = minAltitudeDiff;
        // Integer.parseInt needs the lowest value string to have no fractional part; a string such
        // as "12.5" throws NumberFormatException here.
        recordData.minAltitude0 = Integer.parseInt(lowestUnitBean.getValue());
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            // Every x value is measured from the first sample. For example, times 1000, 1005 and
            // 1010 become x = 0, 5 and 10, and the axis later runs from 0 to xEnd - xStart = 10.
            long dummyPointTime = altitudeVos.get(0).getTime();
            for (AltitudeVos vos : altitudeVos){
                if (vos == null){
                    continue;
                }
                // Each y value goes through altitudeData, so the plotted values are in the same
                // display unit as the labels and bounds.
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.altitudeData(vos.getValue())));
            }
            // The raw first and last values are passed on. showLineChart1 only uses their
            // difference, which sets the x-axis maximum.
            xStart = altitudeVos.get(0).getTime();
            xEnd = altitudeVos.get(altitudeVos.size()-1).getTime();
        }else {
            long dummyPointDistance = altitudeVos.get(0).getDistance();
            for (AltitudeVos vos : altitudeVos){
                if (vos == null){
                    continue;
                }
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.altitudeData(vos.getValue())));
            }
            xStart = altitudeVos.get(0).getDistance();
            xEnd = altitudeVos.get(altitudeVos.size()-1).getDistance();
        }
        // The dashed limit line goes at the converted average. The y range runs from the rounded
        // base to base + 5 × step.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_elevation),recordData.limitAltitude,ContextCompat.getColor(context,R.color.chart_altitude),max,recordData.minAltitude);
        // setOnClickListener replaces any listener left by an earlier setter. isFastClick
        // returning true drops a repeated tap, and the intent carries the type parameter captured
        // here, not the type field.
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置踏频图
     * @param cadenceVos 踏频原数据
     * @param maxCadence 最大踏频
     * @param minCadence 最小踏频
     * @param avgCadence 平均踏频
     */
    public void setCadenceData(List<CadenceVos> cadenceVos, double maxCadence, double minCadence, double avgCadence, int type) {
        // Cadence values are plotted unconverted. Both summary labels truncate with an int cast,
        // so 92.7 is shown as 92.
        tvChartTitle.setText(context.getString(R.string.cadence));

        String unit = "("+context.getString(R.string.cadence_unit)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxCadence;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgCadence;
        tvChartItem2.setText(avgContent);
        // getDifference returns a step from the maximum, and the axis top is 5 × step; for example
        // a step of 25 gives a top of 125. The bottom is minCadence as passed, so with six forced
        // labels the spacing is (125 - min) / 5.
        int minCadenceDiff = ChartUtils.getDifference(maxCadence);
        float max = minCadenceDiff*5;
        recordData.limitCadence = avgCadence;
        recordData.maxCadence = maxCadence;
        recordData.minCadence = minCadence;
        recordData.minCadenceDiff = minCadenceDiff;
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        // Every element is dereferenced without a null check, so the list must be non-empty with
        // no null entries.
        if (chartType == 1){
            long dummyPointTime = cadenceVos.get(0).getTime();
            for (CadenceVos vos : cadenceVos){
                values.add(new Entry(vos.getTime()-dummyPointTime,vos.getValue()));
            }
            xStart = cadenceVos.get(0).getTime();
            xEnd = cadenceVos.get(cadenceVos.size()-1).getTime();
        }else {
            long dummyPointDistance = cadenceVos.get(0).getDistance();
            for (CadenceVos vos : cadenceVos){
                values.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getValue()));
            }
            xStart = cadenceVos.get(0).getDistance();
            xEnd = cadenceVos.get(cadenceVos.size()-1).getDistance();
        }
        // The reference line is the average cadence, drawn dashed across the plot.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_cadence),recordData.limitCadence,ContextCompat.getColor(context,R.color.chart_cadence),max,recordData.minCadence);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置心率图
     * @param hrmVos 心率数据集合
     * @param maxHeartRate 最大心率
     * @param minHeartRate 最小心率
     * @param avgHeartRate 平均心率
     */
    public void setHrmData(List<HrmVos> hrmVos, double maxHeartRate, double minHeartRate, double avgHeartRate, int type) {
        // Heart rate works the same way as cadence: raw values, truncated labels, a top of 5 × the
        // step from getDifference and a bottom of minHeartRate.
        tvChartTitle.setText(context.getString(R.string.heart_rate));
        String unit = "("+context.getString(R.string.heart_unit)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxHeartRate;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgHeartRate;
        tvChartItem2.setText(avgContent);

        List<Entry> value = new ArrayList<>();
        // For example, if getDifference(180) returned 40, the y axis would run from minHeartRate
        // up to 200.
        int heartRateDiff = ChartUtils.getDifference(maxHeartRate);
        float max = heartRateDiff*5;
        recordData.limitHeartRate = avgHeartRate;
        recordData.maxHeartRate = maxHeartRate;
        recordData.minHeartRate = minHeartRate;
        recordData.minHeartRateDiff = heartRateDiff;
        long xStart,xEnd;
        // Entries are built from every element with no null check, so hrmVos must be non-empty and
        // free of nulls.
        if (chartType == 1){
            long dummyPointTime = hrmVos.get(0).getTime();
            for (HrmVos vos : hrmVos){
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getValue()));
            }
            xStart = hrmVos.get(0).getTime();
            xEnd = hrmVos.get(hrmVos.size()-1).getTime();
        }else {
            long dummyPointDistance = hrmVos.get(0).getDistance();
            for (HrmVos vos : hrmVos){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getValue()));
            }
            xStart = hrmVos.get(0).getDistance();
            xEnd = hrmVos.get(hrmVos.size()-1).getDistance();
        }
        // The dashed reference line is drawn at the average heart rate stored just above.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_hr),recordData.limitHeartRate,ContextCompat.getColor(context,R.color.chart_hr),max,recordData.minHeartRate);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置助力马达功率图
     * @param motoData 助力马达功率数据集合
     * @param maxMotoPower 最大助力马达功率
     * @param minMotoPower 最小助力马达功率
     * @param avgMotoPower 平均助力马达功率
     */
    public void setMotoData(List<MotorPower> motoData, double maxMotoPower, double minMotoPower, double avgMotoPower, int type) {
        // Assist motor power is shown in the watt unit string, with truncated max and average
        // labels.
        tvChartTitle.setText(context.getString(R.string.assist_power));
        String unit = "("+context.getString(R.string.unit_w)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxMotoPower;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgMotoPower;
        tvChartItem2.setText(avgContent);
        // The axis top comes from the step as 5 × step, and the bottom is minMotoPower as passed.
        int motoPowerDiff = ChartUtils.getDifference(maxMotoPower);
        recordData.limitMotoPower = avgMotoPower;
        recordData.minMotoPower = minMotoPower;
        recordData.maxMotoPower = maxMotoPower;
        recordData.minMotoPowerDiff = motoPowerDiff;
        float max = motoPowerDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        // Samples are rebased on the first sample's time or distance, so the first point is always
        // at x = 0.
        if (chartType == 1){
            long dummyPointTime = motoData.get(0).getTime();
            for (MotorPower vos : motoData){
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getValue()));
            }
            xStart = motoData.get(0).getTime();
            xEnd = motoData.get(motoData.size()-1).getTime();
        }else {
            long dummyPointDistance = motoData.get(0).getDistance();
            for (MotorPower vos : motoData){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getValue()));
            }
            xStart = motoData.get(0).getDistance();
            xEnd = motoData.get(motoData.size()-1).getDistance();
        }
        // The average motor power is used as the dashed reference line.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_moto_power),recordData.limitMotoPower,ContextCompat.getColor(context,R.color.chart_moto_power),max,recordData.minMotoPower);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置骑行平衡图
     * @param balancePower 骑行平衡数据集合
     * @param maxBalancePower 最高骑行平衡
     */
    public void setBalanceData(List<BalancePower> balancePower, int maxBalancePower, int type) {
        // This is the only legacy setter that assigns the type field, and showLineChart1 shows the
        // balance axis labels and middle band only when the field is 7. If type stays as set here,
        // later setters on this view keep the same branch.
        this.type = type;
        tvChartTitle.setText(context.getString(R.string.balance_power));
        // maxBalancePower is treated as the right share and 100 minus it as the left share; for
        // example 53 gives a left label of 47% and a right label of 53%.
        String highestContent = String.format(context.getString(R.string.left_balance_power),(100 - maxBalancePower) + "%");
        tvChartItem1.setText(highestContent);
        String avgContent = String.format(context.getString(R.string.right_balance_power),maxBalancePower + "%");
        tvChartItem2.setText(avgContent);
        recordData.maxBalancePower = maxBalancePower;
        // The balance axis is fixed to the 0–100 percent range instead of being derived from a
        // step.
        float max = 100;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = balancePower.get(0).getTime();
            for (BalancePower vos : balancePower){
                // Each sample is plotted as 100 minus its value, so a value of 60 is drawn at y =
                // 40.
                value.add(new Entry(vos.getTime()-dummyPointTime,100L-vos.getValue()));
            }
            xStart = balancePower.get(0).getTime();
            xEnd = balancePower.get(balancePower.size()-1).getTime();
        }else {
            long dummyPointDistance = balancePower.get(0).getDistance();
            for (BalancePower vos : balancePower){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,100L-vos.getValue()));
            }
            xStart = balancePower.get(0).getDistance();
            xEnd = balancePower.get(balancePower.size()-1).getDistance();
        }

        // The marker gets the first and last plotted points for its balance display. value.get(0)
        // requires the list to be non-empty.
        myMarkerView.setBalance(true);
        myMarkerView.setFirstValue(value.get(0).getY());
        myMarkerView.setEndValue(value.get(value.size()-1).getY());
        myMarkerView.setFirstXValue(value.get(0).getX());
        myMarkerView.setEndXValue(value.get(value.size()-1).getX());
        // A limit value and a minimum of 0 are passed; with type 7 the limit line branch is
        // skipped anyway, and the y axis spans 0 to 100.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_balance_power),0,ContextCompat.getColor(context,R.color.chart_balance_power),max,0);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置骑行功率图
     * @param powerVos 骑行功率数据集合
     * @param maxPower 最高骑行功率
     * @param minPower 最低骑行功率
     * @param avgPower 平均骑行功率
     */
    public void setPowerData(List<PowerVos> powerVos, double maxPower, double minPower, double avgPower, int type) {
        // Ride power follows the same pattern as motor power: raw watts, truncated summary labels
        // and a top of 5 × step.
        tvChartTitle.setText(context.getString(R.string.ride_power));
        String unit = "("+context.getString(R.string.unit_w)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxPower;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgPower;
        tvChartItem2.setText(avgContent);
        // The step comes from the maximum alone; the bottom of the axis is minPower as passed.
        int powerDiff = ChartUtils.getDifference(maxPower);
        recordData.limitPower = avgPower;
        recordData.minPower = minPower;
        recordData.maxPower = maxPower;
        recordData.minPowerDiff = powerDiff;
        float max = powerDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        // powerVos must be non-empty and contain no nulls, because every element is dereferenced.
        if (chartType == 1){
            long dummyPointTime = powerVos.get(0).getTime();
            for (PowerVos vos : powerVos){
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getValue()));
            }
            xStart = powerVos.get(0).getTime();
            xEnd = powerVos.get(powerVos.size()-1).getTime();
        }else {
            long dummyPointDistance = powerVos.get(0).getDistance();
            for (PowerVos vos : powerVos){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getValue()));
            }
            xStart = powerVos.get(0).getDistance();
            xEnd = powerVos.get(powerVos.size()-1).getDistance();
        }
        // The average power stored in recordData is used as the dashed reference line.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_power),recordData.limitPower,ContextCompat.getColor(context,R.color.chart_power),max,recordData.minPower);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置速度图
     * @param speedVos 速度原始数据
     * @param maxSpeed 最大速度
     * @param minSpeed 最小速度
     * @param avgSpeed 平均速度
     */
    public void setSpeedData(List<SpeedVos> speedVos, double maxSpeed, double minSpeed, double avgSpeed, int type) {
        // The speed flag makes the marker use its speed mode for every later highlight on this
        // view.
        tvChartTitle.setText(context.getString(R.string.speed));
        myMarkerView.setSpeed(true);
        // Max and average are divided by 10 before speedSetting converts them into the display
        // unit and value string; for example a raw 253 is passed in as 25.3.
        UnitBean highestUnitBean = UnitConversionUtil.speedSetting(maxSpeed/10);
        UnitBean avgUnitBean = UnitConversionUtil.speedSetting(avgSpeed/10);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+avgUnitBean.getValue();
        tvChartItem2.setText(avgContent);
        // The step comes from the converted maximum. stringToFloat turns the display string back
        // into a number, and the axis top is 5 × step.
        int minSpeedDiff = ChartUtils.getSpeedDifference(AppUtils.stringToFloat(highestUnitBean.getValue()));
        recordData.maxSpeed = AppUtils.stringToFloat(highestUnitBean.getValue());
        // The minimum is stored and used as the axis bottom exactly as passed, without the
        // division by 10 or the unit conversion applied to max and average.
        recordData.minSpeed = minSpeed;
        recordData.limitSpeed = AppUtils.stringToFloat(avgUnitBean.getValue());
        recordData.minSpeedDiff = minSpeedDiff;
        float max = minSpeedDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = speedVos.get(0).getTime();
            for (SpeedVos vos : speedVos){
                // speedData converts each raw sample into the display unit so the plotted points
                // match the axis bounds.
                value.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.speedData(vos.getValue())));
            }
            xStart = speedVos.get(0).getTime();
            xEnd = speedVos.get(speedVos.size()-1).getTime();
        }else {
            long dummyPointDistance = speedVos.get(0).getDistance();
            for (SpeedVos vos : speedVos){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.speedData(vos.getValue())));
            }
            xStart = speedVos.get(0).getDistance();
            xEnd = speedVos.get(speedVos.size()-1).getDistance();
        }
        // The dashed reference line is the converted average taken from the display string.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_speed),recordData.limitSpeed,ContextCompat.getColor(context,R.color.chart_speed),max,recordData.minSpeed);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * 设置温度图
     * @param temperatureVos 温度原始数据
     * @param maxTemperature 最大温度
     * @param minTemperature 最小温度
     * @param avgTemperature 平均温度
     */
    public void setTempData(List<TemperatureVos> temperatureVos, double maxTemperature, double minTemperature, double avgTemperature, int type) {
        // The unit header comes from getTempUnit. temperatureData converts each raw value into the
        // display unit for labels, bounds and points.
        tvChartTitle.setText(context.getString(R.string.temperature));
        String unit = "("+ UnitConversionUtil.getTempUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ UnitConversionUtil.temperatureData(maxTemperature);
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ UnitConversionUtil.temperatureData(avgTemperature);
        tvChartItem2.setText(avgContent);
        int lowestTemp  = UnitConversionUtil.temperatureData(minTemperature);
        double highestTemp  = UnitConversionUtil.temperatureData(maxTemperature);
        // The same rounding helper as altitude returns {step, base} for the converted highest and
        // lowest temperatures, and the axis spans base to base + 5 × step.
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(highestTemp, lowestTemp);
        int minAltitudeDiff = altitudeDifference[0];
        recordData.limitTemperature = UnitConversionUtil.temperatureData(avgTemperature);
        recordData.maxTemperature = highestTemp;
        recordData.minTemperature = altitudeDifference[1];
        recordData.minTemperatureDiff = minAltitudeDiff;
        // For example, step 5 and base 10 give an axis of 10 to 35.
        double max = recordData.minTemperature+minAltitudeDiff*5;
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = temperatureVos.get(0).getTime();
            for (TemperatureVos vos : temperatureVos){
                // Each sample is converted with temperatureData before plotting, so the points
                // share the unit of the axis.
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.temperatureData(vos.getValue())));
            }
            xStart = temperatureVos.get(0).getTime();
            xEnd = temperatureVos.get(temperatureVos.size()-1).getTime();
        }else {
            long dummyPointDistance = temperatureVos.get(0).getDistance();
            for (TemperatureVos vos : temperatureVos){
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.temperatureData(vos.getValue())));
            }
            xStart = temperatureVos.get(0).getDistance();
            xEnd = temperatureVos.get(temperatureVos.size()-1).getDistance();
        }
        // The converted average becomes the dashed reference line.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_temperature),recordData.limitTemperature,ContextCompat.getColor(context,R.color.chart_temp),max,recordData.minTemperature);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    public void setCoreTempData(List<CoreTempVos> coreTempVos, double maxCoreTemperature, double minCoreTemperature, double avgCoreTemperature, int type) {
        // Setting the type field here decides the y-axis formatter in showLineChart1, for example
        // two decimals when the caller passes 8.
        this.type = type;
        myMarkerView.setCoreTemp(true);
        tvChartTitle.setText(context.getString(R.string.core_heart_temp));
        // The raw max and average are stored before any conversion; the minimum, step and
        // reference value stored below are in display units.
        recordData.maxCoreTemperature = maxCoreTemperature;
        recordData.avgCoreTemperature = avgCoreTemperature;
        UnitBean highestUnitBean = UnitConversionUtil.coreTemperatureSetting(maxCoreTemperature);
        UnitBean avgUnitBean = UnitConversionUtil.coreTemperatureSetting(avgCoreTemperature);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+avgUnitBean.getValue();
        tvChartItem2.setText(avgContent);

        // The max and min are round-tripped through their display strings, so the bounds are based
        // on the rounded values shown to the user.
        float max = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(maxCoreTemperature).getValue());
        float min = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(minCoreTemperature).getValue());
        // getCoreDifference returns doubles {step, base}, so fractional steps are possible; for
        // example step 0.5 and base 36.0 give an axis of 36.0 to 38.5.
        double[] coreDifference = ChartUtils.getCoreDifference(max, min);
        double coreTemperatureDiff = coreDifference[0];
        recordData.minCoreTemperature = coreDifference[1];
        recordData.minCoreTemperatureDiff = coreTemperatureDiff;

        double coreMax = recordData.minCoreTemperature + coreTemperatureDiff * 5.0;
        recordData.limitCoreTemperature = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(avgCoreTemperature).getValue());
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = coreTempVos.get(0).getTime();
            for (CoreTempVos vos : coreTempVos){
                // coreTemperatureData converts each sample into the same unit as the bounds before
                // plotting.
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.coreTemperatureData(vos.getValue())));
            }
            xStart = coreTempVos.get(0).getTime();
            xEnd = coreTempVos.get(coreTempVos.size()-1).getTime();
        }else {
            long dummyPointDistance = coreTempVos.get(0).getDistance();
            for (CoreTempVos vos : coreTempVos){
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.coreTemperatureData(vos.getValue())));
            }
            xStart = coreTempVos.get(0).getDistance();
            xEnd = coreTempVos.get(coreTempVos.size()-1).getDistance();
        }
        // The y bounds are the base and base + 5 × step computed above, and the reference line is
        // the converted average.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_core_temp),recordData.limitCoreTemperature,ContextCompat.getColor(context,R.color.chart_core_temp),coreMax,recordData.minCoreTemperature);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    /**
     * Looks up the child views of the custom_chart layout. It must run before initLineChart, which
     * already uses llChartFull, lineChart and the marker setup.
     */
    private void initView(View view) {
        tvChartTitle = view.findViewById(R.id.tv_chart_title);
        tvChartUnit = view.findViewById(R.id.tv_chart_unit);
        llChartFull = view.findViewById(R.id.ll_chart_full);
        tvChartItem1 = view.findViewById(R.id.tv_chart_item1);
        tvChartItem2 = view.findViewById(R.id.tv_chart_item2);
        ivGuideChart = view.findViewById(R.id.iv_guide_chart);
        lineChart = view.findViewById(R.id.lineChart);
        viewLine1 = view.findViewById(R.id.view_line_1);
        viewLine2 = view.findViewById(R.id.view_line_2);
    }

    /**
     * Gives callers the guide image so they can change it; this class never changes its
     * visibility.
     */
    public ImageView getIvGuideChart() {
        return ivGuideChart;
    }

    /**
     * Applies per-metric axis bounds and formatters, builds the filled dataset and redraws. Its
     * layout choices depend on the type and chartType fields at call time, and the only value it
     * reads from xStart and xEnd is their difference.
     */
    private void showLineChart1(List<Entry> values,long xStart,long xEnd,Drawable drawable,double limitLineValue,int lineColor,double YMaxValue,double YMinValue) {
        Log.i("showLineChart", "limit="+limitLineValue+"max="+YMaxValue+"min="+YMinValue);
        // The full-screen button becomes visible whenever data is shown, which undoes an earlier
        // setFullGone.
        llChartFull.setVisibility(VISIBLE);
        // Clearing first makes a repeat call replace the previous data instead of adding to it.
        lineChart.clear();

        YAxis leftAxis = lineChart.getAxisLeft();
        // Balance style: the formatter labels only the exact values 0, 25, 50, 75 and 100, and
        // returns an empty string for anything else. With five forced labels on the fixed 0–100
        // axis, exactly those five values are produced.
        if (type==7){
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value==0){
                        return getContext().getResources().getString(R.string.chart_r_power);
                    }
                    if (value==25){
                        return "75   ";
                    }
                    if (value==50){
                        return "50   ";
                    }
                    if (value==75){
                        return "75   ";
                    }
                    if (value==100){
                        return getContext().getResources().getString(R.string.chart_l_power);
                    }
                    return "";
                }
            });
            // Forcing five labels with true places them at the axis bounds and splits the span
            // evenly, which is what makes the values land on multiples of 25.
            leftAxis.setLabelCount(5,true);
            lineChart.setExtraLeftOffset(-5f);
            lineChart.setExtraTopOffset(5f);
        }else {
            if (type == 8) {
                leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale, so 36.5 is always shown as "36.50".
                        return String.format(Locale.US, "%.2f", value);
                    }
                });
            } else {
                leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // The default formatter rounds to the nearest integer, so 119.6 is shown
                        // as 120.
                        return String.valueOf(Math.round(value));
                    }
                });
            }
            // Six forced labels split the y span into five equal intervals, which matches the base
            // + 5 × step bounds the setters compute.
            leftAxis.setLabelCount(6, true);
            lineChart.setExtraLeftOffset(10);
            lineChart.setExtraTopOffset(0);
            // Old limit lines are removed before adding the new one so repeated calls do not stack
            // reference lines. The balance branch adds none.
            leftAxis.removeAllLimitLines();
            // add a custom dash LimitLine
            LimitLine ll = new LimitLine((float) limitLineValue);
            ll.setLineWidth(0.5f);
            ll.setLineColor(ContextCompat.getColor(context, R.color.black_6));
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            ll.enableDashedLine(20f,5f,0f);
            leftAxis.addLimitLine(ll);
        }
        // Fixed bounds turn off the library's automatic y scaling, so the axis always shows
        // exactly the range the setter computed.
        leftAxis.setAxisMinimum((float) YMinValue);
        leftAxis.setAxisMaximum((float) YMaxValue);
        // Because the entries were rebased, the x range equals the last sample's x; for example
        // times 1000 to 4600 give an axis of 0 to 3600, with five labels at 0, 900, 1800, 2700 and
        // 3600.
        long xRange = xEnd-xStart;
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(xRange);
        xAxis.setLabelCount(5,true);
        if (chartType == 1){
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The float is truncated to an int before timeToHMS formats it, so sub-unit
                    // fractions are dropped.
                    return UnitConversionUtil.timeToHMS((int) value);
                }
            });
        }else {
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Only the label at or past the range end, which is the rightmost of the five
                    // forced labels, gets the distance unit appended; the inner labels show the
                    // number alone.
                    if (value >= xRange){
                        return UnitConversionUtil.distanceSetting((int) value).getValue()+" " + UnitConversionUtil.getUnit();
                    }else {
                        return UnitConversionUtil.distanceSetting((int) value).getValue();
                    }
                }
            });
        }


        LineDataSet lineDataSet;

        // An empty label is used because the legend is disabled in initLineChart.
        lineDataSet = new LineDataSet(values, "");

        lineDataSet.setDrawIcons(false);

        lineDataSet.setLineWidth(0.2f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(lineColor);

        // The fill reaches down to the current axis minimum instead of zero, so it stays inside
        // the plot when the minimum is not zero, for example an altitude base of 100.
        lineDataSet.setFillFormatter((iLineDataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);

        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);
        // The horizontal highlight line is turned off, so a touch shows only the vertical
        // indicator and the marker.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // For balance, a flat line at y = 50 runs from x = 0 to the last point and is filled gray
        // down to the axis minimum, which shades the lower half. It is added before the main set
        // so the main line is drawn over it, and highlighting is off so touches land on the real
        // data.
        if (type==7){
            List<Entry> values1 = new ArrayList<>();
            values1.add(new Entry(0,50));
            // This reads the last entry, so values must be non-empty on the balance path.
            values1.add(new Entry(values.get(values.size()-1).getX(),50));
            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setDrawIcons(false);

            lineDataSet1.setLineWidth(0.2f);
            lineDataSet1.setDrawCircleHole(false);
            lineDataSet1.setDrawValues(false);
            lineDataSet1.setDrawCircles(false);
            lineDataSet1.setColor(lineColor);

            lineDataSet1.setFillFormatter((iLineDataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
            lineDataSet1.setFormLineWidth(1f);
            lineDataSet1.setFormSize(5f);

            lineDataSet1.setHighlightEnabled(false);
            lineDataSet1.setDrawFilled(true);
            lineDataSet1.setFillColor(getContext().getResources().getColor(R.color.black_6));
            dataSets.add(lineDataSet1);
        }
        dataSets.add(lineDataSet); // add the datasets

        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        // invalidate forces a redraw with the new data and axis settings.
        lineChart.invalidate();

    }

    /**
     * 右上角全屏标签消失
     */
    public void setFullGone(){
        // Hides the full-screen button and stops dragging. Because showLineChart1 makes the button
        // visible again, this must be called after the metric setter, not before.
        llChartFull.setVisibility(INVISIBLE);
        lineChart.setDragEnabled(false);
        // The two divider views are swapped: view_line_1 is removed from the layout and
        // view_line_2 is shown.
        viewLine1.setVisibility(View.GONE);
        viewLine2.setVisibility(View.VISIBLE);
    }

    //以下是新的获取sport data数据的方法
    public void setSpeedDataNew(List<LocalRecordEntity> localRecordEntityList, double maxSpeed, double minSpeed, double avgSpeed, int type) {
        // Same speed logic as setSpeedData, but the samples come from stored local records.
        // getSpeed is dereferenced on every record without a null check, so each record must carry
        // a speed.
        tvChartTitle.setText(context.getString(R.string.speed));
        myMarkerView.setSpeed(true);
        UnitBean highestUnitBean = UnitConversionUtil.speedSetting(maxSpeed/10);
        UnitBean avgUnitBean = UnitConversionUtil.speedSetting(avgSpeed/10);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+avgUnitBean.getValue();
        tvChartItem2.setText(avgContent);
        // The step comes from the converted and parsed maximum, and the axis top is 5 × step.
        int minSpeedDiff = ChartUtils.getSpeedDifference(AppUtils.stringToFloat(highestUnitBean.getValue()));
        recordData.maxSpeed = AppUtils.stringToFloat(highestUnitBean.getValue());
        recordData.minSpeed = minSpeed;
        recordData.limitSpeed = AppUtils.stringToFloat(avgUnitBean.getValue());
        recordData.minSpeedDiff = minSpeedDiff;
        float max = minSpeedDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            // The offset comes from the first record whether or not later records are plotted, so
            // the first point is at x = 0.
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                value.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.speedData(vos.getSpeed().intValue())));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                value.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.speedData(vos.getSpeed().intValue())));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_speed),recordData.limitSpeed,ContextCompat.getColor(context,R.color.chart_speed),max,recordData.minSpeed);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    // 设置踏频图数据
    public void setCadenceDataNew(List<LocalRecordEntity> localRecordEntityList, double maxCadence, double minCadence, double avgCadence, int type) {
        // Same cadence logic as setCadenceData, with the samples taken from local records.
        tvChartTitle.setText(context.getString(R.string.cadence));

        String unit = "("+context.getString(R.string.cadence_unit)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxCadence;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgCadence;
        tvChartItem2.setText(avgContent);
        int minCadenceDiff = ChartUtils.getDifference(maxCadence);
        float max = minCadenceDiff*5;
        recordData.limitCadence = avgCadence;
        recordData.maxCadence = maxCadence;
        recordData.minCadence = minCadence;
        recordData.minCadenceDiff = minCadenceDiff;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without a cadence are skipped, but the x bounds still come from the
                // first and last records. A trailing record without cadence therefore extends the
                // axis past the last plotted point.
                if(vos.getCadence()!=null){
                    value.add(new Entry(vos.getTime()-dummyPointTime,vos.getCadence().intValue()));
                }
            }
            // localRecordEntityList must be non-empty because get(0) and get(size-1) are read
            // directly.
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getCadence()!=null){
                    value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getCadence().intValue()));
                }
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        // If every record lacks cadence, values is empty and the chart shows only the axes and the
        // reference line.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_cadence),recordData.limitCadence,ContextCompat.getColor(context,R.color.chart_cadence),max,recordData.minCadence);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    //设置高度表
    public void setAltitudeDataNew(List<LocalRecordEntity> localRecordEntityList, double maxAltitude,double minAltitude, double avgAltitude, int type) {
        // Same altitude logic as setAltitudeData, with each record's altitude converted through
        // altitudeData.
        tvChartTitle.setText(context.getString(R.string.altitude));
        UnitBean highestUnitBean = UnitConversionUtil.altitudeSetting(maxAltitude);
        UnitBean lowestUnitBean = UnitConversionUtil.altitudeSetting(minAltitude);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String lowestContent = context.getString(R.string.warning_min)+":"+lowestUnitBean.getValue();
        tvChartItem2.setText(lowestContent);
        float avg = Float.parseFloat(UnitConversionUtil.altitudeSetting(avgAltitude).getValue());
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(highestUnitBean.getValue()),Float.parseFloat(lowestUnitBean.getValue()));
        int minAltitudeDiff = altitudeDifference[0];
        // Element 1 of the pair is the rounded axis base, stored as recordData.minAltitude; the
        // unrounded displayed minimum goes into minAltitude0 below.
        float minAltitude1 = altitudeDifference[1];
        float max = minAltitude1+minAltitudeDiff*5;
        recordData.maxAltitude = Float.parseFloat(highestUnitBean.getValue());
        recordData.minAltitude = minAltitude1;
        recordData.limitAltitude = avg;
        recordData.minAltitudeDiff = minAltitudeDiff;
        // As in the legacy method, the lowest value string must be integer-formed or parseInt
        // throws.
        recordData.minAltitude0 = Integer.parseInt(lowestUnitBean.getValue());
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without altitude are skipped; the x offset and bounds still come from
                // the first and last records.
                if(vos.getAltitude()==null){
                    continue;
                }
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.altitudeData(vos.getAltitude().doubleValue())));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getAltitude()==null){
                    continue;
                }
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.altitudeData(vos.getAltitude().doubleValue())));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_elevation),recordData.limitAltitude,ContextCompat.getColor(context,R.color.chart_altitude),max,recordData.minAltitude);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    //设置心率数据
    public void setHrmDataNew(List<LocalRecordEntity> localRecordEntityList, double maxHeartRate, double minHeartRate, double avgHeartRate, int type) {
        // Same heart-rate logic as setHrmData, reading getHr from each record.
        tvChartTitle.setText(context.getString(R.string.heart_rate));
        String unit = "("+context.getString(R.string.heart_unit)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxHeartRate;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgHeartRate;
        tvChartItem2.setText(avgContent);

        List<Entry> value = new ArrayList<>();
        int heartRateDiff = ChartUtils.getDifference(maxHeartRate);
        float max = heartRateDiff*5;
        recordData.limitHeartRate = avgHeartRate;
        recordData.maxHeartRate = maxHeartRate;
        recordData.minHeartRate = minHeartRate;
        recordData.minHeartRateDiff = heartRateDiff;
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without a heart-rate value are skipped, leaving a gap that the line
                // simply joins across.
                if(vos.getHr()==null){
                    continue;
                }
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getHr().intValue()));
            }
            // The x bounds come from the first and last records even when those records have no
            // heart rate.
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getHr()==null){
                    continue;
                }
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getHr().intValue()));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_hr),recordData.limitHeartRate,ContextCompat.getColor(context,R.color.chart_hr),max,recordData.minHeartRate);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    // 设置骑行功率图
    public void setPowerDataNew(List<LocalRecordEntity> localRecordEntityList, double maxPower, double minPower, double avgPower, int type) {
        // Same ride-power logic as setPowerData, reading getPower from each record.
        tvChartTitle.setText(context.getString(R.string.ride_power));
        String unit = "("+context.getString(R.string.unit_w)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxPower;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgPower;
        tvChartItem2.setText(avgContent);
        int powerDiff = ChartUtils.getDifference(maxPower);
        recordData.limitPower = avgPower;
        recordData.minPower = minPower;
        recordData.maxPower = maxPower;
        recordData.minPowerDiff = powerDiff;
        float max = powerDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without power are left out of the plot, but they still count toward the
                // x range through the first and last records.
                if(vos.getPower()==null){
                    continue;
                }
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getPower().intValue()));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getPower()==null){
                    continue;
                }
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getPower().intValue()));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        // The y range runs from minPower to 5 × step, with the dashed reference line at the
        // average.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_power),recordData.limitPower,ContextCompat.getColor(context,R.color.chart_power),max,recordData.minPower);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    //设置助力马达功率数据
    public void setMotoDataNew(List<LocalRecordEntity> localRecordEntityList, double maxMotoPower, double minMotoPower, double avgMotoPower, int type) {
        // Same assist-power logic as setMotoData, reading getMotorPower from each record.
        tvChartTitle.setText(context.getString(R.string.assist_power));
        String unit = "("+context.getString(R.string.unit_w)+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ (int)maxMotoPower;
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ (int)avgMotoPower;
        tvChartItem2.setText(avgContent);
        int motoPowerDiff = ChartUtils.getDifference(maxMotoPower);
        recordData.limitMotoPower = avgMotoPower;
        recordData.minMotoPower = minMotoPower;
        recordData.maxMotoPower = maxMotoPower;
        recordData.minMotoPowerDiff = motoPowerDiff;
        float max = motoPowerDiff*5;
        List<Entry> value = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without motor power are skipped and the line joins the plotted
                // neighbours.
                if(vos.getMotorPower()==null){
                    continue;
                }
                value.add(new Entry(vos.getTime()-dummyPointTime,vos.getMotorPower().intValue()));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getMotorPower()==null){
                    continue;
                }
                value.add(new Entry(vos.getDistance() - dummyPointDistance,vos.getMotorPower().intValue()));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        // Only the data source differs from the legacy method; the bounds and reference line are
        // computed the same way.
        showLineChart1(value,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_moto_power),recordData.limitMotoPower,ContextCompat.getColor(context,R.color.chart_moto_power),max,recordData.minMotoPower);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }

            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    //设置温度数据
    public void setTempDataNew(List<LocalRecordEntity> localRecordEntityList, double maxTemperature, double minTemperature, double avgTemperature, int type) {
        // Same temperature logic as setTempData, using the converted highest and lowest values for
        // the {step, base} pair.
        tvChartTitle.setText(context.getString(R.string.temperature));
        String unit = "("+ UnitConversionUtil.getTempUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+ UnitConversionUtil.temperatureData(maxTemperature);
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+ UnitConversionUtil.temperatureData(avgTemperature);
        tvChartItem2.setText(avgContent);
        int lowestTemp  = UnitConversionUtil.temperatureData(minTemperature);
        double highestTemp  = UnitConversionUtil.temperatureData(maxTemperature);
        // The altitude rounding helper gives the temperature axis a base and a step, and the axis
        // top is base + 5 × step.
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(highestTemp, lowestTemp);
        int minAltitudeDiff = altitudeDifference[0];
        recordData.limitTemperature = UnitConversionUtil.temperatureData(avgTemperature);
        recordData.maxTemperature = highestTemp;
        recordData.minTemperature = altitudeDifference[1];
        recordData.minTemperatureDiff = minAltitudeDiff;
        double max = recordData.minTemperature+minAltitudeDiff*5;
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getTemperature()==null){
                    continue;
                }
                // intValue truncates the stored temperature before conversion, so 21.8 is
                // converted as 21.
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.temperatureData(vos.getTemperature().intValue())));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getTemperature()==null){
                    continue;
                }
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.temperatureData(vos.getTemperature().intValue())));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        // The converted average becomes the dashed reference line.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_temperature),recordData.limitTemperature,ContextCompat.getColor(context,R.color.chart_temp),max,recordData.minTemperature);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }

            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }

    //设置核心体温数据
    public void setCoreTempDataNew(List<LocalRecordEntity> localRecordEntityList, double maxCoreTemperature, double minCoreTemperature, double avgCoreTemperature, int type) {
        // As in setCoreTempData, this assigns the type field that selects the y-axis formatter in
        // showLineChart1.
        this.type = type;
        myMarkerView.setCoreTemp(true);
        tvChartTitle.setText(context.getString(R.string.core_heart_temp));
        recordData.maxCoreTemperature = maxCoreTemperature;
        recordData.avgCoreTemperature = avgCoreTemperature;
        UnitBean highestUnitBean = UnitConversionUtil.coreTemperatureSetting(maxCoreTemperature);
        UnitBean avgUnitBean = UnitConversionUtil.coreTemperatureSetting(avgCoreTemperature);
        String unit = "("+highestUnitBean.getUnit()+")";
        tvChartUnit.setText(unit);
        String highestContent = context.getString(R.string.warning_max)+":"+highestUnitBean.getValue();
        tvChartItem1.setText(highestContent);
        String avgContent = context.getString(R.string.average)+":"+avgUnitBean.getValue();
        tvChartItem2.setText(avgContent);

        // The bounds come from the display-rounded strings, and getCoreDifference returns a
        // fractional step and base as doubles.
        float max = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(maxCoreTemperature).getValue());
        float min = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(minCoreTemperature).getValue());
        double[] coreDifference = ChartUtils.getCoreDifference(max, min);
        double coreTemperatureDiff = coreDifference[0];
        recordData.minCoreTemperature = coreDifference[1];
        recordData.minCoreTemperatureDiff = coreTemperatureDiff;

        // For example, step 0.2 and base 36.8 give an axis top of 37.8.
        double coreMax = recordData.minCoreTemperature + coreTemperatureDiff * 5.0;
        recordData.limitCoreTemperature = Float.parseFloat(UnitConversionUtil.coreTemperatureSetting(avgCoreTemperature).getValue());
        List<Entry> values = new ArrayList<>();
        long xStart,xEnd;
        if (chartType == 1){
            long dummyPointTime = localRecordEntityList.get(0).getTime();
            for (LocalRecordEntity vos : localRecordEntityList){
                // Records without a core temperature are skipped. The x offset and range still use
                // the first and last records.
                if(vos.getCoreTemp()==null){
                    continue;
                }
                values.add(new Entry(vos.getTime()-dummyPointTime,UnitConversionUtil.coreTemperatureData(vos.getCoreTemp().doubleValue())));
            }
            xStart = localRecordEntityList.get(0).getTime();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getTime();
        }else {
            long dummyPointDistance = localRecordEntityList.get(0).getDistance();
            for (LocalRecordEntity vos : localRecordEntityList){
                if(vos.getCoreTemp()==null){
                    continue;
                }
                values.add(new Entry(vos.getDistance() - dummyPointDistance,UnitConversionUtil.coreTemperatureData(vos.getCoreTemp().doubleValue())));
            }
            xStart = localRecordEntityList.get(0).getDistance();
            xEnd = localRecordEntityList.get(localRecordEntityList.size()-1).getDistance();
        }
        // The y bounds are the base and base + 5 × step, and the reference line is the converted
        // average core temperature.
        showLineChart1(values,xStart,xEnd, ContextCompat.getDrawable(context, R.drawable.fade_core_temp),recordData.limitCoreTemperature,ContextCompat.getColor(context,R.color.chart_core_temp),coreMax,recordData.minCoreTemperature);
        llChartFull.setOnClickListener(v -> {
            if (ClickUtil.isFastClick()) {
                return;
            }

            Intent intent = new Intent(context, HorizontalScreenActivity.class);
            intent.putExtra("chartType",chartType);
            intent.putExtra("LINE_CHART_TYPE",type);
            intent.putExtra("motionId",motionId);
            context.startActivity(intent);
        });
    }



}
