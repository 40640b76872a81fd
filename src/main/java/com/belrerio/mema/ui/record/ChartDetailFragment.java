/*
 * Shows one ride record as an interactive line chart with a primary metric and optional overlaid
 * metrics, each picked by one of nine checkboxes indexed 0 to 8 (speed, cadence, altitude, heart
 * rate, power, temperature, assist power, balance power, core temperature). The primary series is
 * built inside a Task by a load method and drawn by showLineChart1 against the left axis, whose
 * bounds it saves in line1YMin and line1YMax. Each further checked box goes through showUi2, which
 * rescales that series into the primary's left-axis range, and then showLineChart2, which appends
 * it to dataSets and labels the right axis with the series' own range. Unchecking goes through
 * removeData2, which either drops one overlay or promotes another checked box to primary and
 * rebuilds the chart. selectCount, LINE_CHART_TYPE and dataSets are the shared state that these
 * paths keep in step with the checkboxes.
 */
package com.belrerio.mema.ui.record;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.ChartValueAdapter;
import com.belrerio.mema.base.BaseFragment;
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
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.CompareLineChart;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @description chart detail
 */
public class ChartDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivBack;
    private CompareLineChart lineChart;
    private TextView tvUnit1;
    private TextView tvTime;
    private TextView tvUnit2;
    private LinearLayout viewBack;
    private TextView tvX;
    private CheckBox cbSpeed;
    private CheckBox cbCadence;
    private CheckBox cbAltitude;
    private CheckBox cbHeartRate;
    private CheckBox cbPower;
    private CheckBox cbTemp;
    private CheckBox cbAssistPower;
    private CheckBox cbBalancePower;
    private CheckBox cbCoreTemp;
    private TextView tvXUnit;
    private View viewType;
    private TextView tvYUnit2;
    /**
     * Record id used in onFragmentFirstVisible to fetch recordData. It must be set through
     * setMotionId before the fragment first becomes visible, or the lookup runs with the default
     * 0.
     */
    private long motionId;
    /**
     * X-axis mode read from the "chartType" argument. The load methods, showUi2 and showLineChart1
     * use elapsed time when it is 1 and distance for any other value, while updateSelectData
     * treats only 0 as distance and anything else as time.
     */
    private int chartType;
    /**
     * Receives the touched entry and the list of visible data sets from updateSelectData, and the
     * data-set list again whenever an overlay is added or removed, so its items follow the series
     * on the chart.
     */
    private ChartValueAdapter chartValueAdapter;
    /**
     * Hosts chartValueAdapter with a flexbox layout manager, set up once in
     * onFragmentFirstVisible.
     */
    private RecyclerView rvContent;
    private RecordData recordData;
    /**
     * Index (0 to 8) of the primary series, in the same order as the checkboxes. It picks the load
     * method in showUi, the left-axis label style in showLineChart1 and the box that refuses to be
     * unchecked when it is the last one checked. showUi2 and removeData2 reassign it when another
     * box becomes primary.
     */
    private int LINE_CHART_TYPE;
    /**
     * Title for the primary axis, built on the IO step of a load task and written into tvUnit1 on
     * its UI step.
     */
    private String unit1;
    /**
     * Start of the primary series on the X axis, in time or distance units depending on chartType.
     * showLineChart1 receives it with endTime and uses only their difference as the X-axis length.
     */
    private long startTime;
    private long endTime;
    /**
     * Line width every series gets while at least one overlay is on the chart; a lone primary is
     * drawn at 0.2 with its gradient fill instead.
     */
    private float lineWith = 1.8f;
    /**
     * Series the adapter lists and removeLineDataSet searches. After showLineChart1, index 0 is
     * the primary and later items are overlays in the order added. Each label is the series index
     * as a decimal string that setRightShow, showLineChart2 and removeLineDataSet read back with
     * Integer.parseInt, so every label put in this list must stay numeric. The grey balance band
     * is kept outside it.
     */
    private List<LineDataSet> dataSets = new ArrayList<>();
    /**
     * Number of checked boxes. It starts at 1 for the box checked in onFragmentFirstVisible, and
     * each click listener adjusts it before calling showUi2 or removeData2, so both methods see
     * the count after the click.
     */
    private int selectCount = 1;
    /**
     * Left-axis bounds of the primary as last drawn, saved by showLineChart1. showUi2 maps every
     * overlay into this range so overlays share the primary's vertical space.
     */
    private double line1YMin, line1YMax;
    /**
     * Set in onDestroyView so a load task that finishes after the view is gone returns from
     * showLineChart1 instead of drawing into the dead chart.
     */
    private boolean isDestroy;
    /**
     * Inflates the layout and binds every view field in one pass, so the fields exist before
     * onFragmentFirstVisible reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fm_chart_detail, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * Only stores the id; nothing reloads when it changes, so the call belongs before the fragment
     * first becomes visible.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    /**
     * One-time setup: reads the arguments, fetches the record, prepares the adapter and chart,
     * starts loading the primary series, then shows, checks and wires the boxes. The load runs in
     * a Task, so the box setup below finishes before the chart gets its data.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // With no arguments both fields keep 0, which means distance on the X axis and speed as
        // the primary.
        if (getArguments() != null) {
            chartType = getArguments().getInt("chartType", 0);
            LINE_CHART_TYPE = getArguments().getInt("LINE_CHART_TYPE", 0);
        }
        // The flags below are read from this record straight away, so the lookup has to yield a
        // record for this id.
        recordData = recordViewModel.getRecordData(motionId);
        chartValueAdapter = new ChartValueAdapter();
        // A flexbox layout lets the value items wrap onto more lines when several series are
        // shown.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        rvContent.setLayoutManager(flexboxLayoutManager);
        rvContent.setAdapter(chartValueAdapter);
        // The chart is styled and its selection listener registered before showUi starts the task
        // that ends in showLineChart1.
        initLineChart();
        showUi();
        // Each box is shown only when the record's matching flag is set; hidden boxes can still be
        // checked in code below.
        if (recordData.speedFlag) {
            cbSpeed.setVisibility(View.VISIBLE);
        } else {
            cbSpeed.setVisibility(View.GONE);
        }
        if (recordData.cadenceFlag) {
            cbCadence.setVisibility(View.VISIBLE);
        } else {
            cbCadence.setVisibility(View.GONE);
        }
        if (recordData.hrmFlag) {
            cbHeartRate.setVisibility(View.VISIBLE);
        } else {
            cbHeartRate.setVisibility(View.GONE);
        }
        if (recordData.powerFlag) {
            cbPower.setVisibility(View.VISIBLE);
        } else {
            cbPower.setVisibility(View.GONE);
        }
        if (recordData.altitudeFlag) {
            cbAltitude.setVisibility(View.VISIBLE);
        } else {
            cbAltitude.setVisibility(View.GONE);
        }
        if (recordData.temperatureFlag) {
            cbTemp.setVisibility(View.VISIBLE);
        } else {
            cbTemp.setVisibility(View.GONE);
        }
        if (recordData.motoPowerFlag) {
            cbAssistPower.setVisibility(View.VISIBLE);
        } else {
            cbAssistPower.setVisibility(View.GONE);
        }
        if (recordData.balancePowerFlag) {
            cbBalancePower.setVisibility(View.VISIBLE);
        } else {
            cbBalancePower.setVisibility(View.GONE);
        }
        if (recordData.coreTemperatureFlag) {
            cbCoreTemp.setVisibility(View.VISIBLE);
        } else {
            cbCoreTemp.setVisibility(View.GONE);
        }

        // Checks the primary's box. setChecked does not fire an OnClickListener, so this does not
        // touch selectCount, which already starts at 1 for this box. An index outside 0 to 8
        // checks nothing.
        switch (LINE_CHART_TYPE) {
            case 0:
                cbSpeed.setChecked(true);
                break;
            case 1:
                cbCadence.setChecked(true);
                break;
            case 2:
                cbAltitude.setChecked(true);
                break;
            case 3:
                cbHeartRate.setChecked(true);
                break;
            case 4:
                cbPower.setChecked(true);
                break;
            case 5:
                cbTemp.setChecked(true);
                break;
            case 6:
                cbAssistPower.setChecked(true);
                break;
            case 7:
                cbBalancePower.setChecked(true);
                break;
            case 8:
                cbCoreTemp.setChecked(true);
                break;
        }
        viewBack.setOnClickListener(this);

        // A CheckBox flips its checked state before its OnClickListener runs, so isChecked() below
        // already holds the new state. If this box is the primary and the only one checked, the
        // click is undone by re-checking it, so one series always stays on the chart. Otherwise
        // the count is updated first and then the series is added or removed. Example: speed
        // primary alone, tap cadence: count 2, showUi2(1) overlays cadence; then tap speed: count
        // 1, removeData2(0) promotes cadence to primary.
        cbSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectCount == 1 && LINE_CHART_TYPE == 0) {
                    cbSpeed.setChecked(true);
                } else {
                    if (cbSpeed.isChecked()) {
                        selectCount++;
                        showUi2(0);
                    } else {
                        selectCount--;
                        removeData2(0);
                    }
                }

            }
        });
        // Cadence box, index 1; same rules as the speed box, and so are the boxes that follow with
        // indices 2 to 8.
        cbCadence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 1) {
                    cbCadence.setChecked(true);
                } else {
                    if (cbCadence.isChecked()) {
                        selectCount++;
                        showUi2(1);
                    } else {
                        selectCount--;
                        removeData2(1);
                    }
                }

            }
        });
        cbAltitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 2) {
                    cbAltitude.setChecked(true);
                } else {
                    if (cbAltitude.isChecked()) {
                        selectCount++;
                        showUi2(2);
                    } else {
                        selectCount--;
                        removeData2(2);
                    }
                }
            }
        });
        cbHeartRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 3) {
                    cbHeartRate.setChecked(true);
                } else {
                    if (cbHeartRate.isChecked()) {
                        selectCount++;
                        showUi2(3);
                    } else {
                        selectCount--;
                        removeData2(3);
                    }
                }
            }
        });
        cbPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 4) {
                    cbPower.setChecked(true);
                } else {
                    if (cbPower.isChecked()) {
                        selectCount++;
                        showUi2(4);
                    } else {
                        selectCount--;
                        removeData2(4);
                    }
                }
            }
        });
        cbTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 5) {
                    cbTemp.setChecked(true);
                } else {
                    if (cbTemp.isChecked()) {
                        selectCount++;
                        showUi2(5);
                    } else {
                        selectCount--;
                        removeData2(5);
                    }
                }
            }
        });
        cbAssistPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 6) {
                    cbAssistPower.setChecked(true);
                } else {
                    if (cbAssistPower.isChecked()) {
                        selectCount++;
                        showUi2(6);
                    } else {
                        selectCount--;
                        removeData2(6);
                    }
                }
            }
        });
        cbBalancePower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 7) {
                    cbBalancePower.setChecked(true);
                } else {
                    if (cbBalancePower.isChecked()) {
                        selectCount++;
                        showUi2(7);
                    } else {
                        selectCount--;
                        removeData2(7);
                    }
                }
            }
        });
        cbCoreTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCount == 1 && LINE_CHART_TYPE == 8) {
                    cbCoreTemp.setChecked(true);
                } else {
                    if (cbCoreTemp.isChecked()) {
                        selectCount++;
                        showUi2(8);
                    } else {
                        selectCount--;
                        removeData2(8);
                    }
                }
            }
        });
    }

    /**
     * Styles the chart and both axes once and registers the tap listener; data, axis ranges and
     * label formatters are set later by showLineChart1, showLineChart2 and setRightShow.
     */
    private void initLineChart() {
        // Draws this chart view in software rather than with hardware acceleration.
        lineChart.setHardwareAccelerationEnabled(false);
        // Zooming in stops once six X units are visible.
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);
        // Only the X axis zooms; the Y ranges stay fixed by the axis minimum and maximum set for
        // each series.
        lineChart.setScaleYEnabled(false);
        //底部扩展
        lineChart.setExtraBottomOffset(20);
        //顶部扩展
        lineChart.setExtraTopOffset(40);
        //no data set
        lineChart.setNoDataText("");
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.black_3));
        leftAxis.setTextSize(16);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setXOffset(26);

        // The right axis is styled like the left one because it carries an overlay's labels later;
        // showLineChart1 blanks its labels while only the primary is shown.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setTextColor(getResColor(R.color.black_3));
        rightAxis.setTextSize(16);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setXOffset(26);
        //right extend
        lineChart.setExtraRightOffset(0);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Keeps X-axis label steps at least one unit apart when zoomed in.
        xAxis.setGranularity(1f);
        xAxis.setAxisLineColor(getResColor(R.color.chart_x_value));
        xAxis.setTextColor(getResColor(R.color.black_3));
        xAxis.setTextSize(16);
        xAxis.setYOffset(10);

        // Tapping a point updates the X readout and the value list through updateSelectData;
        // clearing the selection leaves the last values on screen.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                updateSelectData(e);
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Clears the shared entries and starts the load task for the current primary index; an index
     * outside 0 to 8 starts nothing. The chart is redrawn only later, when the task's UI step
     * reaches showLineChart1.
     */
    private void showUi() {
        entries.clear();
        switch (LINE_CHART_TYPE) {
            case 0:
                loadSpeedData();
                break;
            case 1:
                loadCadenceData();
                break;
            case 2:
                loadAltitude();
                break;
            case 3:
                loadHeatRate();
                break;
            case 4:
                loadPower();
                break;
            case 5:
                loadTemp();
                break;
            case 6:
                loadMotoPower();
                break;
            case 7:
                loadBalancePower();
                break;
            case 8:
                loadCoreTemp();
                break;
        }
    }


    /**
     * Top of the primary's left axis, written by each load task's IO step and read by its UI step.
     */
    private double maxY;
    /**
     * Bottom of the left axis for altitude, temperature and core temperature; the other load
     * methods pass a record minimum straight to showLineChart1.
     */
    private double minValue;

    /**
     * Speed as the primary series. The axis runs from recordData.minSpeed up five steps of
     * minSpeedDiff: with minSpeed 10 and minSpeedDiff 6, maxY is 10 + 6 * 5 = 40.
     */
    private void loadSpeedData() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_speed), recordData.limitSpeed, getResColor(R.color.chart_speed), maxY, recordData.minSpeed);
            }

            @Override
            public void doOnIOThread() {
                // The unit label follows the user's unit setting: the metric value gives km/h and
                // any other value gives mph.
                if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                    unit1 = getResString(R.string.speed) + "(" + getResString(R.string.unit_kmh) + ")";
                } else {
                    unit1 = getResString(R.string.speed) + "(" + getResString(R.string.unit_mph) + ")";
                }
                int minSpeedDiff = recordData.minSpeedDiff;
                maxY = recordData.minSpeed + minSpeedDiff * 5;
                // Each X is the offset from the first sample, so the series starts at 0 to match
                // the X-axis minimum of 0 set in showLineChart1. Example: samples at times 1000,
                // 1005 and 1010 become X values 0, 5 and 10, and endTime minus startTime is 10.
                if (chartType == 1) {
                    // get(0) needs at least one speed sample; an empty list throws here.
                    long startCountTime = recordData.speedVosList.get(0).getTime();
                    for (SpeedVos s : recordData.speedVosList) {
                        // The converted speed is both the plotted Y and the entry's data string,
                        // which travels with the entry to the adapter.
                        float value = (float) UnitConversionUtil.speedData(s.getValue());
                        Entry entry = new Entry(s.getTime() - startCountTime, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.speedVosList.get(0).getTime();
                    endTime = recordData.speedVosList.get(recordData.speedVosList.size() - 1).getTime();
                } else {
                    // Distance mode: X values are distances from the first sample, and startTime
                    // and endTime hold distances rather than times.
                    long startCountDistance = recordData.speedVosList.get(0).getDistance();
                    for (SpeedVos s : recordData.speedVosList) {
                        float value = (float) UnitConversionUtil.speedData(s.getValue());
                        Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.speedVosList.get(0).getDistance();
                    endTime = recordData.speedVosList.get(recordData.speedVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }


    /**
     * Cadence as the primary series. Values are plotted as stored, with no unit conversion, on an
     * axis from minCadence up five steps of minCadenceDiff.
     */
    private void loadCadenceData() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_cadence), recordData.limitCadence, getResColor(R.color.chart_cadence), maxY, recordData.minCadence);
            }

            @Override
            public void doOnIOThread() {
                unit1 = getResString(R.string.cadence) + "(" + getResString(R.string.cadence_unit) + ")";
                int minCadenceDiff = recordData.minCadenceDiff;
                // Example: minCadence 40 and minCadenceDiff 20 give maxY 40 + 20 * 5 = 140.
                maxY = recordData.minCadence + minCadenceDiff * 5;
                if (chartType == 1) {
                    // get(0) needs at least one cadence sample.
                    long startCountTime = recordData.cadenceVosList.get(0).getTime();
                    for (CadenceVos s : recordData.cadenceVosList) {
                        Entry entry = new Entry(s.getTime() - startCountTime, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.cadenceVosList.get(0).getTime();
                    endTime = recordData.cadenceVosList.get(recordData.cadenceVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.cadenceVosList.get(0).getDistance();
                    for (CadenceVos s : recordData.cadenceVosList) {
                        Entry entry = new Entry(s.getDistance() - startCountDistance, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.cadenceVosList.get(0).getDistance();
                    endTime = recordData.cadenceVosList.get(recordData.cadenceVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Altitude as the primary series. Each value goes through UnitConversionUtil.altitudeData, and
     * the axis bottom is kept in minValue because the UI step passes that field rather than a
     * record field.
     */
    private void loadAltitude() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_elevation), recordData.limitAltitude, getResColor(R.color.chart_altitude), maxY, minValue);
            }

            @Override
            public void doOnIOThread() {

                // Metres for the metric setting, feet for any other value.
                if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                    unit1 = getResString(R.string.altitude) + "(" + getResString(R.string.unit_m) + ")";
                } else {
                    unit1 = getResString(R.string.altitude) + "(" + getResString(R.string.unit_feet) + ")";
                }
                int minAltitudeDiff = recordData.minAltitudeDiff;
                minValue = recordData.minAltitude;
                // Example: minAltitude 50 and minAltitudeDiff 20 give an axis from 50 to 150.
                maxY = minValue + minAltitudeDiff * 5;
                if (chartType == 1) {
                    // get(0) needs at least one altitude sample.
                    long startCountTime = recordData.altitudeVosList.get(0).getTime();
                    for (AltitudeVos s : recordData.altitudeVosList) {
                        float value = (float) UnitConversionUtil.altitudeData(s.getValue());
                        Entry entry = new Entry(s.getTime() - startCountTime, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.altitudeVosList.get(0).getTime();
                    endTime = recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.altitudeVosList.get(0).getDistance();
                    for (AltitudeVos s : recordData.altitudeVosList) {
                        float value = (float) UnitConversionUtil.altitudeData(s.getValue());
                        Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.altitudeVosList.get(0).getDistance();
                    endTime = recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Heart rate as the primary series; values are plotted as stored, on an axis from minHeartRate
     * up five steps of minHeartRateDiff.
     */
    private void loadHeatRate() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_hr), recordData.limitHeartRate, getResColor(R.color.chart_hr), maxY, recordData.minHeartRate);
            }

            @Override
            public void doOnIOThread() {
                unit1 = getResString(R.string.heart_rate) + "(" + getResString(R.string.heart_unit) + ")";
                int minHeartRateDiff = recordData.minHeartRateDiff;
                // Example: minHeartRate 60 and minHeartRateDiff 25 give maxY 60 + 25 * 5 = 185.
                maxY = recordData.minHeartRate + minHeartRateDiff * 5;
                if (chartType == 1) {
                    long startCountTime = recordData.hrmVosList.get(0).getTime();
                    for (HrmVos s : recordData.hrmVosList) {
                        Entry entry = new Entry(s.getTime() - startCountTime, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.hrmVosList.get(0).getTime();
                    endTime = recordData.hrmVosList.get(recordData.hrmVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.hrmVosList.get(0).getDistance();
                    for (HrmVos s : recordData.hrmVosList) {
                        Entry entry = new Entry(s.getDistance() - startCountDistance, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.hrmVosList.get(0).getDistance();
                    endTime = recordData.hrmVosList.get(recordData.hrmVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Power as the primary series; values are plotted as stored, on an axis from minPower up five
     * steps of minPowerDiff.
     */
    private void loadPower() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_power), recordData.limitPower, getResColor(R.color.chart_power), maxY, recordData.minPower);
            }

            @Override
            public void doOnIOThread() {
                unit1 = getResString(R.string.ride_power) + "(" + getResString(R.string.unit_w) + ")";
                int minPowerDiff = recordData.minPowerDiff;
                // Example: minPower 0 and minPowerDiff 80 give an axis from 0 to 400.
                maxY = recordData.minPower + minPowerDiff * 5;
                if (chartType == 1) {
                    long startCountTime = recordData.powerVosList.get(0).getTime();
                    for (PowerVos s : recordData.powerVosList) {
                        Entry entry = new Entry(s.getTime() - startCountTime, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }

                    startTime = recordData.powerVosList.get(0).getTime();
                    endTime = recordData.powerVosList.get(recordData.powerVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.powerVosList.get(0).getDistance();
                    for (PowerVos s : recordData.powerVosList) {
                        Entry entry = new Entry(s.getDistance() - startCountDistance, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.powerVosList.get(0).getDistance();
                    endTime = recordData.powerVosList.get(recordData.powerVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Assist power as the primary series, read from motorPowerList and plotted as stored on an
     * axis from minMotoPower up five steps of minMotoPowerDiff.
     */
    private void loadMotoPower() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);

                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_moto_power), recordData.limitMotoPower, getResColor(R.color.chart_moto_power), maxY, recordData.minMotoPower);
            }

            @Override
            public void doOnIOThread() {
                unit1 = getResString(R.string.assist_power) + "(" + getResString(R.string.unit_w) + ")";
                int minMotoPowerDiff = recordData.minMotoPowerDiff;
                maxY = recordData.minMotoPower + minMotoPowerDiff * 5;
                if (chartType == 1) {
                    // get(0) needs at least one sample in motorPowerList.
                    long startCountTime = recordData.motorPowerList.get(0).getTime();
                    for (MotorPower s : recordData.motorPowerList) {
                        Entry entry = new Entry(s.getTime() - startCountTime, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.motorPowerList.get(0).getTime();
                    endTime = recordData.motorPowerList.get(recordData.motorPowerList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.motorPowerList.get(0).getDistance();
                    for (MotorPower s : recordData.motorPowerList) {
                        Entry entry = new Entry(s.getDistance() - startCountDistance, s.getValue());
                        entry.setData(String.valueOf(s.getValue()));
                        entries.add(entry);
                    }
                    startTime = recordData.motorPowerList.get(0).getDistance();
                    endTime = recordData.motorPowerList.get(recordData.motorPowerList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Balance power as the primary series, on a fixed 0 to 100 axis; showLineChart1 also adds a
     * grey band at 50 for this type.
     */
    private void loadBalancePower() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);

                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_balance_power), recordData.limitMotoPower, getResColor(R.color.chart_balance_power), maxY, 0);
            }

            @Override
            public void doOnIOThread() {
                unit1 = getResString(R.string.balance_power);
                // Fixed top; the UI step passes 0 as the bottom, so this series ignores the
                // record's minimum and diff fields.
                maxY = 100;
                if (chartType == 1) {
                    long startCountTime = recordData.balancePowerList.get(0).getTime();
                    for (BalancePower s : recordData.balancePowerList) {
                        // The plotted value is 100 minus the stored value, truncated to int: a
                        // stored 48 gives 52, shown as "52/48" in the entry data.
                        int balance = (int) (100 - s.getValue());
                        String data;
                        // A stored value above 100 makes the result negative; that point gets "--"
                        // as its text and is still plotted below 0.
                        if (balance < 0) {
                            data = "--";
                        } else {
                            data = balance + "" + "/" + (100-balance) + "";
                        }
                        Entry entry = new Entry(s.getTime() - startCountTime, balance);
                        entry.setData(data);
                        entries.add(entry);
                    }
                    startTime = recordData.balancePowerList.get(0).getTime();
                    endTime = recordData.balancePowerList.get(recordData.balancePowerList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.balancePowerList.get(0).getDistance();
                    for (BalancePower s : recordData.balancePowerList) {
                        int remainingBattery = (int) (100 - s.getValue());
                        String data;
                        if (remainingBattery < 0) {
                            data = "--";
                        } else {
                            data = remainingBattery + "" + "/" + (100-remainingBattery) + "";
                        }
                        Entry entry = new Entry(s.getDistance() - startCountDistance, remainingBattery);
                        entry.setData(data);
                        entries.add(entry);
                    }
                    startTime = recordData.balancePowerList.get(0).getDistance();
                    endTime = recordData.balancePowerList.get(recordData.balancePowerList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Temperature as the primary series, converted through UnitConversionUtil.temperatureData and
     * drawn from minTemperature up five steps of minTemperatureDiff.
     */
    private void loadTemp() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_temperature), recordData.limitTemperature, getResColor(R.color.chart_temp), maxY, minValue);
            }

            @Override
            public void doOnIOThread() {
                // This uses the temperature unit setting, separate from the distance unit used for
                // speed and altitude: Celsius for the metric value, Fahrenheit otherwise.
                if (UserInfoHelper.getInstance().getUnitTemperature() == Unit.METRIC.value) {
                    unit1 = getResString(R.string.temperature) + "(" + getResString(R.string.unit_c) + ")";
                } else {
                    unit1 = getResString(R.string.temperature) + "(" + getResString(R.string.unit_f) + ")";
                }
                int minTemperatureDiff = recordData.minTemperatureDiff;
                minValue = recordData.minTemperature;
                maxY = minValue + minTemperatureDiff * 5;

                if (chartType == 1) {
                    long startCountTime = recordData.temperatureVosList.get(0).getTime();
                    for (TemperatureVos s : recordData.temperatureVosList) {
                        // temperatureData yields a whole number (showUi2 assigns it to an int
                        // without a cast), so plotted and shown temperatures have no fraction.
                        int value = (int) UnitConversionUtil.temperatureData(s.getValue());
                        Entry entry = new Entry(s.getTime() - startCountTime, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.temperatureVosList.get(0).getTime();
                    endTime = recordData.temperatureVosList.get(recordData.temperatureVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.temperatureVosList.get(0).getDistance();
                    for (TemperatureVos s : recordData.temperatureVosList) {
                        int value = (int) UnitConversionUtil.temperatureData(s.getValue());
                        Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.temperatureVosList.get(0).getDistance();
                    endTime = recordData.temperatureVosList.get(recordData.temperatureVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Core temperature as the primary series, converted through
     * UnitConversionUtil.coreTemperatureData and kept as a float with its fraction.
     */
    private void loadCoreTemp() {
        Task<Void> task = new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                tvUnit1.setText(unit1);
                showLineChart1(entries, startTime, endTime, getResDrawable(R.drawable.fade_core_temp), recordData.limitCoreTemperature, getResColor(R.color.chart_core_temp), maxY, minValue);
            }

            @Override
            public void doOnIOThread() {
                if (UserInfoHelper.getInstance().getUnitTemperature() == Unit.METRIC.value) {
                    unit1 = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_c) + ")";
                } else {
                    unit1 = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_f) + ")";
                }
                // The diff is a double here, so maxY can be fractional; showLineChart1 gives this
                // type two-decimal labels. Example: min 36.5 and diff 0.5 give an axis from 36.5
                // to 39.0.
                double minCoreTemperatureDiff = recordData.minCoreTemperatureDiff;
                minValue = recordData.minCoreTemperature;
                maxY = minValue + minCoreTemperatureDiff * 5;
                if (chartType == 1) {
                    // get(0) needs at least one core temperature sample.
                    long startCountTime = recordData.coreTempVosList.get(0).getTime();
                    for (CoreTempVos s : recordData.coreTempVosList) {
                        float value = UnitConversionUtil.coreTemperatureData(s.getValue());
                        Entry entry = new Entry(s.getTime() - startCountTime, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.coreTempVosList.get(0).getTime();
                    endTime = recordData.coreTempVosList.get(recordData.coreTempVosList.size() - 1).getTime();
                } else {
                    long startCountDistance = recordData.coreTempVosList.get(0).getDistance();
                    for (CoreTempVos s : recordData.coreTempVosList) {
                        float value = UnitConversionUtil.coreTemperatureData(s.getValue());
                        Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                        entry.setData(String.valueOf(value));
                        entries.add(entry);
                    }
                    startTime = recordData.coreTempVosList.get(0).getDistance();
                    endTime = recordData.coreTempVosList.get(recordData.coreTempVosList.size() - 1).getDistance();
                }
            }
        };
        doTask(task);
    }

    /**
     * Points of the primary series: cleared by showUi, filled on the IO step of a load task and
     * passed to showLineChart1 on its UI step.
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Grey band at Y 50 built only while balance power is the primary, null otherwise. It is kept
     * out of dataSets, so code that builds a LineData adds it by hand, first, so it draws beneath
     * the other series.
     */
    private LineDataSet lineDataSetBal;

    /**
     * Resets the chart to one primary series: saves the left-axis bounds for overlays, picks label
     * formats, sets the X range to 0 through endTime minus startTime, replaces dataSets with the
     * new set, then redraws an overlay for every other box still checked. It runs on the UI step
     * of a load task.
     */
    private void showLineChart1(final List<Entry> values, long startTime, long endTime, Drawable drawable, double limit, int color, double max, double min) {
        Log.e("showLineChart1", "limit="+limit+"max="+max+"min="+min);
        // A task can finish after onDestroyView; returning here keeps it from touching the chart.
        if (isDestroy) {
            return;
        }
        line1YMin = min;
        line1YMax = max;
        final YAxis leftAxis = lineChart.getAxisLeft();
        // Balance labels: five labels forced evenly over 0 to 100 fall at 0, 25, 50, 75 and 100,
        // the exact values matched below, so each gets its text and any other value gets an empty
        // string. The negative extra left offset moves the plot 20 units left.
        if (LINE_CHART_TYPE == 7) {
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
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
                    }
                    return "";
                }
            });
            leftAxis.setLabelCount(5, true);
            lineChart.setExtraLeftOffset(-20);
        } else {
            // Core temperature labels keep two decimals; Locale.US keeps a dot as the decimal
            // separator on every device locale.
            if (LINE_CHART_TYPE == 8) {
                leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return String.format(Locale.US, "%.2f", value);
                    }
                });
            } else {
                // All other types show labels rounded to whole numbers.
                leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return String.valueOf(Math.round(value));
                    }
                });
            }
            // Clears any limit lines from the left axis before the new series is drawn.
            leftAxis.removeAllLimitLines();

            leftAxis.setLabelCount(5, true);
            lineChart.setExtraLeftOffset(0);

        }
        // Right-axis labels stay blank while only the primary is shown; setRightShow fills them
        // once exactly one overlay exists.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        // Pins the left axis to the min and max chosen by the load method, so the scale does not
        // follow the data.
        leftAxis.setAxisMinimum((float) min);
        leftAxis.setAxisMaximum((float) max);
        // Entry X values are offsets from the first sample, so this difference is the full X
        // length. In time mode 3600 gives five forced labels at 0, 900, 1800, 2700 and 3600, each
        // passed through timeToHMS.
        float totalX = endTime - startTime;
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(5, true);
        if (chartType == 1) {
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return UnitConversionUtil.timeToHMS((int) value);
                }
            });
        } else {
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting((int) value);
                    // the last label also shows the distance unit
                    if (value >= totalX) {
                        return unitBean.getValue() + " " + UnitConversionUtil.getUnit();
                    }
                    return unitBean.getValue();
                }
            });
        }
        // The label is the series index as a string, later parsed back by setRightShow and
        // removeLineDataSet.
        LineDataSet lineDataSet = new LineDataSet(values, "" + LINE_CHART_TYPE);
        lineDataSet.setDrawIcons(false);
        lineDataSet.setLineWidth(0.2f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(color);
        lineDataSet.setCircleHoleColor(color);
        // The fill runs down to the left axis minimum rather than to zero, so with a nonzero
        // bottom such as 50 the fill still ends at the bottom of the plot.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5);
        lineDataSet.setDrawFilled(true);
        // set the filled area
        lineDataSet.setFillDrawable(drawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        // Old overlays are dropped here; the loop at the end of this method rebuilds them from the
        // checked boxes.
        dataSets.clear();
        dataSets.add(lineDataSet);
        lineDataSetBal = null;
        // For balance power, the band copies each point's X and data text at a constant Y of 50,
        // the midpoint of the 0 to 100 axis.
        if (LINE_CHART_TYPE == 7) {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                Entry entry = new Entry(values.get(i).getX(), 50);
                entry.setData(values.get(i).getData());
                entries.add(entry);
            }
            // Label "9" lies outside the 0 to 8 series indices; the band never enters dataSets, so
            // no label lookup meets it.
            lineDataSetBal = new LineDataSet(entries, "9");
            lineDataSetBal.setDrawIcons(false);
            lineDataSetBal.setLineWidth(0.2f);
            lineDataSetBal.setDrawCircleHole(false);
            lineDataSetBal.setDrawValues(false);
            lineDataSetBal.setDrawCircles(false);
            lineDataSetBal.setColor(color);
            lineDataSetBal.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
            lineDataSetBal.setFormLineWidth(1f);
            lineDataSetBal.setFormSize(5);
            lineDataSetBal.setDrawHorizontalHighlightIndicator(false);
            lineDataSetBal.setDrawFilled(true);
            lineDataSetBal.setCircleHoleColor(Color.TRANSPARENT);
            //设置默认灰色
            lineDataSetBal.setFillColor(getResColor(R.color.black_6));
        }
        // The band goes first so it is drawn under the primary series.
        List<ILineDataSet> dataSets1 = new ArrayList<>();
        if (lineDataSetBal != null) {
            dataSets1.add(lineDataSetBal);
        }
        dataSets1.addAll(dataSets);
        LineData data = new LineData(dataSets1);
        lineChart.setData(data);
        lineChart.invalidate();
        // Starts the readout at the first point; get(0) needs at least one point in the series.
        updateSelectData(values.get(0));
        // Boxes still checked besides the primary are drawn again as overlays on the new axis.
        if (selectCount > 1) {
            // The array order matches the series indices 0 to 8, so i is the index passed to
            // showUi2. With selectCount above 1, each of those calls takes the overlay branch.
            CheckBox[] boxes = {cbSpeed, cbCadence, cbAltitude, cbHeartRate, cbPower, cbTemp, cbAssistPower, cbBalancePower, cbCoreTemp};
            for (int i = 0; i < boxes.length; i++) {
                if (i != LINE_CHART_TYPE && boxes[i].isChecked()) {
                    showUi2(i);
                }
            }
        }

    }

    /**
     * Only the back area is wired to this listener; it closes the screen through finish().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
        }
    }

    /**
     * Shows the X position of entry e, as distance with its unit or as time, then hands the entry
     * and the visible series to the adapter. Both the tap listener and showLineChart1 call it.
     */
    private void updateSelectData(Entry e) {
        // Here only 0 means distance; elsewhere only 1 means time, so a value outside 0 and 1
        // shows distance on the axis but a time in this readout.
        if (chartType == 0) {
            // distanceSetting splits the raw X into a display value and unit, which fill the two
            // text views.
            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
            tvX.setText(unitBean.getValue());
            tvXUnit.setText(unitBean.getUnit());
        } else {
            tvX.setText(UnitConversionUtil.timeToHMS((int) e.getX()));
        }
        chartValueAdapter.setEntry(e);
        chartValueAdapter.setList(dataSets);
    }

    /**
     * Adds series type as an overlay, or makes it the primary when it is the only checked box.
     * Each overlay is rescaled into the primary's left-axis range, line1YMin to line1YMax, while
     * its entry data keeps the unscaled value for the readout and the right axis gets its own
     * native range. It reads recordData and the saved bounds on the calling thread, with no Task.
     */
    private void showUi2(int type) {
        Log.e("ChartDetail", "selectCount==" + selectCount);

        // With no box checked, nothing is drawn.
        if (selectCount == 0) {

        } else if (selectCount == 1) {
            // With one box checked, it becomes the primary and is loaded through showUi like at
            // start.
            LINE_CHART_TYPE = type;
            showUi();
        } else {
            List<Entry> secondEntries = new ArrayList<>();
            switch (type) {
                case 0:
                    // Same top as loadSpeedData, so the right axis spans speed's usual range.
                    double maxValue1;
                    int minSpeedDiff = recordData.minSpeedDiff;
                    maxValue1 = recordData.minSpeed + minSpeedDiff * 5;
                    // With no speed samples this returns without drawing; the box stays checked
                    // and selectCount keeps the increment.
                    if (recordData.speedVosList == null || recordData.speedVosList.size() == 0) {
                        return;
                    }
                    double range1;
                    // A zero bottom maps minSpeed to 0 and maxValue1 to line1YMax. Example:
                    // primary axis 0 to 50, minSpeed 10, minSpeedDiff 6, so maxValue1 is 40;
                    // range1 is 50 / 30, about 1.667, and secondMin is -16.67, so speed 10 plots
                    // at 0 and speed 40 at 50.
                    double secondMin = this.line1YMin;
                    if (secondMin == 0) {
                        secondMin = 0;
                        range1 = (line1YMax - line1YMin) / (maxValue1 - recordData.minSpeed);
                        if (recordData.minSpeed != 0) {

                            secondMin = -recordData.minSpeed * range1;
                        }
                    } else {
                        // With a nonzero bottom, speed 0 maps to line1YMin and maxValue1 maps to
                        // line1YMax. Example: primary axis 100 to 200 and maxValue1 40 give range1
                        // 2.5, so speed 20 plots at 150.
                        range1 = (line1YMax - line1YMin) / maxValue1;
                    }
                    long startSpeedTime;
                    long endSpeedTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.speedVosList.get(0).getTime();
                        for (SpeedVos s : recordData.speedVosList) {
                            float value = (float) UnitConversionUtil.speedData(s.getValue());
                            // Y is the scaled position; the data string keeps the converted,
                            // unscaled speed so the readout shows real speed.
                            Entry entry = new Entry(s.getTime() - startCountTime, (float) (value * range1 + secondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startSpeedTime = recordData.speedVosList.get(0).getTime();
                        endSpeedTime = recordData.speedVosList.get(recordData.speedVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.speedVosList.get(0).getDistance();
                        for (SpeedVos s : recordData.speedVosList) {
                            float value = UnitConversionUtil.speedData(s.getValue());
                            Entry entry = new Entry(s.getDistance() - startCountDistance, (float) (value * range1 + secondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startSpeedTime = recordData.speedVosList.get(0).getDistance();
                        endSpeedTime = recordData.speedVosList.get(recordData.speedVosList.size() - 1).getDistance();
                    }
                    // The right axis is set to minSpeed through maxValue1, the native range this
                    // overlay was scaled from.
                    showLineChart2(type, secondEntries, startSpeedTime, endSpeedTime, getResDrawable(R.drawable.fade_speed), recordData.limitSpeed, getResColor(R.color.chart_speed), maxValue1, recordData.minSpeed);

                    break;
                case 1:
                    double maxCadence;
                    int minCadenceDiff = recordData.minCadenceDiff;
                    // Same top as loadCadenceData uses for its own axis.
                    maxCadence = recordData.minCadence + minCadenceDiff * 5;
                    if (recordData.cadenceVosList == null || recordData.cadenceVosList.size() == 0) {
                        return;
                    }
                    double rangeCadence;
                    double secondMinCadence = this.line1YMin;

                    // Example with a zero bottom: primary axis 0 to 50, minCadence 40, maxCadence
                    // 140; rangeCadence is 50 / 100 = 0.5 and the offset is -20, so cadence 40
                    // plots at 0 and 140 at 50.
                    if (secondMinCadence == 0) {
                        secondMinCadence = 0;
                        rangeCadence = (line1YMax - line1YMin) / (maxCadence - recordData.minCadence);
                        if (recordData.minCadence != 0) {
                            secondMinCadence = -recordData.minCadence * rangeCadence;
                        }
                    } else {
                        // Example with a nonzero bottom: primary axis 100 to 200 and maxCadence
                        // 140 give rangeCadence 100 / 140; cadence 70 plots at 70 * 0.714 + 100,
                        // about 150.
                        rangeCadence = (line1YMax - line1YMin) / maxCadence;
                    }
                    long startCadenceTime;
                    long endCadenceTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.cadenceVosList.get(0).getTime();
                        for (CadenceVos s : recordData.cadenceVosList) {
                            float value = (float) (s.getValue() * rangeCadence + secondMinCadence);
                            Entry entry = new Entry(s.getTime() - startCountTime, value);
                            // The data string is the raw cadence, not the scaled Y.
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startCadenceTime = recordData.cadenceVosList.get(0).getTime();
                        endCadenceTime = recordData.cadenceVosList.get(recordData.cadenceVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.cadenceVosList.get(0).getDistance();
                        for (CadenceVos s : recordData.cadenceVosList) {
                            float value = (float) (s.getValue() * rangeCadence + secondMinCadence);
                            Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startCadenceTime = recordData.cadenceVosList.get(0).getDistance();
                        endCadenceTime = recordData.cadenceVosList.get(recordData.cadenceVosList.size() - 1).getDistance();
                    }

                    showLineChart2(type, secondEntries, startCadenceTime, endCadenceTime, getResDrawable(R.drawable.fade_cadence), recordData.limitCadence, getResColor(R.color.chart_cadence), maxCadence, recordData.minCadence);

                    break;
                case 2:
                    double maxAltitude;
                    int minAltitudeDiff = recordData.minAltitudeDiff;
                    double minAltitude = recordData.minAltitude;
                    maxAltitude = minAltitude + minAltitudeDiff * 5;
                    // Returns without drawing when there are no altitude samples.
                    if (recordData.altitudeVosList.size() == 0) {
                        return;
                    }
                    double altitudeRange;
                    double altitudeSecondMin = this.line1YMin;

                    // Zero-bottom case, same as speed: minAltitude maps to 0 and maxAltitude to
                    // line1YMax.
                    if (altitudeSecondMin == 0) {
                        altitudeSecondMin = 0;
                        altitudeRange = (line1YMax - line1YMin) / (maxAltitude - minAltitude);
                        if (minAltitude != 0) {
                            altitudeSecondMin = -minAltitude * altitudeRange;
                        }
                    } else {
                        // Maps minAltitude to line1YMin and maxAltitude to line1YMax. Example:
                        // primary axis 100 to 200 and altitude 50 to 150 give range 1 and offset
                        // 200 - 150 = 50, so altitude 50 plots at 100 and 150 at 200.
                        altitudeRange = (line1YMax - line1YMin) / (maxAltitude - minAltitude);
                        altitudeSecondMin = line1YMax - altitudeRange * maxAltitude;
                    }
                    long startAltitudeTime;
                    long endAltitudeTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.altitudeVosList.get(0).getTime();
                        for (AltitudeVos s : recordData.altitudeVosList) {
                            float value = (float) UnitConversionUtil.altitudeData(s.getValue());
                            // Scaling applies to the converted altitude, and the data string keeps
                            // that converted value.
                            Entry entry = new Entry(s.getTime() - startCountTime, (float) (value * altitudeRange + altitudeSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startAltitudeTime = recordData.altitudeVosList.get(0).getTime();
                        endAltitudeTime = recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.altitudeVosList.get(0).getDistance();
                        for (AltitudeVos s : recordData.altitudeVosList) {
                            float value = UnitConversionUtil.altitudeData(s.getValue());
                            Entry entry = new Entry(s.getDistance() - startCountDistance, (float) (value * altitudeRange + altitudeSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startAltitudeTime = recordData.altitudeVosList.get(0).getDistance();
                        endAltitudeTime = recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getDistance();
                    }

                    showLineChart2(type, secondEntries, startAltitudeTime, endAltitudeTime, getResDrawable(R.drawable.fade_elevation), recordData.limitAltitude, getResColor(R.color.chart_altitude), maxAltitude, minAltitude);

                    break;
                case 3:
                    double MaxHr;
                    int minHeartRateDiff = recordData.minHeartRateDiff;
                    // Same top as loadHeatRate uses for its own axis.
                    MaxHr = recordData.minHeartRate + minHeartRateDiff * 5;
                    if (recordData.hrmVosList == null || recordData.hrmVosList.size() == 0) {
                        return;
                    }
                    double HeartRateRange;
                    double HeartRateSecondMin = this.line1YMin;
                    // Same two scalings as speed: a zero bottom maps minHeartRate to 0 and MaxHr
                    // to line1YMax; otherwise 0 maps to line1YMin and MaxHr to line1YMax.
                    if (HeartRateSecondMin == 0) {
                        HeartRateSecondMin = 0;
                        HeartRateRange = (line1YMax - line1YMin) / (MaxHr - recordData.minHeartRate);
                        if (recordData.minHeartRate != 0) {
                            HeartRateSecondMin = -recordData.minHeartRate * HeartRateRange;
                        }
                    } else {
                        HeartRateRange = (line1YMax - line1YMin) / MaxHr;
                    }
                    long startHeartRateTime;
                    long endHeartRateTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.hrmVosList.get(0).getTime();
                        for (HrmVos s : recordData.hrmVosList) {
                            float value = (float) (s.getValue() * HeartRateRange + HeartRateSecondMin);
                            Entry entry = new Entry(s.getTime() - startCountTime, value);
                            // The data string keeps the raw heart rate for the readout.
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startHeartRateTime = recordData.hrmVosList.get(0).getTime();
                        endHeartRateTime = recordData.hrmVosList.get(recordData.hrmVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.hrmVosList.get(0).getDistance();
                        for (HrmVos s : recordData.hrmVosList) {
                            float value = (float) (s.getValue() * HeartRateRange + HeartRateSecondMin);
                            Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startHeartRateTime = recordData.hrmVosList.get(0).getDistance();
                        endHeartRateTime = recordData.hrmVosList.get(recordData.hrmVosList.size() - 1).getDistance();
                    }
                    showLineChart2(type, secondEntries, startHeartRateTime, endHeartRateTime, getResDrawable(R.drawable.fade_hr), recordData.limitHeartRate, getResColor(R.color.chart_hr), MaxHr, recordData.minHeartRate);
                    break;
                case 4:
                    double maxPower;
                    int minPowerDiff = recordData.minPowerDiff;
                    maxPower = recordData.minPower + minPowerDiff * 5;
                    if (recordData.powerVosList == null || recordData.powerVosList.size() == 0) {
                        return;
                    }
                    double powerRange;
                    double powerSecondMin = this.line1YMin;
                    // Same scalings as speed. Example with a zero bottom: primary axis 0 to 40,
                    // minPower 0, maxPower 400 give powerRange 0.1, so 250 W plots at 25.
                    if (powerSecondMin == 0) {
                        powerSecondMin = 0;
                        powerRange = (line1YMax - line1YMin) / (maxPower - recordData.minPower);
                        if (recordData.minPower != 0) {
                            powerSecondMin = -recordData.minPower * powerRange;
                        }
                    } else {
                        powerRange = (line1YMax - line1YMin) / maxPower;
                    }
                    long startPowerTime;
                    long endPowerTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.powerVosList.get(0).getTime();
                        for (PowerVos s : recordData.powerVosList) {
                            float value = (float) (s.getValue() * powerRange + powerSecondMin);
                            Entry entry = new Entry(s.getTime() - startCountTime, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startPowerTime = recordData.powerVosList.get(0).getTime();
                        endPowerTime = recordData.powerVosList.get(recordData.powerVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.powerVosList.get(0).getDistance();
                        for (PowerVos s : recordData.powerVosList) {
                            float value = (float) (s.getValue() * powerRange + powerSecondMin);
                            Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startPowerTime = recordData.powerVosList.get(0).getDistance();
                        endPowerTime = recordData.powerVosList.get(recordData.powerVosList.size() - 1).getDistance();
                    }

                    // The right axis shows minPower through maxPower.
                    showLineChart2(type, secondEntries, startPowerTime, endPowerTime, getResDrawable(R.drawable.fade_power), recordData.limitPower, getResColor(R.color.chart_power), maxPower, recordData.minPower);
                    break;
                case 5:
                    double maxTemp;
                    int minTemperatureDiff = recordData.minTemperatureDiff;
                    double minTemp = recordData.minTemperature;
                    maxTemp = minTemp + minTemperatureDiff * 5;
                    if (recordData.temperatureVosList == null || recordData.temperatureVosList.size() == 0) {
                        return;
                    }

                    double TemperatureRange;
                    double temperatureSecondMin = this.line1YMin;
                    // Zero-bottom case maps minTemp to 0 and maxTemp to line1YMax.
                    if (temperatureSecondMin == 0) {
                        temperatureSecondMin = 0;
                        TemperatureRange = (line1YMax - line1YMin) / (maxTemp - minTemp);
                        if (minTemp != 0) {
                            temperatureSecondMin = -minTemp * TemperatureRange;
                        }
                    } else {
                        // Same mapping as altitude: minTemp lands on line1YMin and maxTemp on
                        // line1YMax.
                        TemperatureRange = (line1YMax - line1YMin) / (maxTemp - minTemp);
                        temperatureSecondMin = line1YMax - TemperatureRange * maxTemp;
                    }
                    long startTempTime;
                    long endTempTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.temperatureVosList.get(0).getTime();
                        for (TemperatureVos s : recordData.temperatureVosList) {
                            // Scaled from the whole-number converted temperature, which the data
                            // string also keeps.
                            int value = UnitConversionUtil.temperatureData(s.getValue());
                            Entry entry = new Entry(s.getTime() - startCountTime, (float) (value * TemperatureRange + temperatureSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startTempTime = recordData.temperatureVosList.get(0).getTime();
                        endTempTime = recordData.temperatureVosList.get(recordData.temperatureVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.temperatureVosList.get(0).getDistance();
                        for (TemperatureVos s : recordData.temperatureVosList) {
                            int value = UnitConversionUtil.temperatureData(s.getValue());
                            Entry entry = new Entry(s.getDistance() - startCountDistance, (float) (value * TemperatureRange + temperatureSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startTempTime = recordData.temperatureVosList.get(0).getDistance();
                        endTempTime = recordData.temperatureVosList.get(recordData.temperatureVosList.size() - 1).getDistance();
                    }

                    showLineChart2(type, secondEntries, startTempTime, endTempTime, getResDrawable(R.drawable.fade_temperature), recordData.limitTemperature, getResColor(R.color.chart_temp), maxTemp, minTemp);
                    break;
                case 6:
                    double maxMotoPower;
                    int minMotoPowerDiff = recordData.minMotoPowerDiff;
                    maxMotoPower = recordData.minMotoPower + minMotoPowerDiff * 5;
                    if (recordData.motorPowerList == null || recordData.motorPowerList.size() == 0) {
                        return;
                    }
                    double MotoPowerRange;
                    double MotoPowerSecondMin = this.line1YMin;
                    // Same scalings as speed, using the assist-power minimum and top.
                    if (MotoPowerSecondMin == 0) {
                        MotoPowerSecondMin = 0;
                        MotoPowerRange = (line1YMax - line1YMin) / (maxMotoPower - recordData.minMotoPower);
                        if (recordData.minMotoPower != 0) {
                            MotoPowerSecondMin = -recordData.minMotoPower * MotoPowerRange;
                        }
                    } else {
                        MotoPowerRange = (line1YMax - line1YMin) / maxMotoPower;
                    }
                    long startMotoPowerTime;
                    long endMotoPowerTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.motorPowerList.get(0).getTime();
                        for (MotorPower s : recordData.motorPowerList) {
                            float value = (float) (s.getValue() * MotoPowerRange + MotoPowerSecondMin);
                            Entry entry = new Entry(s.getTime() - startCountTime, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startMotoPowerTime = recordData.motorPowerList.get(0).getTime();
                        endMotoPowerTime = recordData.motorPowerList.get(recordData.motorPowerList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.motorPowerList.get(0).getDistance();
                        for (MotorPower s : recordData.motorPowerList) {
                            float value = (float) (s.getValue() * MotoPowerRange + MotoPowerSecondMin);
                            Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                            entry.setData(String.valueOf(s.getValue()));
                            secondEntries.add(entry);
                        }
                        startMotoPowerTime = recordData.motorPowerList.get(0).getDistance();
                        endMotoPowerTime = recordData.motorPowerList.get(recordData.motorPowerList.size() - 1).getDistance();
                    }
                    showLineChart2(type, secondEntries, startMotoPowerTime, endMotoPowerTime, getResDrawable(R.drawable.fade_moto_power), recordData.limitMotoPower, getResColor(R.color.chart_moto_power), maxMotoPower, recordData.minMotoPower);
                    break;
                case 7:
                    // Balance power is drawn on a fixed 0 to 100 scale, so only the sample list is
                    // checked here.
                    if (recordData.balancePowerList == null || recordData.balancePowerList.size() == 0) {
                        return;
                    }
                    double BalancePowerSecondMin = this.line1YMin;
                    double BalancePowerRange;
                    // Maps 0 to 100 onto the primary range: 0 lands on 0 or line1YMin, and 100 on
                    // line1YMax. Example: primary axis 0 to 50 gives range 0.5, so a balance of 52
                    // plots at 26.
                    if (BalancePowerSecondMin == 0) {
                        BalancePowerSecondMin = 0;
                        BalancePowerRange = (line1YMax - line1YMin) / 100;
                    } else {
                        BalancePowerRange = (line1YMax - line1YMin) / 100;
                        BalancePowerSecondMin = line1YMin;
                    }
                    long startBalancePowerTime;
                    long endBalancePowerTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.balancePowerList.get(0).getTime();
                        for (BalancePower s : recordData.balancePowerList) {
                            // Same truncation and "--" rule as loadBalancePower: a stored 48
                            // becomes 52 with text "52/48".
                            int balance = (int) (100 - s.getValue());
                            String data;
                            if (balance < 0) {
                                data = "--";
                            } else {
                                data = balance + "" + "/" + (100-balance) + "";
                            }
                            float value = (float) (balance * BalancePowerRange + BalancePowerSecondMin);
                            Entry entry = new Entry(s.getTime() - startCountTime, value);
                            entry.setData(data);
                            secondEntries.add(entry);
                        }
                        startBalancePowerTime = recordData.balancePowerList.get(0).getTime();
                        endBalancePowerTime = recordData.balancePowerList.get(recordData.balancePowerList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.balancePowerList.get(0).getDistance();
                        for (BalancePower s : recordData.balancePowerList) {
                            int remainingBattery = (int) (100 - s.getValue());
                            String data;
                            if (remainingBattery < 0) {
                                data = "--";
                            } else {
                                data = remainingBattery + "" + "/" + (100-remainingBattery) + "";
                            }
                            float value = (float) (remainingBattery * BalancePowerRange + BalancePowerSecondMin);
                            Entry entry = new Entry(s.getDistance() - startCountDistance, value);
                            entry.setData(data);
                            secondEntries.add(entry);
                        }
                        startBalancePowerTime = recordData.balancePowerList.get(0).getDistance();
                        endBalancePowerTime = recordData.balancePowerList.get(recordData.balancePowerList.size() - 1).getDistance();
                    }
                    // The right axis gets the fixed 0 to 100 range of this series.
                    showLineChart2(type, secondEntries, startBalancePowerTime, endBalancePowerTime, getResDrawable(R.drawable.fade_balance_power), recordData.limitMotoPower, getResColor(R.color.chart_balance_power), 100, 0);
                    break;
                case 8:
                    double maxCoreTemp;
                    // A double diff, as in loadCoreTemp, so the top can be fractional.
                    double minCoreTemperatureDiff = recordData.minCoreTemperatureDiff;
                    double minCoreTemp = recordData.minCoreTemperature;
                    maxCoreTemp = minCoreTemp + minCoreTemperatureDiff * 5;
                    if (recordData.coreTempVosList == null || recordData.coreTempVosList.size() == 0) {
                        return;
                    }
                    double CoreTempRange;
                    double coreTempSecondMin = this.line1YMin;
                    // Zero-bottom case maps minCoreTemp to 0 and maxCoreTemp to line1YMax.
                    if (coreTempSecondMin == 0) {
                        coreTempSecondMin = 0;
                        CoreTempRange = (line1YMax - line1YMin) / (maxCoreTemp - minCoreTemp);
                        if (minCoreTemp != 0) {
                            coreTempSecondMin = -minCoreTemp * CoreTempRange;
                        }
                    } else {
                        // Same mapping as altitude: minCoreTemp lands on line1YMin and maxCoreTemp
                        // on line1YMax.
                        CoreTempRange = (line1YMax - line1YMin) / (maxCoreTemp - minCoreTemp);
                        coreTempSecondMin = line1YMax - CoreTempRange * maxCoreTemp;
                    }
                    long startCoreTempTime;
                    long endCoreTempTime;
                    if (chartType == 1) {
                        long startCountTime = recordData.coreTempVosList.get(0).getTime();
                        for (CoreTempVos s : recordData.coreTempVosList) {
                            float value = UnitConversionUtil.coreTemperatureData(s.getValue());
                            Entry entry = new Entry(s.getTime() - startCountTime, (float) (value * CoreTempRange + coreTempSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startCoreTempTime = recordData.coreTempVosList.get(0).getTime();
                        endCoreTempTime = recordData.coreTempVosList.get(recordData.coreTempVosList.size() - 1).getTime();
                    } else {
                        long startCountDistance = recordData.coreTempVosList.get(0).getDistance();
                        for (CoreTempVos s : recordData.coreTempVosList) {
                            float value = UnitConversionUtil.coreTemperatureData(s.getValue());
                            Entry entry = new Entry(s.getDistance() - startCountDistance, (float) (value * CoreTempRange + coreTempSecondMin));
                            entry.setData(String.valueOf(value));
                            secondEntries.add(entry);
                        }
                        startCoreTempTime = recordData.coreTempVosList.get(0).getDistance();
                        endCoreTempTime = recordData.coreTempVosList.get(recordData.coreTempVosList.size() - 1).getDistance();
                    }
                    showLineChart2(type, secondEntries, startCoreTempTime, endCoreTempTime, getResDrawable(R.drawable.fade_core_temp), recordData.limitCoreTemperature, getResColor(R.color.chart_core_temp), maxCoreTemp, minCoreTemp);
                    break;
            }
        }
    }

    /**
     * Appends one scaled overlay to dataSets, switches the existing series to overlay style and
     * redraws the chart with the new list. showUi2 calls it once per overlay, including from
     * showLineChart1's re-overlay loop.
     */
    private void showLineChart2(final int type, List<Entry> secondEntries, long startSpeedTime, long endSpeedTime, Drawable drawable, double limit, int color, double max2, double min2) {
        YAxis rightAxis = lineChart.getAxisRight();
        // No data set here changes its axis dependency, so all of them plot against the left axis
        // (the library default); the right axis only shows labels for the overlay's native range,
        // and positions come from showUi2's scaling.
        rightAxis.setAxisMinimum((float) min2);
        rightAxis.setAxisMaximum((float) max2);
        // Drops any set already labelled with this type, so adding a type again replaces it
        // instead of doubling it.
        removeLineDataSet(type);
        // Index 0 is the primary; with an overlay present it loses its fill and gets the thicker
        // line so the lines stay readable over each other.
        LineDataSet firstLineDataSet = dataSets.get(0);
        firstLineDataSet.setDrawFilled(false);
        firstLineDataSet.setLineWidth(lineWith);
        // The band is set unfilled as well, though the LineData built below leaves it out.
        if (lineDataSetBal != null) {
            lineDataSetBal.setDrawFilled(false);
        }
        LineDataSet lineDataSet = new LineDataSet(secondEntries, "" + type);
        lineDataSet.setDrawIcons(false);
        lineDataSet.setLineWidth(lineWith);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(color);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setCircleHoleColor(color);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5);

        dataSets.add(lineDataSet);

        setRightShow();
        List<ILineDataSet> dataSets1 = new ArrayList<>();
        // Only dataSets go into the chart here, so the grey balance band is not drawn while
        // overlays are shown; removeData2 adds it back.
        dataSets1.addAll(dataSets);
        LineData data = new LineData(dataSets1);
        lineChart.setData(data);
        // let the chart know it's data has changed
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
        chartValueAdapter.setList(dataSets);
        // The right-axis title shows only when exactly one overlay is present; with more it is
        // hidden.
        if (dataSets.size() == 2) {
            setTitle2(Integer.parseInt(dataSets.get(1).getLabel()));
            tvUnit2.setVisibility(View.VISIBLE);
        } else {
            tvUnit2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 比较时删除上次选项数据
     *
     * @param LINE_CHART_TYPE_Other
     */
    private void removeLineDataSet(int LINE_CHART_TYPE_Other) {
        Log.e("ChartDetail", "LINE_CHART_TYPE_Other==" + LINE_CHART_TYPE_Other);
        // Removes the first set whose parsed label equals the given type and stops; when none
        // matches, dataSets is left unchanged. Every label in dataSets must parse as an integer
        // here.
        int deletePosition = -1;
        for (int i = 0; i < dataSets.size(); i++) {
            if (Integer.parseInt(dataSets.get(i).getLabel()) == LINE_CHART_TYPE_Other) {
                deletePosition = i;
                break;
            }
        }
        if (deletePosition != -1) {
            dataSets.remove(deletePosition);
            return;
        }
    }

    private void reSetChartView() {
        tvX.setText("");
        tvXUnit.setText("");
        viewType.setBackgroundResource(0);
        tvUnit2.setText("");
    }

    /**
     * Handles an unchecked box after selectCount has been lowered. When one box remains, or the
     * unchecked box was the primary, a remaining checked box is promoted and the whole chart is
     * rebuilt; otherwise only that overlay is removed and the chart redrawn.
     */
    private void removeData2(int LINE_CHART_TYPE_Other) {
        Log.e("ChartDetail", "removeData2 selectCount==" + selectCount);
        if (selectCount == 0) {
            // With no box left, only the right-axis title is hidden.
            tvUnit2.setVisibility(View.INVISIBLE);
        } else if (selectCount == 1 || LINE_CHART_TYPE_Other == LINE_CHART_TYPE) {
            // When one box is left, or the primary is unchecked, the first checked box in this
            // fixed order becomes the primary.
            // showUi then rebuilds it unscaled with its own axis.
            if (cbSpeed.isChecked()) {
                // Example: boxes speed, power and temperature checked with speed primary;
                // unchecking speed leaves count 2, power becomes the primary, and the rebuild
                // overlays temperature on it.
                LINE_CHART_TYPE = 0;
            } else if (cbCadence.isChecked()) {
                LINE_CHART_TYPE = 1;
            } else if (cbAltitude.isChecked()) {
                LINE_CHART_TYPE = 2;
            } else if (cbHeartRate.isChecked()) {
                LINE_CHART_TYPE = 3;
            } else if (cbPower.isChecked()) {
                LINE_CHART_TYPE = 4;
            } else if (cbTemp.isChecked()) {
                LINE_CHART_TYPE = 5;
            } else if (cbAssistPower.isChecked()) {
                LINE_CHART_TYPE = 6;
            } else if (cbBalancePower.isChecked()) {
                LINE_CHART_TYPE = 7;
            } else if (cbCoreTemp.isChecked()) {
                LINE_CHART_TYPE = 8;
            }
            // Asynchronous rebuild: showLineChart1 later replaces dataSets and re-overlays any
            // other checked boxes.
            showUi();
            // Hidden now; the rebuild shows it again if exactly one overlay gets restored.
            tvUnit2.setVisibility(View.INVISIBLE);
        } else {
            Log.e("ChartDetail", "dataSets==" + dataSets.size());
            // Removal only runs when an overlay exists beside the primary.
            if (dataSets.size() > 1) {
                removeLineDataSet(LINE_CHART_TYPE_Other);
                List<ILineDataSet> dataSets1 = new ArrayList<>();
                LineDataSet firstLineDataSet = dataSets.get(0);
                // Back to the primary alone: its fill and the 0.2 line width return, and the
                // balance band is filled again and put first so it draws underneath.
                if (dataSets.size() == 1) {
                    firstLineDataSet.setDrawFilled(true);
                    firstLineDataSet.setLineWidth(0.2f);
                    if (lineDataSetBal != null) {
                        lineDataSetBal.setDrawFilled(true);
                        dataSets1.add(lineDataSetBal);
                    }
                } else {
                    // Overlays remain, so the primary and band keep the overlay style.
                    firstLineDataSet.setDrawFilled(false);
                    firstLineDataSet.setLineWidth(lineWith);
                    if (lineDataSetBal != null) {
                        lineDataSetBal.setDrawFilled(false);
                        dataSets1.add(lineDataSetBal);
                    }

                }
                dataSets1.addAll(dataSets);
                // Picks right-axis labels and the second title from the new number of sets.
                setRightShow();
                LineData data = new LineData(dataSets1);
                lineChart.setData(data);
                // let the chart know it's data has changed
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                chartValueAdapter.setList(dataSets);
            }
        }
    }

    /**
     * With exactly two sets, the right axis gets the label style of the overlay at index 1 and the
     * second title shows its unit. With one set, or with several overlays that no single right
     * axis can label, the labels are blanked and the title hidden.
     */
    private void setRightShow() {
        if (dataSets.size() == 2) {
            int leftAxisType = Integer.parseInt(dataSets.get(1).getLabel());
            // Balance overlay: five forced labels land on 0, 25, 50, 75 and 100, each with fixed
            // text, and other values print nothing. The negative extra right offset moves the plot
            // 20 units right.
            if (leftAxisType == 7) {
                lineChart.getAxisRight().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (value == 0) {
                            return "R\n100%";
                        } else if (value == 25) {
                            return "   75";
                        } else if (value == 50) {
                            return "   50";
                        } else if (value == 75) {
                            return "   75";
                        } else if (value == 100) {
                            return "L\n100%";
                        }
                        return "";
                    }
                });
                lineChart.getAxisRight().setLabelCount(5, true);
                lineChart.setExtraRightOffset(-20);
            } else {
                // Core temperature overlay: two decimals with a dot separator, like the left axis
                // for that type.
                if (leftAxisType == 8) {
                    lineChart.getAxisRight().setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            return String.format(Locale.US, "%.2f", value);
                        }
                    });
                } else {
                    // Any other overlay shows whole numbers.
                    lineChart.getAxisRight().setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            return String.valueOf(Math.round(value));
                        }
                    });
                }
                lineChart.setExtraRightOffset(0);
                lineChart.getAxisRight().setLabelCount(5, true);
            }
            setTitle2(leftAxisType);
            tvUnit2.setVisibility(View.VISIBLE);
        } else {
            lineChart.getAxisRight().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return "";
                }
            });
            tvUnit2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the right-axis title for a series index, built like unit1 in the matching load method
     * and following the same unit settings; an index outside 0 to 8 leaves the text unchanged.
     */
    private void setTitle2(int type) {
        switch (type) {
            case 0:
                if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                    String unitString2 = getResString(R.string.speed) + "(" + getResString(R.string.unit_kmh) + ")";
                    tvUnit2.setText(unitString2);
                } else {
                    String unitString2 = getResString(R.string.speed) + "(" + getResString(R.string.unit_mph) + ")";
                    tvUnit2.setText(unitString2);
                }
                break;
            case 1:
                String unitString2 = getResString(R.string.cadence) + "(" + getResString(R.string.cadence_unit) + ")";
                tvUnit2.setText(unitString2);
                break;
            case 2:

                if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                    String unitString2_ALTITUDE = getResString(R.string.altitude) + "(" + getResString(R.string.unit_m) + ")";
                    tvUnit2.setText(unitString2_ALTITUDE);
                } else {
                    String unitString2_ALTITUDE = getResString(R.string.altitude) + "(" + getResString(R.string.unit_feet) + ")";
                    tvUnit2.setText(unitString2_ALTITUDE);
                }
                break;
            case 3:
                String unitString2_HEART_RATE = getResString(R.string.heart_rate) + "(" + getResString(R.string.heart_unit) + ")";
                tvUnit2.setText(unitString2_HEART_RATE);
                break;
            case 4:
                String unitString2_POWER = getResString(R.string.ride_power) + "(" + getResString(R.string.unit_w) + ")";
                tvUnit2.setText(unitString2_POWER);
                break;
            case 5:
                if (UserInfoHelper.getInstance().getUnitTemperature() == Unit.METRIC.value) {
                    String unitString2_TEMP = getResString(R.string.temperature) + "(" + getResString(R.string.unit_c) + ")";
                    tvUnit2.setText(unitString2_TEMP);
                } else {
                    String unitString2_TEMP = getResString(R.string.temperature) + "(" + getResString(R.string.unit_f) + ")";
                    tvUnit2.setText(unitString2_TEMP);
                }

                break;
            case 6:
                String unitString2_M_POWER = getResString(R.string.assist_power) + "(" + getResString(R.string.unit_w) + ")";
                tvUnit2.setText(unitString2_M_POWER);
                break;
            case 7:
                String unitString2_B_POWER = getResString(R.string.balance_power);
                tvUnit2.setText(unitString2_B_POWER);
                break;
            case 8:
                if (UserInfoHelper.getInstance().getUnitTemperature() == Unit.METRIC.value) {
                    String unitString2_HEART_TEMP = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_c) + ")";
                    tvUnit2.setText(unitString2_HEART_TEMP);
                } else {
                    String unitString2_HEART_TEMP = getResString(R.string.core_heart_temp) + "(" + getResString(R.string.unit_f) + ")";
                    tvUnit2.setText(unitString2_HEART_TEMP);
                }
                break;
        }
    }

    /**
     * Binds every view field from the inflated layout; onCreateView calls it, so the fields are
     * set before any other method here reads them.
     */
    private void initView(View inflate) {
        ivBack = inflate.findViewById(R.id.iv_back);
        lineChart = inflate.findViewById(R.id.lineChart);
        tvUnit1 = inflate.findViewById(R.id.tv_unit_1);
        tvTime = inflate.findViewById(R.id.tv_time);
        tvUnit2 = inflate.findViewById(R.id.tv_unit_2);

        viewBack = inflate.findViewById(R.id.view_back);
        tvX = inflate.findViewById(R.id.tv_x);
        cbSpeed = inflate.findViewById(R.id.cb_speed);
        cbCadence = inflate.findViewById(R.id.cb_cadence);
        cbAltitude = inflate.findViewById(R.id.cb_altitude);
        cbHeartRate = inflate.findViewById(R.id.cb_heart_rate);
        cbPower = inflate.findViewById(R.id.cb_power);
        cbTemp = inflate.findViewById(R.id.cb_temp);
        cbAssistPower = inflate.findViewById(R.id.cb_assist_power);
        cbBalancePower = inflate.findViewById(R.id.cb_balance_power);
        cbCoreTemp = inflate.findViewById(R.id.cb_core_temp);
        tvXUnit = inflate.findViewById(R.id.tv_x_unit);
        viewType = inflate.findViewById(R.id.view_type);
        tvYUnit2 = inflate.findViewById(R.id.tv_y_unit_2);
        rvContent = inflate.findViewById(R.id.rv_content);
    }

    /**
     * Sets the flag that makes showLineChart1 skip drawing, because a running load task can still
     * reach its UI step after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
    }
}
