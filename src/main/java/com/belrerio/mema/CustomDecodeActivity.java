/*
 * Shows statistics, charts and a map route for a user-chosen slice of one recorded activity. At
 * start it reads the samples for the motion and user ids from the intent out of the local
 * database. Their full distance and elapsed time set the bounds of the two range sliders. A
 * checkbox pair picks whether the slice is cut by distance or by time, and the confirm button runs
 * pairData again with the current slider values. pairData finds the start and end sample indexes,
 * dealLapData turns that slice into sums, averages, extremes and summary rows, and updateUi feeds
 * the rows to the list, the slice to the charts and its coordinates to the map.
 */
package com.belrerio.mema;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.MapLoadingErrorEventData;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadErrorListener;
import com.belrerio.mema.adapter.RecordSummaryAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.bean.RecordSummary;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.CustomChartView;
import com.belrerio.mema.customview.DoubleSlideSeekBar;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fields hold both the slider bounds and the statistics of the current slice. dealLapData
 * resets and refills the statistics on every pass and updateUi reads them afterwards, so the two
 * must run in that order.
 */
public class CustomDecodeActivity extends BaseActivity {
    private RecyclerView rvContent;
    private CustomChartView ccvChartSpeed, ccvChartCadence, ccvChartAltitude, ccvChartHeartRate, ccvCoreTemperature,
            ccvChartPower, ccvChartMotoPower, ccvChartBalancePower, ccvChartTemperature;
    private CommonTitleView ctvTitle;
    private DoubleSlideSeekBar dsDistance;
    private DoubleSlideSeekBar dsTime;
    private TextView tvMin, tvMax, tvMinTime, tvMaxTime, tvConfirm;
    private RecordSummaryAdapter recordSummaryAdapter;
    /**
     * Rows for the summary list. The same instance is handed to the adapter, cleared by pairData
     * and refilled through addRecordSummary.
     */
    private List<RecordSummary> recordSummaryList = new ArrayList<>();
    /**
     * Range bounds in metres and seconds. loadData sets the maxima to the full ride, the slider
     * listeners overwrite all four, and pairData reads them when it cuts the slice.
     */
    private int minDistance;
    private int maxDistance;
    private int minTime;
    private int maxTime;
    private CheckBox cbDistance;
    private CheckBox cbTime;
    /**
     * True cuts the slice by distance and false by elapsed time. updateUi also maps it to chart
     * type 0 or 1.
     */
    private boolean isCheckDistance = true;
    /**
     * All samples of the activity, in the order the query returns them. pairData's index search
     * takes the first sample that reaches a bound, so it relies on distance and time growing along
     * the list.
     */
    private List<LocalRecordEntity> localRecordEntityList;
    private MapView mapView;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    /**
     * The selected slice, a subList view over localRecordEntityList. It stays null until the first
     * pairData pass completes, which is why the UI callback returns early on null.
     */
    private List<LocalRecordEntity> cutList;

