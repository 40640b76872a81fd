/*
 * Shows a table of per-lap statistics for one recorded ride. The motion id from the launching
 * intent selects a RecordData, whose cycling details carry the laps as a JSON string. loadLap
 * decodes that string and decides which metric columns have data in at least one lap. It then
 * writes one header per shown column into lapTitleList and one value-plus-unit cell per lap and
 * column into lapSingleDataList. Finally it binds the headers to a horizontal list, the cells to a
 * grid with one row per lap, and the lap count to a vertical side list, which the scroll listeners
 * from onCreate keep in step with the grid.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.adapter.LapAdapter;
import com.belrerio.mema.adapter.LapDetailsAdapter;
import com.belrerio.mema.adapter.LapTitleAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LapSingleData;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.network.bean.LapBean;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class LapDetailsActivity extends BaseActivity {

    private View viewBack;
    /**
     * Vertical side list that only gets the lap count; it scrolls in step with rv through the
     * listeners set up in onCreate.
     */
    private RecyclerView rvLeft;
    /**
     * Value grid; loadLap sets its span count from the number of headers, so each lap fills
     * exactly one row.
     */
    private RecyclerView rv;
    /**
     * Horizontal list holding the column headers, kept apart from the value grid.
     */
    private RecyclerView rvContent;
    /**
     * Header cells, one per shown column in display order. Its size becomes the grid span count,
     * so it must hold exactly as many entries as each lap adds to lapSingleDataList.
     */
    private final List<LapSingleData> lapTitleList = new ArrayList<>();
    /**
     * Value cells for all laps, written flat and row by row: lap 1's cells in column order, then
     * lap 2's, and so on. The grid wraps them into rows.
     */
    private final List<LapSingleData> lapSingleDataList = new ArrayList<>();
    private LinearLayout viewRoot;
    private TextView tvLap;
    /**
     * Record picked by the motion id; loadLap reads its mMotionDetailsResponse and builds nothing
     * when that is null.
     */
    private RecordData recordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lap_details);
        // A missing extra falls back to id 0, which is still passed on to getRecordData.
        long motionId = getIntent().getLongExtra("motionId", 0);
        recordData = recordViewModel.getRecordData(motionId);
        // initView must run before loadLap and the listener setup, because both use the views it
        // looks up.
        initView();
        loadLap();
        viewBack.setOnClickListener(v -> finish());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls that the user or a fling drives are forwarded. A scrollBy on the
                // partner does not change the partner's scroll state, so the partner's own
                // listener sees it as idle and does not send the offset back.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rvLeft.scrollBy(dx, dy);
                }
            }
        });
        // Mirror of the listener above: it forwards side-list scrolls to the grid so both lists
        // stay level.
        rvLeft.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rv.scrollBy(dx, dy);
                }
            }
        });
        setApplyStatusBars(viewRoot);
        setApplyNavigationBars();
    }

    /**
     * Builds both data lists and wires all three RecyclerViews. It appends to the lists without
     * clearing them, so it relies on being called once per activity instance, as onCreate does.
     * Any of the three early returns leaves every list empty and sets no adapters.
     */
    private void loadLap() {
        if (recordData.mMotionDetailsResponse == null)
            return;
        MotionCyclingResponseVoBean m = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        if (m == null)
            return;
        // Decodes the lap JSON string into LapBean objects through a Gson TypeToken for
        // List<LapBean>. A null result ends the load. An empty array continues and yields the two
        // fixed headers and no rows.
        List<LapBean> lapBeanList = GsonUtils.json2Bean(m.getLap(), new TypeToken<List<LapBean>>() {
        }.getType());
        if (lapBeanList == null)
            return;
        // A column stays hidden unless at least one lap has a value for it
        boolean distanceSpite = true;
        boolean totalAvgSpeedSpite = true;
        boolean avgSpeedSpite = true;
        boolean maxSpeedSpite = true;
        boolean avgCadenceSpite = true;
        boolean maxCadenceSpite = true;
        boolean avgHrmSpite = true;
        boolean maxHrmSpite = true;
        boolean maxAltitudeSpite = true;
        boolean minAltitudeSpite = true;
        boolean maxPosGradeSpite = true;
        boolean avgPosGradeSpite = true;
        boolean maxNegGradeSpite = true;
        boolean avgNegGradeSpite = true;
        boolean maxPosVerticalSpeedSpite = true;
        boolean maxNegVerticalSpeedSpite = true;
        boolean descentSpite = true;
        boolean ascentSpite = true;
        boolean maxPowerSpite = true;
        boolean avgPowerSpite = true;
        boolean maxMotorPowerSpite = true;
        boolean avgMotorPowerSpite = true;
        boolean avgTemperatureSpite = true;
        boolean maxTemperatureSpite = true;
        boolean totalCaloriesSpite = true;
        boolean totalDistanceSpite = true;
        // One pass over all laps clears each flag as soon as any lap has usable data for that
        // metric. No flag is ever set back to true, so the order of the laps does not affect which
        // columns appear.
        for (LapBean b : lapBeanList) {
            if (b.getDistance() != null) {
                distanceSpite = false;
            }
            if (b.getTotalAvgSpeed() != null) {
                totalAvgSpeedSpite = false;
            }
            if (b.getAvgSpeed() != null) {
                avgSpeedSpite = false;
            }
            if (b.getMaxSpeed() != null) {
                maxSpeedSpite = false;
            }
            // Cadence, heart rate, both power pairs and calories treat 0 the same as null, so a
            // column where every lap reports 0 stays hidden. The other metrics count 0 as a real
            // value.
            if (b.getAvgCadence() != null && b.getAvgCadence() != 0) {
                avgCadenceSpite = false;
            }
            if (b.getMaxCadence() != null && b.getMaxCadence() != 0) {
                maxCadenceSpite = false;
            }
            if (b.getAvgHrm() != null && b.getAvgHrm() != 0) {
                avgHrmSpite = false;
            }
            if (b.getMaxHrm() != null && b.getMaxHrm() != 0) {
                maxHrmSpite = false;
            }
            if (b.getMaxAltitude() != null) {
                maxAltitudeSpite = false;
            }
            if (b.getMinAltitude() != null) {
                minAltitudeSpite = false;
            }
            if (b.getMaxPosGrade() != null) {
                maxPosGradeSpite = false;
            }
            if (b.getAvgPosGrade() != null) {
                avgPosGradeSpite = false;
            }
            if (b.getMaxNegGrade() != null) {
                maxNegGradeSpite = false;
            }
            if (b.getAvgNegGrade() != null) {
                avgNegGradeSpite = false;
            }
            if (b.getMaxPosVerticalSpeed() != null) {
                maxPosVerticalSpeedSpite = false;
            }
            if (b.getMaxNegVerticalSpeed() != null) {
                maxNegVerticalSpeedSpite = false;
            }
            if (b.getMaxPower() != null && b.getMaxPower() != 0) {
                maxPowerSpite = false;
            }
            if (b.getAvgPower() != null && b.getAvgPower() != 0) {
                avgPowerSpite = false;
            }
            if (b.getMaxMotorPower() != null && b.getMaxMotorPower() != 0) {
                maxMotorPowerSpite = false;
            }
            if (b.getAvgMotorPower() != null && b.getAvgMotorPower() != 0) {
                avgMotorPowerSpite = false;
            }
            if (b.getAvgTemperature() != null) {
                avgTemperatureSpite = false;
            }
            if (b.getMaxTemperature() != null) {
                maxTemperatureSpite = false;
            }
            if (b.getTotalCalories() != null && b.getTotalCalories() != 0) {
                totalCaloriesSpite = false;
            }
            if (b.getAscent() != null) {
                ascentSpite = false;
            }

            if (b.getDescent() != null) {
                descentSpite = false;
            }
            if (b.getTotalDistance() != null) {
                totalDistanceSpite = false;
            }
        }
        // Header texts in display order. Time and total time are always added, so the grid span
        // count computed later is at least 2 even when every optional column is hidden.
        List<String> list = new ArrayList<>();

        //运动时间
        list.add(getResString(R.string.time_sport));
        //总用时
        list.add(getResString(R.string.total_time_details));
        // Each optional header appears only when its flag was cleared above. The flags are tested
        // in the same order as in the per-lap loop below; changing one order without the other
        // would put values under the wrong headers.
        if (!distanceSpite) {
            //距离
            list.add(getResString(R.string.distance));
        }
        if (!totalAvgSpeedSpite) {
            //平均速度
            list.add(getResString(R.string.average_speed));
        }
        if (!avgSpeedSpite) {
            //平均移动速度
            list.add(getResString(R.string.avg_move_speed));
        }
        if (!maxSpeedSpite) {
            //最高速度
            list.add(getResString(R.string.maximum_speed));
        }
        if (!avgCadenceSpite) {
            //平均踏频
            list.add(getResString(R.string.average_cadence));
        }
        if (!maxCadenceSpite) {
            //最大踏频
            list.add(getResString(R.string.maximum_cadence));
        }
        if (!avgHrmSpite) {
            //平均心率
            list.add(getResString(R.string.average_heart_rate));
        }
        if (!maxHrmSpite) {
            //最大心率
            list.add(getResString(R.string.maximum_heart_rate));
        }
        if (!maxAltitudeSpite) {
            //最高海拔
            list.add(getResString(R.string.highest_altitude));
        }
        if (!minAltitudeSpite) {
            //最低海拔
            list.add(getResString(R.string.lowest_altitude));
        }
        if (!maxPosGradeSpite) {
            //最大上坡度
            list.add(getResString(R.string.max_uphill_slope));
        }

        if (!avgPosGradeSpite) {
            //平均上坡度
            list.add(getResString(R.string.avg_uphill_slope));
        }
        if (!maxNegGradeSpite) {
            //最大下坡度
            list.add(getResString(R.string.max_downhill_slope));
        }
        if (!avgNegGradeSpite) {
            //平均下坡度
            list.add(getResString(R.string.avg_downhill_slope));
        }
        if (!maxPosVerticalSpeedSpite) {
            //最大爬升速度
            list.add(getResString(R.string.max_up_speed));
        }
        if (!maxNegVerticalSpeedSpite) {
            //最大下落速度
            list.add(getResString(R.string.max_down_speed));
        }
        if (!ascentSpite) {
            //上升
            list.add(getResString(R.string.rise));
        }
        if (!descentSpite) {
            //下降
            list.add(getResString(R.string.decline));
        }

        if (!maxPowerSpite) {
            //骑行最大功率
            list.add(getResString(R.string.ride_max_power));
        }
        if (!avgPowerSpite) {
            //骑行平均功率
            list.add(getResString(R.string.ride_avg_power));
        }


        if (!maxMotorPowerSpite) {
            //助力最大功率
            list.add(getResString(R.string.assist_max_power));
        }
        if (!avgMotorPowerSpite) {
            //助力平均功率
            list.add(getResString(R.string.assist_avg_power));
        }
        if (!avgTemperatureSpite) {
            //平均温度
            list.add(getResString(R.string.average_temperature));
        }
        if (!maxTemperatureSpite) {
            //最高温度
            list.add(getResString(R.string.maximum_temperature));
        }
        if (!totalCaloriesSpite) {
            //卡路里
            list.add(getResString(R.string.calories));
        }
        if (!totalDistanceSpite) {
            //总距离
            list.add(getResString(R.string.total_distance));
        }

        // Each header becomes a title-only LapSingleData in lapTitleList.
        for (String s : list) {
            addData(s);
        }

        LapTitleAdapter lapTitleAdapter = new LapTitleAdapter(R.layout.item_lap_splite, lapTitleList);
        rvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvContent.setAdapter(lapTitleAdapter);

        // Adds exactly one cell per shown column for each lap, in header order. A lap lacking a
        // value still gets a "--" cell with that column's unit, so later cells stay under their
        // headers.
        for (LapBean b : lapBeanList) {
            //运动时间
            addData(UnitConversionUtil.timeToHMS(b.getActivityTime() == null ? 0 : b.getActivityTime()), "");
            //总用时
            addData(UnitConversionUtil.timeToHMS(b.getTotalTime() == null ? 0 : b.getTotalTime()), "");
            if (!distanceSpite) {
                //距离
                if (b.getDistance() == null) {
                    // With no value to convert, the placeholder takes its unit label straight from
                    // UnitConversionUtil.getUnit().
                    addData("--", UnitConversionUtil.getUnit());
                } else {
                    UnitBean distance = UnitConversionUtil.distanceSetting(b.getDistance());
                    addData(distance.getValue(), distance.getUnit());
                }

            }
            if (!totalAvgSpeedSpite) {
                //平均速度
                if (b.getTotalAvgSpeed() == null) {
                    addData("--", UnitConversionUtil.getSpeedUnit());
                } else {
                    // Stored speeds are divided by 10 before conversion; for example, a raw 253
                    // reaches speedSetting as 25.3. Average moving speed and maximum speed below
                    // use the same scaling.
                    UnitBean totalAvgSpeed = UnitConversionUtil.speedSetting(b.getTotalAvgSpeed() / (double) 10);
                    addData(totalAvgSpeed.getValue(), totalAvgSpeed.getUnit());
                }

            }
            if (!avgSpeedSpite) {
                //平均移动速度
                if (b.getAvgSpeed() == null) {
                    addData("--", UnitConversionUtil.getSpeedUnit());
                } else {
                    UnitBean avgSpeed = UnitConversionUtil.speedSetting(b.getAvgSpeed() / (double) 10);
                    addData(avgSpeed.getValue(), avgSpeed.getUnit());
                }

            }
            if (!maxSpeedSpite) {
                //最高速度
                if (b.getMaxSpeed() == null) {
                    addData("--", UnitConversionUtil.getSpeedUnit());
                } else {
                    UnitBean speedUnitBean = UnitConversionUtil.speedSetting(b.getMaxSpeed() / (double) 10);
                    addData(speedUnitBean.getValue(), speedUnitBean.getUnit());
                }

            }
            if (!avgCadenceSpite) {
                //平均踏频
                if (b.getAvgCadence() == null || b.getAvgCadence() == 0) {
                    addData("--", getResString(R.string.cadence_unit));
                } else {
                    addData(String.valueOf(b.getAvgCadence()), getResString(R.string.cadence_unit));
                }

            }
            if (!maxCadenceSpite) {
                //最大踏频
                if (b.getMaxCadence() == null || b.getMaxCadence() == 0) {
                    addData("--", getResString(R.string.cadence_unit));
                } else {
                    addData(String.valueOf(b.getMaxCadence()), getResString(R.string.cadence_unit));
                }

            }
            if (!avgHrmSpite) {
                //平均心率
                if (b.getAvgHrm() == null || b.getAvgHrm() == 0) {
                    addData("--", getResString(R.string.heart_unit));
                } else {
                    addData(String.valueOf(b.getAvgHrm()), getResString(R.string.heart_unit));
                }

            }
            if (!maxHrmSpite) {
                //最大心率
                if (b.getMaxHrm() == null || b.getMaxHrm() == 0) {
                    addData("--", getResString(R.string.heart_unit));
                } else {
                    addData(String.valueOf(b.getMaxHrm()), getResString(R.string.heart_unit));
                }
            }
            if (!maxAltitudeSpite) {
                //最高海拔
                if (b.getMaxAltitude() == null)
                    addData("--", UnitConversionUtil.getAltitudeUnit());
                else {
                    // Altitudes are clamped to the range -400 to 8848 before conversion: a stored
                    // 9000 is passed as 8848 and -450 as -400. The minimum altitude column below
                    // uses the same bounds.
                    if (b.getMaxAltitude() <= -400d) {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(-400d);
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    } else if (b.getMaxAltitude() >= 8848d) {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(8848d);
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    } else {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(b.getMaxAltitude());
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    }
                }
            }
            if (!minAltitudeSpite) {
                //最低海拔
                if (b.getMinAltitude() == null) {
                    addData("--", UnitConversionUtil.getAltitudeUnit());
                } else {
                    if (b.getMinAltitude() <= -400d) {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(-400d);
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    } else if (b.getMinAltitude() >= 8848d) {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(8848d);
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    } else {
                        UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(b.getMinAltitude());
                        addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                    }
                }

            }
            if (!maxPosGradeSpite) {
                //最大上升坡度
                if (b.getMaxPosGrade() == null) {
                    addData("--", "%");
                } else {
                    // The result of slopeSetting is turned into text with String.valueOf and
                    // always labelled "%"; no unit setting is involved for the four grade columns.
                    addData(String.valueOf(UnitConversionUtil.slopeSetting(b.getMaxPosGrade())), "%");
                }

            }
            if (!avgPosGradeSpite) {
                //平均上升坡度
                if (b.getAvgPosGrade() == null) {
                    addData("--", "%");
                } else {
                    addData(String.valueOf(UnitConversionUtil.slopeSetting(b.getAvgPosGrade())), "%");
                }
            }

            if (!maxNegGradeSpite) {
                //最大下降坡度
                if (b.getMaxNegGrade() == null) {
                    addData("--", "%");
                } else {
                    addData(String.valueOf(UnitConversionUtil.slopeSetting(b.getMaxNegGrade())), "%");
                }

            }
            if (!avgNegGradeSpite) {
                //平均下降坡度
                if (b.getAvgNegGrade() == null) {
                    addData("--", "%");
                } else {
                    addData(String.valueOf(UnitConversionUtil.slopeSetting(b.getAvgNegGrade())), "%");
                }

            }
            if (!maxPosVerticalSpeedSpite) {

                //最大上升速度
                if (b.getMaxPosVerticalSpeed() == null) {
                    // Vertical speeds use altitudeSetting for the number and append "/h" to the
                    // altitude unit. Only the value from the returned UnitBean is shown.
                    addData("--", UnitConversionUtil.getAltitudeUnit() + "/h");
                } else {
                    addData(UnitConversionUtil.altitudeSetting(b.getMaxPosVerticalSpeed()).getValue(), UnitConversionUtil.getAltitudeUnit() + "/h");
                }

            }
            if (!maxNegVerticalSpeedSpite) {
                //最大下降速度
                if (b.getMaxNegVerticalSpeed() == null) {
                    addData("--", UnitConversionUtil.getAltitudeUnit() + "/h");
                } else {
                    addData(UnitConversionUtil.altitudeSetting(b.getMaxNegVerticalSpeed()).getValue(), UnitConversionUtil.getAltitudeUnit() + "/h");
                }

            }
            if (!ascentSpite) {

                //上升
                if (b.getAscent() != null) {
                    UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(b.getAscent());
                    addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                } else {
                    addData("--", UnitConversionUtil.getAltitudeUnit());
                }

            }
            if (!descentSpite) {

                //下降
                if (b.getDescent() != null) {
                    UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(b.getDescent());
                    addData(altitudeUnitBean.getValue(), altitudeUnitBean.getUnit());
                } else {
                    addData("--", UnitConversionUtil.getAltitudeUnit());
                }
            }
            if (!maxPowerSpite) {
                //骑行最大功率
                if (b.getMaxPower() == null || b.getMaxPower() == 0) {
                    addData("--", getResString(R.string.unit_w));
                } else {
                    addData(String.valueOf(b.getMaxPower()), getResString(R.string.unit_w));
                }

            }
            if (!avgPowerSpite) {
                //骑行平均功率
                if (b.getAvgPower() == null || b.getAvgPower() == 0) {
                    addData("--", getResString(R.string.unit_w));
                } else {
                    addData(String.valueOf(b.getAvgPower()), getResString(R.string.unit_w));
                }

            }
            if (!maxMotorPowerSpite) {
                //助力最大功率
                if (b.getMaxMotorPower() == null || b.getMaxMotorPower() == 0) {
                    addData("--", getResString(R.string.unit_w));
                } else {
                    addData(String.valueOf(b.getMaxMotorPower()), getResString(R.string.unit_w));
                }

            }
            if (!avgMotorPowerSpite) {
                //助力平均功率
                if (b.getAvgMotorPower() == null || b.getAvgMotorPower() == 0) {
                    addData("--", getResString(R.string.unit_w));
                } else {
                    addData(String.valueOf(b.getAvgMotorPower()), getResString(R.string.unit_w));
                }

            }
            if (!avgTemperatureSpite) {
                //平均温度
                if (b.getAvgTemperature() == null) {
                    addData("--", UnitConversionUtil.getTempUnit());
                } else {
                    // Temperatures pass through temperatureData and are labelled with
                    // getTempUnit(); a null reading shows "--" with the same unit.
                    addData(String.valueOf(UnitConversionUtil.temperatureData(b.getAvgTemperature())), UnitConversionUtil.getTempUnit());
                }

            }
            if (!maxTemperatureSpite) {
                //最高温度
                if (b.getMaxTemperature() == null) {
                    addData("--", UnitConversionUtil.getTempUnit());
                } else {
                    addData(String.valueOf(UnitConversionUtil.temperatureData(b.getMaxTemperature())), UnitConversionUtil.getTempUnit());
                }
            }
            if (!totalCaloriesSpite) {
                //卡路里
                if (b.getTotalCalories() == null || b.getTotalCalories() == 0) {
                    // Calories treat 0 as missing, matching the flag test that decides whether
                    // this column exists.
                    addData("--", getResString(R.string.unit_cal));
                } else {
                    addData(String.valueOf(b.getTotalCalories()), getResString(R.string.unit_cal));
                }

            }
            if (!totalDistanceSpite) {
                //总距离
                if (b.getTotalDistance() == null) {
                    addData("--", UnitConversionUtil.getUnit());
                } else {
                    // Only the value of the converted UnitBean is used; the label comes from
                    // getUnit(), as in the empty case above.
                    addData(UnitConversionUtil.distanceSetting(b.getTotalDistance()).getValue(), UnitConversionUtil.getUnit());
                }
            }

        }
        LapDetailsAdapter lapDetailsAdapter = new LapDetailsAdapter(lapSingleDataList);
        // Setting the span to the header count wraps the flat cell list into one row per lap. For
        // example, 3 laps with 5 shown columns give 15 cells laid out as 3 rows of 5.
        rv.setLayoutManager(new GridLayoutManager(this, lapTitleList.size()));
        rv.setAdapter(lapDetailsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The side list receives only the lap count, giving one entry per grid row.
        LapAdapter lapAdapter = new LapAdapter(lapBeanList.size());
        rvLeft.setLayoutManager(layoutManager);
        rvLeft.setAdapter(lapAdapter);
    }

    /**
     * Overload for headers: sets only the title and appends to lapTitleList.
     */
    private void addData(String title) {
        LapSingleData lapSingleData = new LapSingleData();
        lapSingleData.setTitle(title);
        lapTitleList.add(lapSingleData);
    }

    /**
     * Overload for values: sets content and unit and appends to lapSingleDataList. The grid layout
     * depends on loadLap calling it in header order for every lap.
     */
    private void addData(String content, String unit) {
        LapSingleData lapSingleData = new LapSingleData();
        lapSingleData.setContent(content);
        lapSingleData.setUnit(unit);
        lapSingleDataList.add(lapSingleData);
    }

    /**
     * Looks up the views inflated from activity_lap_details, so it must run after setContentView;
     * before that, findViewById would return null.
     */
    private void initView() {
        viewBack = findViewById(R.id.view_back);
        rvLeft = findViewById(R.id.rv_left);
        rv = findViewById(R.id.rv);
        rvContent = findViewById(R.id.rv_content);
        viewRoot = findViewById(R.id.view_root);
        tvLap = findViewById(R.id.tv_lap);
    }
}
