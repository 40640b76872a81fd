/*
 * Shows one recorded ride metric as a full-screen line chart and lets the user switch between
 * metrics from a picker list. onFragmentFirstVisible reads the axis mode and metric index from the
 * arguments and styles the chart once in initLineChart. It then calls showUi, which turns the
 * matching sample list from recordViewModel into chart entries and header texts and passes them to
 * showLineChart1 for axes, formatters and data sets. The fields chartType (time or distance on X)
 * and LINE_CHART_TYPE (which metric) are the state both drawing methods read, and onClick changes
 * LINE_CHART_TYPE and redraws. myMarkerView is created in initLineChart, so that method must run
 * before the first showUi call.
 */
package com.belrerio.mema.ui.record;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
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
import com.belrerio.mema.bean.BalancePower;
import com.belrerio.mema.bean.CadenceVos;
import com.belrerio.mema.bean.CoreTempVos;
import com.belrerio.mema.bean.HrmVos;
import com.belrerio.mema.bean.MotorPower;
import com.belrerio.mema.bean.PowerVos;
import com.belrerio.mema.bean.SpeedVos;
import com.belrerio.mema.bean.TemperatureVos;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.MyMarkerView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * The fragment is its own click listener, so one onClick method routes the back, title, picker and
 * picker-row taps by view id.
 */