    private long motionId, userId;
    /**
     * The extremes stay null until a sample carries a value. When the matching chart flag is set,
     * updateUi unboxes several of them, and that needs a non-null value.
     */
    private Integer maxSpeed = null;
    private int avgCadence;
    private Integer maxCadence = null;
    private double avgAltitude;
    private Double maxAltitude = null, minAltitude = null;
    private int avgHrm;
    private Integer maxHrm = null;
    private Double maxCoreTemp = null, minCoreTemp = null;
    private Integer maxPower = null;
    private int avgPower;
    private int avgMotoPower;
    private Integer maxMotoPower = null;
    private float avgTemp;
    private Integer maxTemp = null, minTemp = null;
    /**
     * Accumulated climb of the slice in the altitude unit of the samples, rebuilt on each
     * dealLapData pass.
     */
    private double rise = 0;
    private double avgSpeed;
    private double avgCoreTemp;
    /**
     * Supplies the per-channel flags that decide which charts updateUi fills and which it hides.
     */
    private RecordData recordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_decode);
        // Views must be bound before the title view is passed to the inset helper and given its
        // back action.
        initView();
        this.setApplyStatusBars(ctvTitle);
        this.setApplyNavigationBars();
        ctvTitle.setBackClick(this);
        // A missing extra falls back to 0, and that 0 is used as-is in both the record lookup and
        // the database query.
        motionId = getIntent().getLongExtra("motionId", 0);
        userId = getIntent().getLongExtra("userId", 0);
        recordData = recordViewModel.getRecordData(motionId);
        // The lower labels start at zero. The upper labels are filled once loadData has measured
        // the full ride.
        tvMin.setText("0m");
        tvMinTime.setText("00:00:00");
        // A slider move only updates the bounds and labels, and nothing is recomputed until
        // confirm is tapped. Values are truncated, so 152.8 becomes 152 m.
        dsDistance.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
            @Override
            public void onRange(float smallRange, float bigRange) {
                minDistance = (int) smallRange;
                maxDistance = (int) bigRange;
                tvMin.setText(minDistance + "m");
                tvMax.setText(maxDistance + "m");
            }
        });
        // Time bounds are seconds counted from the first sample, formatted as hours, minutes and
        // seconds for the labels.
        dsTime.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
            @Override
            public void onRange(float smallRange, float bigRange) {
                minTime = (int) smallRange;
                maxTime = (int) bigRange;
                tvMinTime.setText(UnitConversionUtil.timeToHMS(minTime));
                tvMaxTime.setText(UnitConversionUtil.timeToHMS(maxTime));
            }
        });

        // The two checkboxes act as a radio pair. A click forces the clicked box on and the other
        // off, so clicking an already checked box cannot leave it unchecked.
        cbDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbDistance.setChecked(true);
                cbTime.setChecked(false);
                isCheckDistance = true;
            }
        });

        cbTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbDistance.setChecked(false);
                cbTime.setChecked(true);
                isCheckDistance = false;
            }
        });

        recordSummaryAdapter = new RecordSummaryAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(recordSummaryAdapter);

        showLoadingDialog();
        // The background step loads the samples and cuts the first slice with the minima still at
        // their initial 0 and the maxima at the full values, so the first view covers the whole
        // ride. The UI step then sizes both sliders to those maxima.
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                hideLoadingDialog();
                // Setting the big value, then both range ends, then calling update puts the thumbs
                // at the two extremes of a 0..max track.
                dsDistance.setBigValue((float) maxDistance);
                dsDistance.setSmallRange(0);
                dsDistance.setBigRange((float) maxDistance);
                dsDistance.update();
                tvMax.setText(maxDistance + "m");
                dsTime.setBigValue((float) maxTime);
                dsTime.setSmallRange(0);
                dsTime.setBigRange((float) maxTime);
                dsTime.update();
                tvMaxTime.setText(UnitConversionUtil.timeToHMS(maxTime));
            }

            @Override
            public void doOnIOThread() {
                loadData();
                pairData();

            }
        });

        // Recomputes with whatever bounds and mode the controls hold now. The dialog shown here is
        // hidden by pairData's UI step.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                pairData();
            }
        });
    }


    private void loadData() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The distance bound comes from the last sample's cumulative distance. The time bound is
        // the last timestamp minus the first, e.g. 1700 - 500 gives 1200. A null or empty result
        // leaves both maxima at 0.
        localRecordEntityList = DbUtils.queryLocalRecord(motionId, userId);
        if (localRecordEntityList != null && localRecordEntityList.size() > 0) {
            maxDistance = localRecordEntityList.get(localRecordEntityList.size() - 1).getDistance().intValue();
            maxTime = localRecordEntityList.get(localRecordEntityList.size() - 1).getTime().intValue() - localRecordEntityList.get(0).getTime().intValue();
        }
    }

    private void pairData() {
        // Cleared before the background step runs, so dealLapData appends a fresh set of rows
        // instead of adding to those of the previous slice.
        recordSummaryList.clear();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                hideLoadingDialog();
                // cutList stays null when no samples were loaded, and in that case the list,
                // charts and map are left untouched.
                if (cutList == null) {
                    return;
                }
                updateUi();
            }

            @Override
            public void doOnIOThread() {
                // With no samples the task ends here without touching cutList.
                if (localRecordEntityList == null || localRecordEntityList.isEmpty()) {
                    return;
                }
                // Collects two indexes, start then end, each the first sample that reaches its
                // bound. The slice includes both ends. Example with distances 0, 50, 120, 200 and
                // bounds 40..130: the start is index 1 (50) and the end is index 3 (200), the
                // first value not below 130.
                List<Integer> indexList = new ArrayList<>();
                if (isCheckDistance) {
                    for (int i = 0; i < localRecordEntityList.size(); i++) {
                        if (localRecordEntityList.get(i).getDistance() >= minDistance) {
                            indexList.add(i);
                            break;
                        }
                    }
                    // When the upper bound equals the slider's full value, the last sample is
                    // taken directly. Trailing samples that share the final distance, such as a
                    // stop at the end, are then kept.
                    if (maxDistance >= dsDistance.getBigValue()) {
                        indexList.add(localRecordEntityList.size() - 1);
                    } else {
                        for (int i = 0; i < localRecordEntityList.size(); i++) {
                            if (localRecordEntityList.get(i).getDistance() >= maxDistance) {
                                indexList.add(i);
                                break;
                            }
                        }
                    }
                } else {
                    // Offsets are measured from the first sample of the whole ride, not of the
                    // slice. This branch has no full-range shortcut: with the upper bound at its
                    // maximum, the end is the first sample whose offset reaches last minus first
                    // time.
                    long firstTime = localRecordEntityList.get(0).getTime();
                    for (int i = 0; i < localRecordEntityList.size(); i++) {
                        if ((localRecordEntityList.get(i).getTime() - firstTime) >= minTime) {
                            indexList.add(i);
                            break;
                        }
                    }
                    for (int i = 0; i < localRecordEntityList.size(); i++) {
                        if ((localRecordEntityList.get(i).getTime() - firstTime) >= maxTime) {
                            indexList.add(i);
                            break;
                        }
                    }
                }
                logMsg("index==" + indexList);
                // If a bound is never reached, indexList holds fewer than two entries and get(1)
                // throws IndexOutOfBoundsException. subList excludes its end index, hence the +1,
                // and List.subList returns a view backed by localRecordEntityList.
                List<LocalRecordEntity> list = localRecordEntityList.subList(indexList.get(0), indexList.get(1) + 1);
                dealLapData(list);
            }
        });
    }

    /**
     * Turns the slice into statistics in one pass and appends summary rows. The list must hold at
     * least one sample, because the first and last samples are read directly.
     */
    private void dealLapData(List<LocalRecordEntity> list) {
        // Kept for updateUi, which charts the same slice.
        cutList = list;
        // Every statistic field is reset, so a shorter slice never inherits extremes or averages
        // from the previous pass.
        maxSpeed = maxCadence = maxHrm = maxPower = maxMotoPower = maxTemp = minTemp = null;
        maxAltitude = minAltitude = maxCoreTemp = minCoreTemp = null;
        avgCadence = avgHrm = avgPower = avgMotoPower = 0;
        avgSpeed = avgAltitude = avgCoreTemp = 0;
        avgTemp = 0;
        int count = list.size();
        long startTime = list.get(0).getTime();
        // Totals come from the endpoints only. Timestamps 500..1700 and distances 300..2300 give
        // 1200 s and 2000 m.
        long timeTotal = list.get(count - 1).getTime() - startTime;
        logMsg("totalCount==" + count);
        logMsg("timeTotal==" + timeTotal);
        long distanceTotal = list.get(count - 1).getDistance() - list.get(0).getDistance();

        /**
         * 平均心率
         */
        Integer hrmSum = null;
        /**
         * 平均温度
         */
        Integer tempSum = null;
        int tempCount = 0;
        /**
         * 平均核心体温
         */
        Double coreTempSum = null;
        int coreTempCount = 0;

        /**
         * 平均踏频
         */
        Integer cadenceSum = null;
        int cadenceCount = 0;
        /**
         * 平均心率
         */
        int hrmCount = 0;
        /**
         * 平均海拔
         */
        Double altitudeSum = null;
        int altitudeCount = 0;
        /**
         * 累计上升
         */
        rise = 0;
        double declineTotal = 0;
        // preAltitude is the last non-null altitude seen, so a gap in altitude data is bridged
        // rather than counted as a drop.
        Double preAltitude = null;
        /**
         * 平均功率
         */
        Integer powerSum = null;
        int powerCount = 0;
        /**
         * 摩托功率
         */
        Integer motoPowerSum = null;
        int motoPowerCount = 0;
        // Each sum is seeded with the first sample's value, which may itself be null. While it
        // stays null, the next sample is assigned again, so a sum in effect starts at the first
        // non-null value and later nulls are skipped. Extremes are seeded the same way.
        for (int j = 0; j < list.size(); j++) {
            LocalRecordEntity recordEntity = list.get(j);
            if (recordEntity.getAltitude() != null) {
                if (preAltitude == null) {
                    preAltitude = recordEntity.getAltitude();
                } else {
                    // Altitudes 100, 105, 102, 110 give a rise of 5 + 8 = 13 and a decline of 3. A
                    // difference of zero takes the decline branch but adds nothing.
                    double getRise = recordEntity.getAltitude() - preAltitude;
                    if (getRise > 0) {
                        rise += getRise;
                    } else {
                        declineTotal -= getRise;
                    }
                    preAltitude = recordEntity.getAltitude();
                }
            }

            if (altitudeSum == null) {
                altitudeSum = recordEntity.getAltitude();
            } else {
                if (recordEntity.getAltitude() != null) {
                    altitudeSum = altitudeSum + recordEntity.getAltitude();
                }
            }

            // The altitude sum includes every non-null value, but only positive altitudes are
            // counted, so the average later divides by the positive count.
            if (recordEntity.getAltitude() != null && recordEntity.getAltitude() > 0) {
                altitudeCount++;
            }
            if (powerSum == null) {
                powerSum = recordEntity.getPower();
            } else {
                if (recordEntity.getPower() != null) {
                    powerSum += recordEntity.getPower();
                }
            }

            // Zero power values are added to the sum but not counted, so 0, 200 and 100 average to
            // 300 / 2 = 150 rather than 100. Cadence, heart rate and motor power follow the same
            // rule.
            if (recordEntity.getPower() != null && recordEntity.getPower() > 0) {
                powerCount++;
            }
            if (cadenceSum == null) {
                cadenceSum = recordEntity.getCadence();
            } else {
                if (recordEntity.getCadence() != null) {
                    cadenceSum += recordEntity.getCadence();
                }
            }

            if (recordEntity.getCadence() != null && recordEntity.getCadence() > 0) {
                cadenceCount++;
            }

            /**
             * 叠加平均温度
             */
            if (tempSum == null) {
                tempSum = recordEntity.getTemperature();
            } else {
                if (recordEntity.getTemperature() != null) {
                    tempSum += recordEntity.getTemperature();
                }
            }
            // Unlike the channels above, temperature counts every non-null sample, zero included.
            // Core temperature does the same.
            if (recordEntity.getTemperature() != null) {
                tempCount++;
            }

            /**
             * 平均核心体温
             */
            if (coreTempSum == null) {
                coreTempSum = recordEntity.getCoreTemp();
            } else {
                if (recordEntity.getCoreTemp() != null) {
                    coreTempSum += recordEntity.getCoreTemp();
                }
            }
            if (recordEntity.getCoreTemp() != null) {
                coreTempCount++;
            }


            /**
             * 平均心率
             */
            if (hrmSum == null) {
                hrmSum = recordEntity.getHr();
            } else {
                if (recordEntity.getHr() != null) {
                    hrmSum += recordEntity.getHr();
                }
            }

            if (recordEntity.getHr() != null && recordEntity.getHr() > 0) {
                hrmCount++;
            }
            /**
             * 摩托功率
             */
            if (motoPowerSum == null) {
                motoPowerSum = recordEntity.getMotorPower();
            } else {
                if (recordEntity.getMotorPower() != null) {
                    motoPowerSum += recordEntity.getMotorPower();
                }
            }
            if (recordEntity.getMotorPower() != null && recordEntity.getMotorPower() > 0) {
                motoPowerCount++;
            }

            /**
             * 最大速度，最快配速
             */
            if (maxSpeed == null) {
                // The maximum speed is kept unscaled. The summary divides it by 10, and updateUi
                // passes avgSpeed * 10 beside it, which puts both on one scale.
                maxSpeed = recordEntity.getSpeed();
            } else {
                if (recordEntity.getSpeed() != null && recordEntity.getSpeed() > maxSpeed) {
                    maxSpeed = recordEntity.getSpeed();
                }
            }

            /**
             * 最大踏频
             */
            if (maxCadence == null) {
                maxCadence = recordEntity.getCadence();
            } else {
                if (recordEntity.getCadence() != null && recordEntity.getCadence() > maxCadence) {
                    maxCadence = recordEntity.getCadence();
                }
            }

            /**
             * 最大心率
             */
            if (maxHrm == null) {
                maxHrm = recordEntity.getHr();
            } else {
                if (recordEntity.getHr() != null && recordEntity.getHr() > maxHrm) {
                    maxHrm = recordEntity.getHr();
                }
            }

            /**
             * 最大功率
             */
            if (maxPower == null) {
                maxPower = recordEntity.getPower();
            } else {
                if (recordEntity.getPower() != null && recordEntity.getPower() > maxPower) {
                    maxPower = recordEntity.getPower();
                }
            }

            /**
             * 最高海拔
             */
            if (maxAltitude == null) {
                maxAltitude = recordEntity.getAltitude();
            } else {
                if (recordEntity.getAltitude() != null && recordEntity.getAltitude() > maxAltitude) {
                    maxAltitude = recordEntity.getAltitude();
                }
            }

            /**
             * 最低海拔
             */

            if (minAltitude == null) {
                minAltitude = recordEntity.getAltitude();
            } else {
                if (recordEntity.getAltitude() != null && recordEntity.getAltitude() < minAltitude) {
                    minAltitude = recordEntity.getAltitude();
                }
            }

            /**
             * 最大温度
             */

            if (maxTemp == null) {
                maxTemp = recordEntity.getTemperature();
            } else {
                if (recordEntity.getTemperature() != null && recordEntity.getTemperature() > maxTemp) {
                    maxTemp = recordEntity.getTemperature();
                }
            }

            /**
             * 最小温度
             */

            if (minTemp == null) {
                minTemp = recordEntity.getTemperature();
            } else {
                if (recordEntity.getTemperature() != null && recordEntity.getTemperature() < minTemp) {
                    minTemp = recordEntity.getTemperature();
                }
            }

            /**
             * 最大骑行功率
             */
            if (maxMotoPower == null) {
                maxMotoPower = recordEntity.getMotorPower();
            } else {
                if (recordEntity.getMotorPower() != null && recordEntity.getMotorPower() > maxMotoPower) {
                    maxMotoPower = recordEntity.getMotorPower();
                }
            }

            /**
             * 最大核心体温
             */
            if (maxCoreTemp == null) {
                maxCoreTemp = recordEntity.getCoreTemp();
            } else {
                if (recordEntity.getCoreTemp() != null && recordEntity.getCoreTemp() > maxCoreTemp) {
                    maxCoreTemp = recordEntity.getCoreTemp();
                }
            }

            /**
             * 最低核心体温
             */
            if (minCoreTemp == null) {
                minCoreTemp = recordEntity.getCoreTemp();
            } else {
                if (recordEntity.getCoreTemp() != null && recordEntity.getCoreTemp() < minCoreTemp) {
                    minCoreTemp = recordEntity.getCoreTemp();
                }
            }

        }

        // Rows are appended in the order of these calls. Time and distance always appear; each
        // later row appears only when its guard passes.
        addRecordSummary(getResString(R.string.total_time_details), UnitConversionUtil.timeToHMS(timeTotal), "");
        UnitBean distanceUnit = UnitConversionUtil.distanceSetting(distanceTotal);
        addRecordSummary(getResString(R.string.distance), distanceUnit.getValue(), distanceUnit.getUnit());
        if (timeTotal != 0) {
            //按秒算速度，*3.6将m/s转为km/h
            avgSpeed = (distanceTotal * 3.6f) / timeTotal;
            UnitBean avgSpeedUnit = UnitConversionUtil.speedSetting(avgSpeed);
            addRecordSummary(getResString(R.string.avg_move_speed), avgSpeedUnit.getValue(), avgSpeedUnit.getUnit());
        }

        if (maxSpeed != null) {
            // A stored maximum of 253 is passed on as 25.3.
            UnitBean maxSpeedUnit = UnitConversionUtil.speedSetting(maxSpeed / 10.0f);
            addRecordSummary(getResString(R.string.maximum_speed), maxSpeedUnit.getValue(), maxSpeedUnit.getUnit());
        }

        // Cadence, heart-rate and power rows appear only when the maximum is non-zero. Their
        // averages use integer division, so 85, 90 and 92 give 267 / 3 = 89.
        if (maxCadence != null && maxCadence != 0) {
            if (cadenceSum != null && cadenceCount != 0) {
                avgCadence = cadenceSum / cadenceCount;
                addRecordSummary(getResString(R.string.average_cadence), String.valueOf(avgCadence), "rpm");
            }
            addRecordSummary(getResString(R.string.maximum_cadence), String.valueOf(maxCadence), "rpm");
        }

        if (maxHrm != null && maxHrm != 0) {
            if (hrmSum != null && hrmCount > 0) {
                avgHrm = hrmSum / hrmCount;
                addRecordSummary(getResString(R.string.average_heart_rate), String.valueOf(avgHrm), "bpm");
            }
            addRecordSummary(getResString(R.string.maximum_heart_rate), String.valueOf(maxHrm), "bpm");
        }

        if (maxPower != null && maxPower != 0) {
            if (powerSum != null && powerCount > 0) {
                avgPower = powerSum / powerCount;
                addRecordSummary(getResString(R.string.average_power), String.valueOf(avgPower), "w");
            }
            addRecordSummary(getResString(R.string.maximum_power), String.valueOf(maxPower), "w");
        }
        // The rise and decline rows depend only on having some altitude, so they show even when
        // both are zero.
        if (maxAltitude != null) {
            UnitBean highestAltitudeUnit = UnitConversionUtil.altitudeSetting(maxAltitude);
            addRecordSummary(getResString(R.string.highest_altitude), highestAltitudeUnit.getValue(), highestAltitudeUnit.getUnit());
            if (minAltitude != null) {
                UnitBean lowestAltitudeUnit = UnitConversionUtil.altitudeSetting(minAltitude);
                addRecordSummary(getResString(R.string.lowest_altitude), lowestAltitudeUnit.getValue(), lowestAltitudeUnit.getUnit());
            }
            UnitBean riseUnit = UnitConversionUtil.altitudeSetting(rise);
            addRecordSummary(getResString(R.string.rise), riseUnit.getValue(), riseUnit.getUnit());
            UnitBean declineUnit = UnitConversionUtil.altitudeSetting(declineTotal);
            addRecordSummary(getResString(R.string.decline), declineUnit.getValue(), declineUnit.getUnit());
        }
        if (tempSum != null && tempSum != 0 && tempCount != 0) {
            // Rounded to a whole number before conversion, so 21 and 22 average to 21.5 and are
            // stored as 22.0.
            avgTemp = Math.round(tempSum * 1f / tempCount);
            UnitBean avgTempUnit = UnitConversionUtil.temperatureSetting(avgTemp);
            addRecordSummary(getResString(R.string.average_temperature), avgTempUnit.getValue(), avgTempUnit.getUnit());
        }

        // A minimum or maximum temperature of exactly zero hides its row.
        if (minTemp != null && minTemp != 0) {
            UnitBean minTempUnit = UnitConversionUtil.temperatureSetting(minTemp.intValue());
            addRecordSummary(getResString(R.string.lowest_temperature), minTempUnit.getValue(), minTempUnit.getUnit());
        }
        if (maxTemp != null && maxTemp != 0) {
            UnitBean maxTempUnit = UnitConversionUtil.temperatureSetting(maxTemp.intValue());
            addRecordSummary(getResString(R.string.maximum_temperature), maxTempUnit.getValue(), maxTempUnit.getUnit());
        }

        if (maxMotoPower != null && maxMotoPower != 0) {
            if (motoPowerSum != null && motoPowerCount > 0) {
                avgMotoPower = motoPowerSum / motoPowerCount;
                addRecordSummary(getResString(R.string.ride_avg_power), String.valueOf(avgMotoPower), "w");
            }
            addRecordSummary(getResString(R.string.ride_max_power), String.valueOf(maxMotoPower), "w");
        }
        // Core temperature keeps its fractional average, e.g. (37.2 + 37.5) / 2 gives 37.35.
        if (coreTempSum != null && coreTempSum != 0 && coreTempCount != 0) {
            avgCoreTemp = coreTempSum / coreTempCount;
            UnitBean avgCoreTempUnit = UnitConversionUtil.coreTemperatureSetting(avgCoreTemp);
            addRecordSummary(getResString(R.string.avg_core_temperature), avgCoreTempUnit.getValue(), avgCoreTempUnit.getUnit());
        }
        if (minCoreTemp != null && minCoreTemp != 0) {
            UnitBean minCoreTempUnit = UnitConversionUtil.coreTemperatureSetting(minCoreTemp);
            addRecordSummary(getResString(R.string.lowest_core_temperature), minCoreTempUnit.getValue(), minCoreTempUnit.getUnit());
        }
        if (maxCoreTemp != null && maxCoreTemp != 0) {
            UnitBean maxCoreTempUnit = UnitConversionUtil.coreTemperatureSetting(maxCoreTemp);
            addRecordSummary(getResString(R.string.maximum_core_temperature), maxCoreTempUnit.getValue(), maxCoreTempUnit.getUnit());
        }
        // avgAltitude has no summary row. It is kept for the altitude chart in updateUi.
        if (altitudeSum != null && altitudeSum != 0 && altitudeCount != 0) {
            avgAltitude = altitudeSum / altitudeCount;
        }
    }

    private void dealAltitude() {
        List<double[]> list = new ArrayList<>();
        for (int i = 0; i < cutList.size(); i++) {
            if (cutList.get(i).getAltitude() != null) {
                // [0] = distance, [1] = altitude
                double[] point = new double[4];
                if (i == 0) {
                    point[1] = cutList.get(i).getAltitude();
                    point[0] = 0;
                } else {
                    point[1] = cutList.get(i).getAltitude();
                    point[0] = cutList.get(i).getDistance().longValue();
                }
                list.add(point);
            }
        }
        rise = AppUtils.getSumRise(list);
    }

    private void updateUi() {
        // Hands the refilled row list, the same one dealLapData appended to, to the adapter.
        recordSummaryAdapter.setList(recordSummaryList);
        // The chart type is 0 when the slice was cut by distance and 1 when cut by time, and every
        // chart gets the same value.
        int typeIndex = isCheckDistance ? 0 : 1;
        ccvChartAltitude.setChartType(typeIndex);
        ccvChartCadence.setChartType(typeIndex);
        ccvChartHeartRate.setChartType(typeIndex);
        ccvChartPower.setChartType(typeIndex);
        ccvChartSpeed.setChartType(typeIndex);
        ccvChartTemperature.setChartType(typeIndex);
        ccvChartMotoPower.setChartType(typeIndex);
        ccvChartBalancePower.setChartType(typeIndex);
        ccvCoreTemperature.setChartType(typeIndex);

        ccvChartAltitude.setMotionId(motionId);
        ccvChartCadence.setMotionId(motionId);
        ccvChartHeartRate.setMotionId(motionId);
        ccvChartPower.setMotionId(motionId);
        ccvChartSpeed.setMotionId(motionId);
        ccvChartTemperature.setMotionId(motionId);
        ccvChartMotoPower.setMotionId(motionId);
        ccvChartBalancePower.setMotionId(motionId);
        ccvCoreTemperature.setMotionId(motionId);
        // Each flag chooses between filling a chart with the slice and hiding it. No path here
        // sets a chart visible again, so a chart hidden in one pass stays hidden. When a flag is
        // set, the matching maximum is unboxed and must be non-null.
        if (recordData.speedFlag) {
            // The speed chart receives the raw maximum and the average scaled by 10 to match it.
            ccvChartSpeed.setSpeedDataNew(cutList, maxSpeed.intValue(), 0.0, avgSpeed * 10, 0);
        } else {
            ccvChartSpeed.setVisibility(View.GONE);
        }

        if (recordData.cadenceFlag) {
            ccvChartCadence.setCadenceDataNew(cutList, maxCadence.intValue(), 0.0, avgCadence, 1);
        } else {
            ccvChartCadence.setVisibility(View.GONE);
        }
        if (recordData.altitudeFlag) {
            // Altitude passes its boxed extremes directly, so a null reaches the chart instead of
            // failing on unboxing here.
            ccvChartAltitude.setAltitudeDataNew(cutList, maxAltitude, minAltitude, avgAltitude, 2);
        } else {
            ccvChartAltitude.setVisibility(View.GONE);
        }

        if (recordData.hrmFlag) {
            ccvChartHeartRate.setHrmDataNew(cutList, maxHrm.intValue(), 0.0, avgHrm, 3);
        } else {
            ccvChartHeartRate.setVisibility(View.GONE);
        }

        if (recordData.powerFlag) {
            ccvChartPower.setPowerDataNew(cutList, maxPower.intValue(), 0.0, avgPower, 4);
        } else {
            ccvChartPower.setVisibility(View.GONE);
        }

        if (recordData.motoPowerFlag) {
            ccvChartMotoPower.setMotoDataNew(cutList, maxMotoPower.intValue(), 0.0, avgMotoPower, 6);
        } else {
            ccvChartMotoPower.setVisibility(View.GONE);
        }

        if (recordData.balancePowerFlag) {
            ccvChartBalancePower.setVisibility(View.GONE);
        } else {
            ccvChartBalancePower.setVisibility(View.GONE);
        }

        if (recordData.temperatureFlag) {
            // Temperature is the only integer chart given a real minimum, and both of its extremes
            // are unboxed.
            ccvChartTemperature.setTempDataNew(cutList, maxTemp.intValue(), minTemp.intValue(), avgTemp, 5);
        } else {
            ccvChartTemperature.setVisibility(View.GONE);
        }

        if (recordData.coreTemperatureFlag) {
            ccvCoreTemperature.setCoreTempDataNew(cutList, maxCoreTemp, minCoreTemp, avgCoreTemp, 8);
        } else {
            ccvCoreTemperature.setVisibility(View.GONE);
        }
        // In latLon, latitude is at index 0 and longitude at 1, while Point.fromLngLat takes
        // longitude first. Samples with no list or a blank entry are skipped, and a non-numeric
        // entry makes parseDouble throw NumberFormatException.
        List<Point> pointList = new ArrayList<>();
        for (LocalRecordEntity e : cutList) {
            List<String> latLon = e.getLatLon();
            if (latLon == null)
                continue;
            if (TextUtils.isEmpty(latLon.get(0)) || TextUtils.isEmpty(latLon.get(1)))
                continue;
            double lat = Double.parseDouble(latLon.get(0));
            double lng = Double.parseDouble(latLon.get(1));
            pointList.add(Point.fromLngLat(lng, lat));
        }
        // Called even with an empty point list, so the style is reloaded and any earlier
        // annotations are cleared.
        loadMap(pointList);

    }

    private void loadMap(List<Point> pointList) {
        // The annotation plugin is looked up by its id. If it is absent, no managers are created,
        // and createPoint and createPolyline then add nothing.
        AnnotationPlugin annotationApi = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationApi != null) {
            // The managers are created once and reused. On later passes deleteAll removes the
            // previous route and markers before new ones are drawn.
            if (pointAnnotationManager == null) {
                pointAnnotationManager = (PointAnnotationManager) annotationApi.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig(
                        "",
                        "point_layer",
                        "point_source"));
                // The line layer is placed below point_layer, so the start and end markers draw
                // above the route.
                polylineAnnotationManager = (PolylineAnnotationManager) annotationApi.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig(
                        "point_layer",
                        "line_layer",
                        "line_source"));
            } else {
                pointAnnotationManager.deleteAll();
                polylineAnnotationManager.deleteAll();
            }
        }
        MapBoxUtils.setupMap(mapView);
        // The outdoors style is loaded again on every pass, and annotations are added only in its
        // loaded callback.
        StyleExtensionImpl.Builder builder = new StyleExtensionImpl.Builder("mapbox://styles/mapbox/outdoors-v11");
        mapView.getMapboxMap().loadStyle(
                builder.build(),
                style -> {
                    StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                    // A route needs at least two points. With one point or none, the map shows the
                    // style alone, with no route, markers or camera fit.
                    if (pointList.size() > 1) {
                        createPolyline(pointList);
                        // Marker images are scaled to 23 by 30 dp. The start marker goes on the
                        // first point and the end marker on the last.
                        Bitmap startBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1), dipToPx(23), dipToPx(30), true);
                        createPoint(pointList.get(0), startBitmap);

                        Bitmap endBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_end_1), dipToPx(23), dipToPx(30), true);
                        createPoint(pointList.get(pointList.size() - 1), endBitmap);

                        // This padding keeps the route off the edges while the camera fits the
                        // whole line. EdgeInsets takes top, left, bottom, right in that order, and
                        // bearing and pitch are both zero.
                        int top = dipToPx(40);
                        int bottom = dipToPx(10);
                        int left = dipToPx(20);
                        int right = dipToPx(20);
                        CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(LineString.fromLngLats(pointList),
                                new EdgeInsets(top, left, bottom, right), 0.0, 0.0);
                        mapView.getMapboxMap().setCamera(cameraOptions);

                    }
                },
                new OnMapLoadErrorListener() {
                    @Override
                    public void onMapLoadError(MapLoadingErrorEventData mapLoadingErrorEventData) {
                        // A load failure is only logged and reported with its message and type.
                        // The statistics and charts already shown stay in place.
                        logMsg("onMapLoadError");
                        CrashReport.postCatchedException(new Throwable(mapLoadingErrorEventData.getMessage() + "_" + mapLoadingErrorEventData.getType().getValue()));
                    }
                });
    }

    /**
     * Adds one marker whose bottom edge sits on the coordinate. SOURCE z-order draws symbols in
     * creation order, so the end marker lies over the start marker where they overlap.
     */
    private void createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap)
                    .withIconAnchor(IconAnchor.BOTTOM);
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            pointAnnotationManager.create(pointAnnotationOptions);
        }
    }

    /**
     * Draws the route as one line of width 4.0 with rounded joins in the app's main colour.
     * Returns null when no polyline manager exists.
     */
    private PolylineAnnotation createPolyline(List<Point> pointList) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(pointList)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(4.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }


    /**
     * Appends to recordSummaryList on whichever thread calls it. The screen shows the rows only
     * after updateUi passes the list to the adapter.
     */
    private void addRecordSummary(String title, String value, String unit) {
        RecordSummary recordSummary = new RecordSummary();
        recordSummary.setTitle(title);
        recordSummary.setValue(value);
        recordSummary.setUnit(unit);
        recordSummaryList.add(recordSummary);
    }


    /**
     * Binds every view the listeners and updates use. onCreate runs this before any listener is
     * attached.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        dsDistance = findViewById(R.id.ds_distance);
        tvMin = findViewById(R.id.tv_min);
        tvMax = findViewById(R.id.tv_max);
        tvConfirm = findViewById(R.id.tv_confirm);
        rvContent = findViewById(R.id.rv_content);
        ccvChartSpeed = findViewById(R.id.ccv_chart_speed);
        ccvChartCadence = findViewById(R.id.ccv_chart_cadence);
        ccvChartAltitude = findViewById(R.id.ccv_chart_altitude);
        ccvChartHeartRate = findViewById(R.id.ccv_chart_heart_rate);
        ccvCoreTemperature = findViewById(R.id.ccv_core_temperature);
        ccvChartPower = findViewById(R.id.ccv_chart_power);
        ccvChartMotoPower = findViewById(R.id.ccv_chart_moto_power);
        ccvChartBalancePower = findViewById(R.id.ccv_chart_balance_power);
        ccvChartTemperature = findViewById(R.id.ccv_chart_temperature);
        mapView = findViewById(R.id.mapView);
        cbDistance = findViewById(R.id.cb_distance);
        dsTime = findViewById(R.id.ds_time);
        tvMinTime = findViewById(R.id.tv_min_time);
        tvMaxTime = findViewById(R.id.tv_max_time);
        cbTime = findViewById(R.id.cb_time);
    }
}