public class HorizontalScreenFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivBack;
    /**
     * Header text: showUi writes the metric name and its unit here, and opening the picker
     * overwrites it with the switch-list label.
     */
    private TextView tvTitle;
    private View viewBack, viewSelect;
    /**
     * Two summary lines under the title: tvItem1 holds the maximum (or the left share for
     * balance), and tvItem2 holds the average, the minimum for altitude, or the right share for
     * balance.
     */
    private TextView tvItem1, tvItem2;
    private LineChart lineChart;
    /**
     * X-axis mode: 1 plots against elapsed time, and any other value, including the default 0,
     * plots against distance travelled.
     */
    private int chartType;
    /**
     * Metric to draw, matching the cases in showUi: 0 speed, 1 cadence, 2 altitude, 3 heart rate,
     * 4 power, 5 temperature, 6 assist power, 7 balance, 8 core temperature; any other value draws
     * nothing.
     */
    private int LINE_CHART_TYPE;
    /**
     * True while the picker (svSelect) is open; it decides whether a back or title tap closes the
     * picker or leaves the screen.
     */
    private boolean isShow;
    /**
     * Picker rows, one per metric; onClick maps each row's id to a LINE_CHART_TYPE value.
     */
    private LinearLayout llSpeed, llCadence, llHr, llAltitude, llPower, llTemperature,
            llMotoPower, llBalancePower, llCore;
    /**
     * Views paired with the picker rows; onClick makes each one visible together with its row.
     */
    private View viewSpeed, viewCadence, viewHr, viewAltitude, viewPower, viewMotoPower,
            viewBalancePower, viewTemperature, viewCore;
    private ScrollView svSelect;
    private TextView tvGuide;
    /**
     * Guide overlay, kept in a field so its click callback and onDestroyView can remove it; it
     * stays null when no guide is needed.
     */
    private HighLight mHightLight;
    /**
     * Marker shown on a tapped point; showUi switches its speed, balance and core-temperature
     * modes before each redraw.
     */
    private MyMarkerView myMarkerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fm_horizontal_screen, container, false);
        // Only looks views up here; no data is bound until the fragment first becomes visible.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without arguments both fields keep their default 0, which selects the speed chart on a
        // distance axis.
        if (getArguments() != null) {
            chartType = getArguments().getInt("chartType", 0);
            LINE_CHART_TYPE = getArguments().getInt("LINE_CHART_TYPE", 0);
        }

        // initLineChart creates myMarkerView, which showUi uses right away, so these two calls
        // can't be swapped.
        initLineChart();
        showUi();
        viewBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        viewSelect.setOnClickListener(this);
        // The picker starts closed, so the first back or title tap leaves the screen.
        isShow = false;

        llSpeed.setOnClickListener(this);
        llCadence.setOnClickListener(this);
        llAltitude.setOnClickListener(this);
        llHr.setOnClickListener(this);
        llPower.setOnClickListener(this);
        llTemperature.setOnClickListener(this);
        llMotoPower.setOnClickListener(this);
        llBalancePower.setOnClickListener(this);
        llCore.setOnClickListener(this);

        // 判断是否需要显示引导
        if (DbUtils.needGuide(Constant.comm_user_id, 10)) {
            // Records guide 10 for this user before showing it, so the record is stored even if
            // the overlay is never dismissed.
            DbUtils.saveGuide(Constant.comm_user_id, 10);
            showGuideView();
        }
    }

    /**
     * Rebuilds the header texts and the chart for LINE_CHART_TYPE. Each case sets the marker mode,
     * the title with its unit and the two summary texts, then computes the Y range. It converts
     * the samples into entries whose X is an offset from the first sample and calls
     * showLineChart1. Cases whose list is missing or empty return before the chart is touched, so
     * the previous plot stays on screen under the new texts.
     */
    private void showUi() {
        switch (LINE_CHART_TYPE) {
            case 0: {
                myMarkerView.setSpeed(true);
                myMarkerView.setBalance(false);
                // The speed unit in the title follows Config.unit: km/h when it equals the metric
                // value, mph otherwise.
                if (Config.unit == Unit.METRIC.value) {
                    String title = getResString(R.string.speed) + "(" + getResString(R.string.unit_kmh) + ")";
                    tvTitle.setText(title);
                } else {
                    String title = getResString(R.string.speed) + "(" + getResString(R.string.unit_mph) + ")";
                    tvTitle.setText(title);
                }
                // The Y axis spans min to min + 5 × diff, so with the six labels that
                // showLineChart1 forces, each label step equals diff; for example, minSpeed 10 and
                // minSpeedDiff 4 give max 30 and labels 10, 14, 18, 22, 26, 30.
                int speedDiff = recordViewModel.minSpeedDiff;
                double max = recordViewModel.minSpeed + (5 * speedDiff);
                String maxText = getResString(R.string.warning_max) + ":" + recordViewModel.maxSpeed;
                tvItem1.setText(maxText);
                String minText = getResString(R.string.average) + ":" + recordViewModel.limitSpeed;
                tvItem2.setText(minText);
                // Speed wraps the drawing in an if instead of returning early; since break
                // follows, the outcome is the same as in the other cases.
                if (recordViewModel.speedVosList != null && recordViewModel.speedVosList.size() != 0) {
                    List<Entry> entryList = new ArrayList<>();
                    long startX;
                    long endX;
                    // Time mode: X is each sample's time minus the first sample's time, so the
                    // first point sits at 0; times 1000, 1005 and 1012 give X values 0, 5 and 12.
                    if (chartType == 1) {
                        long startTime = recordViewModel.speedVosList.get(0).getTime();
                        for (SpeedVos speedVos : recordViewModel.speedVosList) {
                            long time = (speedVos.getTime() - startTime);
                            // Y passes through UnitConversionUtil.speedData before plotting, while
                            // the max and average texts above use the recordViewModel values as
                            // they are.
                            Entry entry = new Entry(time, UnitConversionUtil.speedData(speedVos.getValue()));
                            entryList.add(entry);
                        }
                        // startX and endX keep the raw first and last values; showLineChart1 uses
                        // only their difference as the X-axis length, which equals the last
                        // entry's offset.
                        startX = recordViewModel.speedVosList.get(0).getTime();
                        endX = recordViewModel.speedVosList.get(recordViewModel.speedVosList.size() - 1).getTime();
                    } else {
                        // Distance mode: same offset scheme with getDistance, so the plot starts
                        // at 0 distance whatever the odometer reading of the first sample was.
                        long startDis = recordViewModel.speedVosList.get(0).getDistance();
                        for (SpeedVos speedVos : recordViewModel.speedVosList) {
                            long dis = (speedVos.getDistance() - startDis);
                            Entry entry = new Entry(dis, UnitConversionUtil.speedData(speedVos.getValue()));
                            entryList.add(entry);
                        }
                        startX = recordViewModel.speedVosList.get(0).getDistance();
                        endX = recordViewModel.speedVosList.get(recordViewModel.speedVosList.size() - 1).getDistance();
                    }

                    // The average (limitSpeed) is passed as the limit, so the dashed reference
                    // line marks the average speed.
                    showLineChart1(entryList, startX, endX, getResDrawable(R.drawable.fade_speed),
                            recordViewModel.limitSpeed, getResColor(R.color.chart_speed), max, recordViewModel.minSpeed);
                }
                break;
            }
            case 1: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                String title = getResString(R.string.cadence) + "(" + getResString(R.string.cadence_unit) + ")";
                tvTitle.setText(title);

                // The int casts drop the fraction, so a maximum cadence of 87.9 is shown as 87.
                String maxText2 = getResString(R.string.warning_max) + ":" + ((int) recordViewModel.maxCadence);
                tvItem1.setText(maxText2);
                String minText2 = getResString(R.string.average) + ":" + ((int) recordViewModel.limitCadence);
                tvItem2.setText(minText2);

                int cadenceDiff = recordViewModel.minCadenceDiff;
                // Same five-step range rule as speed: minCadence 60 and minCadenceDiff 10 give an
                // axis from 60 to 110.
                double max2 = recordViewModel.minCadence + (5 * cadenceDiff);
                if (recordViewModel.cadenceVosList == null || recordViewModel.cadenceVosList.size() == 0) {
                    // Returning here skips showLineChart1 after the title and texts have already
                    // been replaced.
                    return;
                }
                List<Entry> entryList = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.cadenceVosList.get(0).getTime();
                    for (CadenceVos vos : recordViewModel.cadenceVosList) {
                        long time = (vos.getTime() - startTime);
                        Entry entry = new Entry(time, vos.getValue());
                        entryList.add(entry);
                    }
                    startX = recordViewModel.cadenceVosList.get(0).getTime();
                    endX = recordViewModel.cadenceVosList.get(recordViewModel.cadenceVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.cadenceVosList.get(0).getDistance();
                    for (CadenceVos vos : recordViewModel.cadenceVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, vos.getValue());
                        entryList.add(entry);
                    }
                    startX = recordViewModel.cadenceVosList.get(0).getDistance();
                    endX = recordViewModel.cadenceVosList.get(recordViewModel.cadenceVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList, startX, endX, getResDrawable(R.drawable.fade_cadence), recordViewModel.limitCadence,
                        getResColor(R.color.chart_cadence), max2, recordViewModel.minCadence);
                break;
            }
            case 2: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                // Altitude titles also follow Config.unit, choosing metres or feet.
                if (Config.unit == Unit.METRIC.value) {
                    String title2 = getResString(R.string.altitude) + "(" + getResString(R.string.unit_m) + ")";
                    tvTitle.setText(title2);
                } else {
                    String title2 = getResString(R.string.altitude) + "(" + getResString(R.string.unit_feet) + ")";
                    tvTitle.setText(title2);
                }
                String maxText3 = getResString(R.string.warning_max) + ":" + ((int) recordViewModel.maxAltitude);
                tvItem1.setText(maxText3);
                // The text shows minAltitude0, while the axis floor min3 below is taken from
                // minAltitude.
                String minText3 = getResString(R.string.warning_min) + ":" + recordViewModel.minAltitude0;
                tvItem2.setText(minText3);

                int altitudeDiff = recordViewModel.minAltitudeDiff;
                double min3 = recordViewModel.minAltitude;
                // min3 is kept in a local variable because it is both the floor and the base for
                // the top of the axis.
                double max3 = recordViewModel.minAltitude + (5 * altitudeDiff);
                if (recordViewModel.altitudeVosList.size() == 0) {
                    return;
                }
                List<Entry> entryList3 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.altitudeVosList.get(0).getTime();
                    for (AltitudeVos vos : recordViewModel.altitudeVosList) {
                        long time = (vos.getTime() - startTime);
                        // Each altitude value goes through UnitConversionUtil.altitudeData before
                        // plotting, in both axis modes.
                        Entry entry = new Entry(time, UnitConversionUtil.altitudeData(vos.getValue()));
                        entryList3.add(entry);
                    }
                    startX = recordViewModel.altitudeVosList.get(0).getTime();
                    endX = recordViewModel.altitudeVosList.get(recordViewModel.altitudeVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.altitudeVosList.get(0).getDistance();
                    for (AltitudeVos vos : recordViewModel.altitudeVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, UnitConversionUtil.altitudeData(vos.getValue()));
                        entryList3.add(entry);
                    }
                    startX = recordViewModel.altitudeVosList.get(0).getDistance();
                    endX = recordViewModel.altitudeVosList.get(recordViewModel.altitudeVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList3, startX, endX, getResDrawable(R.drawable.fade_elevation),
                        recordViewModel.limitAltitude, getResColor(R.color.chart_altitude), max3, min3);
                break;
            }
            case 3: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                String title4 = getResString(R.string.heart_rate) + "(" + getResString(R.string.heart_unit) + ")";
                tvTitle.setText(title4);

                String maxText4 = getResString(R.string.warning_max) + ":" + ((int) recordViewModel.maxHeartRate);
                tvItem1.setText(maxText4);
                String minText4 = getResString(R.string.average) + ":" + ((int) recordViewModel.limitHeartRate);
                tvItem2.setText(minText4);

                int hrDiff = recordViewModel.minHeartRateDiff;
                // Heart-rate range: minHeartRate 100 and minHeartRateDiff 20 give an axis from 100
                // to 200, with labels every 20.
                double max4 = recordViewModel.minHeartRate + (5 * hrDiff);
                if (recordViewModel.hrmVosList == null || recordViewModel.hrmVosList.size() == 0) {
                    return;
                }
                List<Entry> entryList4 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.hrmVosList.get(0).getTime();
                    for (HrmVos vos : recordViewModel.hrmVosList) {
                        long time = (vos.getTime() - startTime);
                        // Heart-rate values are plotted as they are, with no unit conversion.
                        Entry entry = new Entry(time, vos.getValue());
                        entryList4.add(entry);
                    }
                    startX = recordViewModel.hrmVosList.get(0).getTime();
                    endX = recordViewModel.hrmVosList.get(recordViewModel.hrmVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.hrmVosList.get(0).getDistance();
                    for (HrmVos vos : recordViewModel.hrmVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, vos.getValue());
                        entryList4.add(entry);
                    }
                    startX = recordViewModel.hrmVosList.get(0).getDistance();
                    endX = recordViewModel.hrmVosList.get(recordViewModel.hrmVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList4, startX, endX, getResDrawable(R.drawable.fade_hr), recordViewModel.limitHeartRate,
                        getResColor(R.color.chart_hr), max4, recordViewModel.minHeartRate);
                break;
            }
            case 4: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                String title5 = getResString(R.string.ride_power) + "(" + getResString(R.string.unit_w) + ")";
                tvTitle.setText(title5);

                String maxText5 = getResString(R.string.warning_max) + ":" + ((int) recordViewModel.maxPower);
                tvItem1.setText(maxText5);
                String minText5 = getResString(R.string.average) + ":" + ((int) recordViewModel.limitPower);
                tvItem2.setText(minText5);

                int powerDiff = recordViewModel.minPowerDiff;
                // Power uses the same range rule; minPower 0 and minPowerDiff 50 give an axis from
                // 0 to 250.
                double max5 = recordViewModel.minPower + (5 * powerDiff);
                if (recordViewModel.powerVosList == null || recordViewModel.powerVosList.size() == 0) {
                    return;
                }
                List<Entry> entryList5 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.powerVosList.get(0).getTime();
                    for (PowerVos vos : recordViewModel.powerVosList) {
                        long time = (vos.getTime() - startTime);
                        Entry entry = new Entry(time, vos.getValue());
                        entryList5.add(entry);
                    }
                    startX = recordViewModel.powerVosList.get(0).getTime();
                    endX = recordViewModel.powerVosList.get(recordViewModel.powerVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.powerVosList.get(0).getDistance();
                    for (PowerVos vos : recordViewModel.powerVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, vos.getValue());
                        entryList5.add(entry);
                    }
                    startX = recordViewModel.powerVosList.get(0).getDistance();
                    endX = recordViewModel.powerVosList.get(recordViewModel.powerVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList5, startX, endX, getResDrawable(R.drawable.fade_power),
                        recordViewModel.limitPower, getResColor(R.color.chart_power), max5, recordViewModel.minPower);
                break;
            }
            case 5: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                // Temperature titles follow Config.unitTemperature, a setting separate from the
                // Config.unit used for speed and altitude.
                if (Config.unitTemperature == Unit.METRIC.value) {
                    String title6 = getResString(R.string.temperature) + "(" + getResString(R.string.unit_c) + ")";
                    tvTitle.setText(title6);
                } else {
                    String title6 = getResString(R.string.temperature) + "(" + getResString(R.string.unit_f) + ")";
                    tvTitle.setText(title6);
                }

                String maxText6 = getResString(R.string.warning_max) + ":" + ((int) recordViewModel.maxTemperature);
                tvItem1.setText(maxText6);
                String minText6 = getResString(R.string.average) + ":" + ((int) recordViewModel.limitTemperature);
                tvItem2.setText(minText6);

                int tempDiff = recordViewModel.minTemperatureDiff;
                double min6 = recordViewModel.minTemperature;
                // min6 and max6 are read from recordViewModel before the list check, and the same
                // five-step rule applies: minTemperature 10 and minTemperatureDiff 5 give 10 to
                // 35.
                double max6 = recordViewModel.minTemperature + (5 * tempDiff);
                if (recordViewModel.temperatureVosList == null || recordViewModel.temperatureVosList.size() == 0) {
                    return;
                }
                List<Entry> entryList6 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.temperatureVosList.get(0).getTime();
                    for (TemperatureVos vos : recordViewModel.temperatureVosList) {
                        long time = (vos.getTime() - startTime);
                        // Each reading goes through UnitConversionUtil.temperatureData before
                        // becoming a Y value.
                        Entry entry = new Entry(time, UnitConversionUtil.temperatureData(vos.getValue()));
                        entryList6.add(entry);
                    }
                    startX = recordViewModel.temperatureVosList.get(0).getTime();
                    endX = recordViewModel.temperatureVosList.get(recordViewModel.temperatureVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.temperatureVosList.get(0).getDistance();
                    for (TemperatureVos vos : recordViewModel.temperatureVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, UnitConversionUtil.temperatureData(vos.getValue()));
                        entryList6.add(entry);
                    }
                    startX = recordViewModel.temperatureVosList.get(0).getDistance();
                    endX = recordViewModel.temperatureVosList.get(recordViewModel.temperatureVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList6, startX, endX, getResDrawable(R.drawable.fade_temperature),
                        recordViewModel.limitTemperature, getResColor(R.color.chart_temp), max6, min6);

                break;
            }
            case 6: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                String title7 = getResString(R.string.assist_power) + "(" + getResString(R.string.unit_w) + ")";
                tvTitle.setText(title7);

                String maxText7 = getResString(R.string.warning_max) + ":" + ((int) (recordViewModel.maxMotoPower));
                tvItem1.setText(maxText7);
                String minText7 = getResString(R.string.average) + ":" + ((int) (recordViewModel.limitMotoPower));
                tvItem2.setText(minText7);

                int motoDiff = recordViewModel.minMotoPowerDiff;
                // Assist power uses its own min and diff fields with the same rule, for example 0
                // and 100 giving 0 to 500.
                double max7 = recordViewModel.minMotoPower + (5 * motoDiff);
                if (recordViewModel.motorPowerList == null || recordViewModel.motorPowerList.size() == 0) {
                    return;
                }
                List<Entry> entryList7 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.motorPowerList.get(0).getTime();
                    for (MotorPower vos : recordViewModel.motorPowerList) {
                        long time = (vos.getTime() - startTime);
                        // The value is cast to float because Entry takes a float Y.
                        Entry entry = new Entry(time, (float) vos.getValue());
                        entryList7.add(entry);
                    }
                    startX = recordViewModel.motorPowerList.get(0).getTime();
                    endX = recordViewModel.motorPowerList.get(recordViewModel.motorPowerList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.motorPowerList.get(0).getDistance();
                    for (MotorPower vos : recordViewModel.motorPowerList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, (float) vos.getValue());
                        entryList7.add(entry);
                    }
                    startX = recordViewModel.motorPowerList.get(0).getDistance();
                    endX = recordViewModel.motorPowerList.get(recordViewModel.motorPowerList.size() - 1).getDistance();
                }
                showLineChart1(entryList7, startX, endX, getResDrawable(R.drawable.fade_moto_power),
                        recordViewModel.limitMotoPower, getResColor(R.color.chart_moto_power), max7, recordViewModel.minMotoPower);
                break;
            }
            case 7: {
                //平衡功率 左右漏出百分比 0-100 取中值 50 max 100 min 0
                String title8 = getResString(R.string.balance_power);
                tvTitle.setText(title8);

                // Because the operators run left to right, the subtraction happens before the
                // concatenation: a maxBalancePower of 47 gives "53%" for the left side and "47%"
                // for the right.
                String maxText8 = String.format(getResString(R.string.left_balance_power), 100 - recordViewModel.maxBalancePower + "%");
                tvItem1.setText(maxText8);
                String minText8 = String.format(getResString(R.string.right_balance_power), recordViewModel.maxBalancePower + "%");
                tvItem2.setText(minText8);

                if (recordViewModel.balancePowerList == null || recordViewModel.balancePowerList.size() == 0) {
                    return;
                }
                List<Entry> entryList8 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.balancePowerList.get(0).getTime();
                    for (BalancePower vos : recordViewModel.balancePowerList) {
                        long time = (vos.getTime() - startTime);
                        // Each stored value is plotted as 100 minus it, so 48 becomes 52; the axis
                        // is fixed to 0 to 100 below, with a reference line at 50.
                        Entry entry = new Entry(time, (float) (100L - vos.getValue()));
                        entryList8.add(entry);
                    }
                    startX = recordViewModel.balancePowerList.get(0).getTime();
                    endX = recordViewModel.balancePowerList.get(recordViewModel.balancePowerList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.balancePowerList.get(0).getDistance();
                    for (BalancePower vos : recordViewModel.balancePowerList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, (float) (100L - vos.getValue()));
                        entryList8.add(entry);
                    }
                    startX = recordViewModel.balancePowerList.get(0).getDistance();
                    endX = recordViewModel.balancePowerList.get(recordViewModel.balancePowerList.size() - 1).getDistance();
                }

                // The marker is switched to balance mode only after the entries exist, because it
                // is fed the first and last plotted points; entryList8 can't be empty here because
                // of the return above.
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(true);
                myMarkerView.setFirstValue(entryList8.get(0).getY());
                myMarkerView.setEndValue(entryList8.get(entryList8.size() - 1).getY());

                myMarkerView.setFirstXValue(entryList8.get(0).getX());
                myMarkerView.setEndXValue(entryList8.get(entryList8.size() - 1).getX());

                // Fixed bounds of 100 and 0 replace the diff-based range that the other metrics
                // use.
                showLineChart1(entryList8, startX, endX, getResDrawable(R.drawable.fade_balance_power),
                        recordViewModel.limitMotoPower, getResColor(R.color.chart_balance_power), 100.00, 0.00);
                break;
            }
            case 8: {
                myMarkerView.setSpeed(false);
                myMarkerView.setBalance(false);
                // Besides the speed and balance flags, the core-temperature case also turns on the
                // marker's core-temperature mode.
                myMarkerView.setCoreTemp(true);
                if (Config.unitTemperature == Unit.METRIC.value) {
                    String title9 = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_c) + ")";
                    tvTitle.setText(title9);
                } else {
                    String title9 = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_f) + ")";
                    tvTitle.setText(title9);
                }
                // Both summary texts show
                // UnitConversionUtil.coreTemperatureSetting(...).getValue() rather than the raw
                // recordViewModel numbers.
                UnitBean maxCoreItem = UnitConversionUtil.coreTemperatureSetting(recordViewModel.maxCoreTemperature);
                UnitBean averageCoreItem = UnitConversionUtil.coreTemperatureSetting(recordViewModel.avgCoreTemperature);
                String maxText9 = getResString(R.string.warning_max) + ":" + maxCoreItem.getValue();
                tvItem1.setText(maxText9);
                String minText9 = getResString(R.string.average) + ":" + averageCoreItem.getValue();
                tvItem2.setText(minText9);

                // The diff is a double and is multiplied by 5.0, so fractions survive:
                // minCoreTemperature 37.0 and diff 0.25 give max 38.25, labelled 37.00, 37.25 …
                // 38.25 by the two-decimal formatter.
                double coreDiff = recordViewModel.minCoreTemperatureDiff;
                double min9 = recordViewModel.minCoreTemperature;
                double max9 = recordViewModel.minCoreTemperature + (5.0 * coreDiff);
                if (recordViewModel.coreTempVosList == null || recordViewModel.coreTempVosList.size() == 0) {
                    return;
                }
                List<Entry> entryList9 = new ArrayList<>();
                long startX;
                long endX;
                if (chartType == 1) {
                    long startTime = recordViewModel.coreTempVosList.get(0).getTime();
                    for (CoreTempVos vos : recordViewModel.coreTempVosList) {
                        long time = (vos.getTime() - startTime);
                        // Values go through UnitConversionUtil.coreTemperatureData so the plotted
                        // line uses the same conversion path as the other temperature data.
                        Entry entry = new Entry(time, UnitConversionUtil.coreTemperatureData(vos.getValue()));
                        entryList9.add(entry);
                    }
                    startX = recordViewModel.coreTempVosList.get(0).getTime();
                    endX = recordViewModel.coreTempVosList.get(recordViewModel.coreTempVosList.size() - 1).getTime();
                } else {
                    long startDis = recordViewModel.coreTempVosList.get(0).getDistance();
                    for (CoreTempVos vos : recordViewModel.coreTempVosList) {
                        long dis = (vos.getDistance() - startDis);
                        Entry entry = new Entry(dis, UnitConversionUtil.coreTemperatureData(vos.getValue()));
                        entryList9.add(entry);
                    }
                    startX = recordViewModel.coreTempVosList.get(0).getDistance();
                    endX = recordViewModel.coreTempVosList.get(recordViewModel.coreTempVosList.size() - 1).getDistance();
                }
                showLineChart1(entryList9, startX, endX, getResDrawable(R.drawable.fade_core_temp),
                        recordViewModel.limitCoreTemperature, getResColor(R.color.chart_core_temp), max9, min9);
                break;
            }
            default:
                // An unknown index leaves the title, texts and chart unchanged.
                break;
        }
    }

    /**
     * One-time chart styling that is the same for every metric; showLineChart1 overrides the
     * per-metric parts, such as formatters, bounds and the left offset, on each redraw.
     */
    private void initLineChart() {
        lineChart.setHardwareAccelerationEnabled(false);
        // The visible X range is held to at least 6 units, which limits zooming on the X axis; Y
        // scaling is turned off below.
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        // Only the left Y axis is used; the right one is hidden, and the offsets below make room
        // for the rotated layout's labels.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);// 默认情况下绘制表格边框的。
        lineChart.setScaleYEnabled(false);// y轴的缩放
        lineChart.setExtraRightOffset(40f); // chart 右偏移
        lineChart.setExtraBottomOffset(20f); // chart 下偏移
        lineChart.setExtraTopOffset(40f);// chart 上偏移

        // Styles the left Y axis: text only, with no axis line and no grid, pushed 26 units left.
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.black_9));
        leftAxis.setTextSize(16);
        leftAxis.setDrawAxisLine(false);//y轴左边的线是否显示
        leftAxis.setDrawGridLines(false);//是否绘制轴上的网格线
        leftAxis.setXOffset(26); // Y轴左偏移

        // Styles the X axis: labels at the bottom with a step of at least 1, and no grid lines.
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);//是否绘制轴上的网格线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴值在底边
        xAxis.setGranularity(1f);///设置X轴坐标之间的最小间隔。
        xAxis.setAxisLineColor(getResColor(R.color.chart_x_value));
        xAxis.setTextColor(getResColor(R.color.black_6));
        xAxis.setTextSize(16);
        xAxis.setYOffset(10); // X轴下偏移

        // The marker is created once and reused by every later showLineChart1 call; showUi changes
        // only its flags.
        myMarkerView = new MyMarkerView(context, R.layout.custom_marker_view);
        myMarkerView.setChartView(lineChart);
        lineChart.setMarker(myMarkerView);
        myMarkerView.setTextSize(15);
        // The marker also shows the X value; showLineChart1 decides whether that value is a
        // distance or a time.
        myMarkerView.setShowX(true);
    }

    /**
     * Rebuilds the chart from scratch for one metric. entries must be non-empty and have X offsets
     * from 0 to endX - startX. limit sets the dashed reference line, except on the balance chart.
     * max and min become fixed Y bounds. The metric and axis mode come from LINE_CHART_TYPE and
     * chartType rather than from parameters.
     */
    private void showLineChart1(List<Entry> entries, long startX, long endX, Drawable drawable,
                                double limit, int color, double max, double min) {
        Log.i("showLineChart", "limit=" + limit + "max=" + max + "min=" + min);
        // Clears the old data sets first, so switching metrics does not leave the previous line
        // drawn.
        lineChart.clear();
        YAxis leftAxis = lineChart.getAxisLeft();
        // Balance has its own labels: the Y axis is a 0 to 100 percentage split, not a measured
        // value.
        if (LINE_CHART_TYPE == 7) {
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Exact float comparisons work because setLabelCount(5, true) on a 0 to 100
                    // axis puts labels exactly at 0, 25, 50, 75 and 100; 0 and 100 get side names,
                    // and any other value gets an empty label.
                    if (value == 0) {
                        return getResString(R.string.chart_r_power);
                    } else if (value == 25) {
                        return "75   ";
                    } else if (value == 50) {
                        return "50   ";
                    } else if (value == 75) {
                        return "75   ";
                    } else if (value == 100) {
                        return getResString(R.string.chart_l_power);
                    } else {
                        return "";
                    }
                }
            });
            leftAxis.setLabelCount(5, true);
            // A negative left offset is set only here; the other branches reset it to 0, so it
            // does not carry over after switching away from balance.
            lineChart.setExtraLeftOffset(-20f);
        } else if (LINE_CHART_TYPE == 8) {
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Two decimals are used because core-temperature steps can be fractional, and
                    // Locale.US keeps the decimal point independent of the device language.
                    return String.format(Locale.US, "%.2f", value);
                }
            });
            // Removing existing limit lines before adding one means repeated redraws never pile up
            // dashed lines.
            leftAxis.removeAllLimitLines();
            LimitLine ll = new LimitLine((float) limit);
            ll.setLineWidth(0.5f);
            ll.setLineColor(getResColor(R.color.black_6));
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            ll.enableDashedLine(20f, 5f, 0);
            leftAxis.addLimitLine(ll);

            // Six forced labels give five equal steps, matching the min + 5 × diff bound that
            // showUi computed.
            leftAxis.setLabelCount(6, true);
            lineChart.setExtraLeftOffset(0f);
        } else {
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Whole-number labels: 12.6 shows as 13, and 12.4 as 12.
                    return String.valueOf(Math.round(value));
                }
            });
            leftAxis.removeAllLimitLines();
            LimitLine ll = new LimitLine((float) limit);
            ll.setLineWidth(0.5f);
            ll.setLineColor(getResColor(R.color.black_6));
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            ll.enableDashedLine(20f, 5f, 0);
            leftAxis.addLimitLine(ll);

            leftAxis.setLabelCount(6, true);
            lineChart.setExtraLeftOffset(0f);
        }
        // Fixed bounds stop the chart from auto-scaling to the data, so a flat line still sits
        // inside the chosen range.
        leftAxis.setAxisMinimum((float) min);

        leftAxis.setAxisMaximum((float) max);

        // The axis length is the span from the first to the last sample; distances 200 and 5400
        // give maxX 5200, and the entries already run from 0 to 5200.
        long maxX = (endX - startX);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(maxX);

        // Five forced labels split the axis into quarters; for maxX 5200 they fall at 0, 1300,
        // 2600, 3900 and 5200.
        xAxis.setLabelCount(5, true);
        if (chartType == 1) {
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The float offset is truncated to an int before UnitConversionUtil.timeToHMS
                    // formats it.
                    return UnitConversionUtil.timeToHMS((int) value);
                }
            });
            myMarkerView.setShowDistance(false);
        } else {
            // maxX is effectively final, so the formatter can capture it; the >= test singles out
            // the rightmost forced label.
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value >= maxX) {    //最后一个加上单位
                        return UnitConversionUtil.distanceSetting((int) value).getValue() + " " + UnitConversionUtil.getUnit();
                    } else {
                        return UnitConversionUtil.distanceSetting((int) value).getValue();
                    }
                }
            });
            myMarkerView.setShowDistance(true);
        }

        // Main data set: a thin line without circles or value texts, filled underneath with the
        // metric's drawable and coloured with its chart colour.
        LineDataSet rightSet1 = new LineDataSet(entries, "");
        rightSet1.setDrawIcons(false);
        rightSet1.setLineWidth(0.2f);
        rightSet1.setDrawCircleHole(false);
        rightSet1.setDrawValues(false);
        rightSet1.setDrawCircles(false);
        rightSet1.setColor(color);
        // The fill goes down to the left axis minimum, read at draw time, so the shaded area
        // always reaches the bottom of the fixed range set above.
        rightSet1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        rightSet1.setFormLineWidth(1f);
        rightSet1.setFormSize(5f);
        rightSet1.setDrawFilled(true);
        rightSet1.setFillDrawable(drawable); //填充背景色
        rightSet1.setDrawHorizontalHighlightIndicator(false); //不绘制水平高亮线

        ArrayList<ILineDataSet> sets = new ArrayList<>();

        // The balance chart gets an extra two-point line at 50, from X 0 to the last entry's X,
        // filled grey to the axis bottom. Highlighting is turned off on it, so taps select only
        // the real data.
        if (LINE_CHART_TYPE == 7) {
            List<Entry> entriesStart = new ArrayList<>();
            Entry entryStart = new Entry(0, 50);
            entriesStart.add(entryStart);
            float tempX = entries.get(entries.size() - 1).getX();
            Entry entryEnd = new Entry(tempX, 50);
            entriesStart.add(entryEnd);
            LineDataSet rightSetStart = new LineDataSet(entriesStart, "");
            rightSetStart.setDrawIcons(false);
            rightSetStart.setLineWidth(0.2f);
            rightSetStart.setDrawCircleHole(false);
            rightSetStart.setDrawValues(false);
            rightSetStart.setDrawCircles(false);
            rightSetStart.setColor(color);
            rightSetStart.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
            rightSetStart.setFormLineWidth(1f);
            rightSetStart.setFormSize(5f);
            rightSetStart.setHighlightEnabled(false);
            rightSetStart.setDrawFilled(true);
            rightSetStart.setFillColor(getResColor(R.color.black_6));
            sets.add(rightSetStart);
        }

        // The main set is added last, so it is drawn over the balance reference line.
        sets.add(rightSet1);

        LineData data = new LineData(sets);
        lineChart.setData(data);
        // invalidate makes the chart redraw with the new data, axis bounds and formatters.
        lineChart.invalidate();
    }

    /**
     * Handles every tap on the screen. Back and title either close the picker or finish the
     * screen, view_select opens the picker, and each picker row sets LINE_CHART_TYPE, closes the
     * picker and redraws.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title || id == R.id.view_back) { // 切换 折叠展开图形
            // Closing the picker calls showUi because opening it replaced the title with the
            // switch-list text; showUi restores the title and redraws the current metric.
            if (isShow) {
                isShow = false;
                svSelect.setVisibility(View.GONE);
                showUi();
            } else {
                finish();
            }
        } else if (id == R.id.view_select) {
            // Repeated taps while the picker is open are ignored.
            if (isShow) {
                return;
            }
            isShow = true;
            svSelect.setVisibility(View.VISIBLE);
            tvTitle.setText(getResString(R.string.switch_list));

            // Only rows whose recordViewModel flag is set are made visible; this code never hides
            // a row again once it is shown.
            if (recordViewModel.speedFlag) {
                llSpeed.setVisibility(View.VISIBLE);
                viewSpeed.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.cadenceFlag) {
                llCadence.setVisibility(View.VISIBLE);
                viewCadence.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.hrmFlag) {
                llHr.setVisibility(View.VISIBLE);
                viewHr.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.powerFlag) {
                llPower.setVisibility(View.VISIBLE);
                viewPower.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.altitudeFlag) {
                llAltitude.setVisibility(View.VISIBLE);
                viewAltitude.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.temperatureFlag) {
                llTemperature.setVisibility(View.VISIBLE);
                viewTemperature.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.motoPowerFlag) {
                llMotoPower.setVisibility(View.VISIBLE);
                viewMotoPower.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.balancePowerFlag) {
                llBalancePower.setVisibility(View.VISIBLE);
                viewBalancePower.setVisibility(View.VISIBLE);
            }
            if (recordViewModel.coreTemperatureFlag) {
                llCore.setVisibility(View.VISIBLE);
                viewCore.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ll_speed) {
            // Each row follows the same steps: mark the picker closed, set the metric index that
            // matches showUi's case, hide the list, and redraw.
            isShow = false;
            LINE_CHART_TYPE = 0;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_cadence) {
            isShow = false;
            LINE_CHART_TYPE = 1;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_altitude) {
            isShow = false;
            LINE_CHART_TYPE = 2;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_hr) {
            isShow = false;
            LINE_CHART_TYPE = 3;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_power) {
            isShow = false;
            LINE_CHART_TYPE = 4;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_temperature) {
            isShow = false;
            LINE_CHART_TYPE = 5;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_moto_power) {
            isShow = false;
            LINE_CHART_TYPE = 6;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_balance_power) {
            isShow = false;
            LINE_CHART_TYPE = 7;
            svSelect.setVisibility(View.GONE);
            showUi();
        } else if (id == R.id.ll_core) {
            isShow = false;
            LINE_CHART_TYPE = 8;
            svSelect.setVisibility(View.GONE);
            showUi();
        }
    }

    /**
     * Builds the first-use guide overlay, which stays on screen and intercepts touches until it is
     * tapped, because the click callback removes it and automatic removal is off.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    // The highlight is added inside the layout callback, so tv_guide's position is
                    // read after layout. Both shape methods are empty, so no cut-out is drawn;
                    // only the guide_chart_detail layout is placed by CenterPosCallBack.
                    mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_chart_detail, new CenterPosCallBack(), new BaseLightShape() {
                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                            //ignore
                        }

                        @Override
                        protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
                            //ignore
                        }
                    });
                    mHightLight.show();
                });
    }

    /**
     * Binds every view field once; the click listeners are attached later, in
     * onFragmentFirstVisible.
     */
    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        viewBack = view.findViewById(R.id.view_back);
        viewSelect = view.findViewById(R.id.view_select);
        tvItem1 = (TextView) view.findViewById(R.id.tv_item1);
        tvItem2 = (TextView) view.findViewById(R.id.tv_item2);
        lineChart = (LineChart) view.findViewById(R.id.lineChart);
        tvGuide = (TextView) view.findViewById(R.id.tv_guide);
        svSelect = (ScrollView) view.findViewById(R.id.sv_select);
        llSpeed = (LinearLayout) view.findViewById(R.id.ll_speed);
        viewSpeed = (View) view.findViewById(R.id.view_speed);
        llCadence = (LinearLayout) view.findViewById(R.id.ll_cadence);
        viewCadence = (View) view.findViewById(R.id.view_cadence);
        llAltitude = (LinearLayout) view.findViewById(R.id.ll_altitude);
        viewAltitude = (View) view.findViewById(R.id.view_altitude);
        llHr = (LinearLayout) view.findViewById(R.id.ll_hr);
        viewHr = (View) view.findViewById(R.id.view_hr);
        llCore = (LinearLayout) view.findViewById(R.id.ll_core);
        viewCore = (View) view.findViewById(R.id.view_core);
        llPower = (LinearLayout) view.findViewById(R.id.ll_power);
        viewPower = (View) view.findViewById(R.id.view_power);
        llMotoPower = (LinearLayout) view.findViewById(R.id.ll_moto_power);
        viewMotoPower = (View) view.findViewById(R.id.view_moto_power);
        llBalancePower = (LinearLayout) view.findViewById(R.id.ll_balance_power);
        viewBalancePower = (View) view.findViewById(R.id.view_balance_power);
        llTemperature = (LinearLayout) view.findViewById(R.id.ll_temperature);
        viewTemperature = (View) view.findViewById(R.id.view_temperature);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mHightLight is null when the guide was never needed; otherwise an overlay that may still
        // be showing is removed when the view is torn down.
        if (mHightLight != null) {
            mHightLight.remove();
        }
    }
}
