/*
 * Builds the chart screen for one recorded ride and switches its charts between a time axis and a
 * distance axis. onCreateView inflates the layout and binds every view through initView. When the
 * fragment first becomes visible it loads the record for motionId, picks the axis, gives each
 * chart view the axis and motion id, and calls updateUi, which fills each chart from the record or
 * hides it. Toggling the radio group saves the axis as the user's preference and runs updateUi
 * again. A one-time guide overlay points at the speed chart and is removed in onDestroyView.
 */
package com.belrerio.mema.ui.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CustomChartView;
import com.belrerio.mema.customview.HeartRateChartView;
import com.belrerio.mema.customview.PowerChartView;
import com.belrerio.mema.customview.SlopeView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.Collections;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class ChartListFragment extends BaseFragment {
    private CustomChartView ccvChartSpeed;
    private CustomChartView ccvChartCadence;
    private CustomChartView ccvChartAltitude;
    private CustomChartView ccvChartHeartRate;
    private CustomChartView ccvChartPower;
    private CustomChartView ccvChartTemperature;
    private CustomChartView ccvChartMotoPower;
    private CustomChartView ccvChartBalancePower;
    private SlopeView svSlope;
    private HeartRateChartView hrZone;
    private PowerChartView powerZone;
    private CustomChartView ccvCoreTemperature;
    private RadioGroup rgChart;
    private RadioButton rbChartTime;
    private RadioButton rbChartDistance;

    /**
     * Null until showGuideView runs; the click callback and onDestroyView both remove it.
     */
    private HighLight mHightLight;
    private RecordData recordData;
    private boolean isMerge;
    /**
     * Key used to fetch the record from the view model and handed to each chart view; it must be
     * set before the fragment first becomes visible.
     */
    private long motionId;
    /**
     * Axis mode shared by the toggle listener and every chart view: 1 selects the time axis, 0 the
     * distance axis.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, leaving the container to the fragment framework.
        View view  = inflater.inflate(R.layout.fm_chart_list, container, false);
        // Binds the view fields here so they are set before onFragmentFirstVisible and updateUi
        // use them.
        initView(view);
        return view;
    }

    /**
     * Read only in onFragmentFirstVisible, so a value set after the first visible call does not
     * reach the charts.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public void setMerge(boolean merge) {
        isMerge = merge;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The lines after this use recordData and its motion details response directly, so the
        // lookup must return both.
        recordData = recordViewModel.getRecordData(motionId);
        type = UserInfoHelper.getInstance().getChartType();
        // 根据距离判定
        if (recordData.distanceList == null || recordData.distanceList.size() <= 2 || !(recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getDistance() > 0)) {
            type = 1;
            rgChart.setVisibility(View.GONE);
        }
        // The button is checked before the listener is attached on the next statement, so this
        // initial check does not save the preference or redraw.
        if (type == 1) {
            rbChartTime.setChecked(true);
        } else {
            rbChartDistance.setChecked(true);
        }
        // Any checked id other than the time button counts as distance mode (0).
        rgChart.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_chart_time) {
                type = 1;
            } else {
                type = 0;
            }
            // Only user toggles are saved, so the next record opens with the axis the user last
            // picked.
            UserInfoHelper.getInstance().setChartType(type);
            ccvChartAltitude.setChartType(type);
            ccvChartCadence.setChartType(type);
            ccvChartHeartRate.setChartType(type);
            ccvChartPower.setChartType(type);
            ccvChartSpeed.setChartType(type);
            ccvChartTemperature.setChartType(type);
            ccvChartMotoPower.setChartType(type);
            ccvChartBalancePower.setChartType(type);
            ccvCoreTemperature.setChartType(type);
            updateUi();
        });
        // Pushes the starting axis to the nine axis-aware charts; the slope and zone views take no
        // axis.
        ccvChartAltitude.setChartType(type);
        ccvChartCadence.setChartType(type);
        ccvChartHeartRate.setChartType(type);
        ccvChartPower.setChartType(type);
        ccvChartSpeed.setChartType(type);
        ccvChartTemperature.setChartType(type);
        ccvChartMotoPower.setChartType(type);
        ccvChartBalancePower.setChartType(type);
        ccvCoreTemperature.setChartType(type);

        ccvChartAltitude.setMotionId(motionId);
        ccvChartCadence.setMotionId(motionId);
        ccvChartHeartRate.setMotionId(motionId);
        ccvChartPower.setMotionId(motionId);
        ccvChartSpeed.setMotionId(motionId);
        ccvChartTemperature.setMotionId(motionId);
        ccvChartMotoPower.setMotionId(motionId);
        ccvChartBalancePower.setMotionId(motionId);
        ccvCoreTemperature.setMotionId(motionId);

        // First draw, after every chart has its axis and motion id.
        updateUi();
        // Guide key 9 stays pending for this user until showGuideView has actually displayed the
        // overlay.
        if(DbUtils.needGuide(Constant.comm_user_id, 9)){
            showGuideView();
        }
    }

    private void updateUi() {
        // Runs before the flags below are read, so each flag decides whether its chart is filled
        // or hidden.
        recordData.checkChart();
        MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        // Each block either feeds a chart its series with the ride's max, min and average, or
        // hides it. Nothing here sets a view visible again, so a chart hidden once stays hidden
        // when a toggle reruns this method.
        if (recordData.speedFlag) {
            // Speed, cadence, heart rate, power and motor power pass a fixed minimum of 0 instead
            // of a value from the response.
            ccvChartSpeed.setSpeedData(recordData.speedVosList, motionCyclingResponseVo.getMaxSpeed(),0.0, motionCyclingResponseVo.getAvgSpeed(),0);
        } else {
            ccvChartSpeed.setVisibility(View.GONE);
        }
        if (recordData.cadenceFlag) {
            ccvChartCadence.setCadenceData(recordData.cadenceVosList, motionCyclingResponseVo.getMaxCadence(),0, motionCyclingResponseVo.getAvgCadence(), 1);
        } else {
            ccvChartCadence.setVisibility(View.GONE);

        }
        if (recordData.altitudeFlag) {
            ccvChartAltitude.setAltitudeData(recordData.altitudeVosList, motionCyclingResponseVo.getMaxAltitude(),motionCyclingResponseVo.getMinAltitude(), motionCyclingResponseVo.getAvgAltitude(), 2);
        } else {
            ccvChartAltitude.setVisibility(View.GONE);
        }
        if (recordData.hrmFlag) {
            ccvChartHeartRate.setHrmData(recordData.hrmVosList, motionCyclingResponseVo.getMaxHrm(),0, motionCyclingResponseVo.getAvgHrm(), 3);
        } else {
            ccvChartHeartRate.setVisibility(View.GONE);
        }
        if (recordData.powerFlag) {
            ccvChartPower.setPowerData(recordData.powerVosList, motionCyclingResponseVo.getMaxPower(),0, motionCyclingResponseVo.getAvgPower(), 4);
        } else {
            ccvChartPower.setVisibility(View.GONE);
        }
        if (recordData.motoPowerFlag) {
            ccvChartMotoPower.setMotoData(recordData.motorPowerList, motionCyclingResponseVo.getMaxMotorPower(),0 , motionCyclingResponseVo.getAvgMotorPower(), 6);
        } else {
            ccvChartMotoPower.setVisibility(View.GONE);
        }
        if (recordData.balancePowerFlag) {
            ccvChartBalancePower.setBalanceData(recordData.balancePowerList, motionCyclingResponseVo.getLrBalance(), 7);
        } else {
            ccvChartBalancePower.setVisibility(View.GONE);
        }
        if (recordData.temperatureFlag) {
            // With no minimum in the response, recordData.minTemp is used instead, and its value
            // -999 hides the chart.
            if(motionCyclingResponseVo.getMinTemperature() == null) {
                if (recordData.minTemp == -999L) {
                    ccvChartTemperature.setVisibility(View.GONE);
                } else {
                    ccvChartTemperature.setTempData(recordData.temperatureVosList, motionCyclingResponseVo.getMaxTemperature(), recordData.minTemp, motionCyclingResponseVo.getAvgTemperature(), 5);
                }
            } else {
                ccvChartTemperature.setTempData(recordData.temperatureVosList, motionCyclingResponseVo.getMaxTemperature(), motionCyclingResponseVo.getMinTemperature(), motionCyclingResponseVo.getAvgTemperature(), 5);
            }
        } else {
            ccvChartTemperature.setVisibility(View.GONE);
        }
        if (recordData.coreTemperatureFlag) {
            ccvCoreTemperature.setCoreTempData(recordData.coreTempVosList, motionCyclingResponseVo.getMaxCoreTemperature(), motionCyclingResponseVo.getMinCoreTemperature(), motionCyclingResponseVo.getAvgCoreTemperature(), 8);
        } else {
            ccvCoreTemperature.setVisibility(View.GONE);
        }
        // 坡度
        List<Long> slopeList = motionCyclingResponseVo.getSlope();
        logMsg("slopeList=="+slopeList);
        // The slope view needs at least three entries and looks only at the first three. It is
        // hidden when they sum to zero or when the first and third are both zero. For example, [0,
        // 5, 0] is hidden by the second test and [2, 0, 0] is shown.
        if(slopeList == null || slopeList.size() < 3) {
            svSlope.setVisibility(View.GONE);
        } else {
            if(slopeList.get(0) + slopeList.get(1) + slopeList.get(2) == 0) {
                svSlope.setVisibility(View.GONE);
            } else {
                if(slopeList.get(0) == 0 && slopeList.get(2) == 0) {
                    svSlope.setVisibility(View.GONE);
                } else {
                    svSlope.updateSlope(slopeList);
                }
            }
        }

        // 心率区间
        if (recordData.hrmFlag) {
            // The heart-rate zones arrive as a JSON array of longs in a string and are parsed with
            // Gson.
            String hrmZoneStr = motionCyclingResponseVo.getHrmZone();
            logMsg("hrmZone=="+hrmZoneStr);
            if(TextUtils.isEmpty(hrmZoneStr)) {
                hrZone.setVisibility(View.GONE);
            } else {
                List<Long> hrZoneList = GsonUtils.json2Bean(hrmZoneStr, new TypeToken<List<Long>>() {
                }.getType());
                // Hidden when parsing gives null, fewer than five zones, or the first five zones
                // sum to zero. For example, [0, 0, 0, 0, 0] is hidden and [0, 12, 30, 8, 0] is
                // drawn.
                if (hrZoneList == null || hrZoneList.size() < 5) {
                    hrZone.setVisibility(View.GONE);
                } else {
                    if (hrZoneList.get(0) + hrZoneList.get(1) + hrZoneList.get(2) + hrZoneList.get(3) + hrZoneList.get(4) == 0) {
                        hrZone.setVisibility(View.GONE);
                    } else {
                        if (recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
                            String hrZoneBoundary = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getHrZoneBoundary();
                            // The zone values go to the view together with the response's zone
                            // type and its boundary string.
                            this.hrZone.updateHeartChart(hrZoneList, motionCyclingResponseVo.getHrTypeZone(), hrZoneBoundary);
                        }
                    }
                }
            }
        } else {
            hrZone.setVisibility(View.GONE);
        }
        // 功率区间
        if (recordData.powerFlag) {
            String powerZoneStr = motionCyclingResponseVo.getPowerZone();
            logMsg("powerZoneStr=="+powerZoneStr);
            if(TextUtils.isEmpty(powerZoneStr)) {
                powerZone.setVisibility(View.GONE);
            } else {
                List<Long> powerZoneList = GsonUtils.json2Bean(powerZoneStr, new TypeToken<List<Long>>() {
                }.getType());
                // Needs at least seven zones. The zero test below takes the maximum over the whole
                // list, unlike the heart-rate check, which sums only the first five entries.
                if (powerZoneList == null  || powerZoneList.size() < 7) {
                    this.powerZone.setVisibility(View.GONE);
                } else {
                    // 当七组数据都为0时，不显示图表
                    if (Collections.max(powerZoneList) == 0) {
                        this.powerZone.setVisibility(View.GONE);
                    } else {
                        if (recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
                            String powerZoneBoundary = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getPowerZoneBoundary();
                            this.powerZone.updatePowerChart(powerZoneList, motionCyclingResponseVo.getPowerTypeZone(), powerZoneBoundary);
                        }
                    }
                }
            }
        } else {
            this.powerZone.setVisibility(View.GONE);
        }
    }

    /**
     * The axis toggle and the nine chart views must be bound here, because onFragmentFirstVisible
     * calls them without null checks.
     */
    private void initView(View view){
        ccvChartSpeed = view.findViewById(R.id.ccv_chart_speed); // 速度
        ccvChartCadence = view.findViewById(R.id.ccv_chart_cadence); // 踏频
        ccvChartAltitude = view.findViewById(R.id.ccv_chart_altitude); // 海拔
        ccvChartHeartRate = view.findViewById(R.id.ccv_chart_heart_rate); // 心率
        ccvChartPower = view.findViewById(R.id.ccv_chart_power); // 功率
        ccvChartTemperature = view.findViewById(R.id.ccv_chart_temperature); // 温度
        svSlope = view.findViewById(R.id.sv_slope); // 坡度
        hrZone = view.findViewById(R.id.hr_zone); // 心率区间占比
        powerZone = view.findViewById(R.id.power_zone); // 功率区间占比
        ccvChartMotoPower = view.findViewById(R.id.ccv_chart_moto_power); // 电机功率
        ccvChartBalancePower = view.findViewById(R.id.ccv_chart_balance_power); // 左右平衡
        ccvCoreTemperature = view.findViewById(R.id.ccv_core_temperature); // 核心体温
        rgChart = view.findViewById(R.id.rg_chart); // 时间/距离
        rbChartTime = view.findViewById(R.id.rb_chart_time); // 时间
        rbChartDistance = view.findViewById(R.id.rb_chart_distance); // 距离
    }

    private void showGuideView(){
        // With autoRemove off and intercept on, the overlay stays until the click callback removes
        // it.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(()-> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    // The highlight is added and shown only if the fragment is still visible when
                    // layout completes. Otherwise the guide is not saved and will be offered again
                    // next time.
                    if (isFragmentVisible()) {
                        // Anchored to the speed chart's guide icon, placed 10dp below it, inside a
                        // 25dp by 25dp oval.
                        mHightLight.addHighLight(ccvChartSpeed.getIvGuideChart(), R.layout.guide_chart,
                                new OnBottomPosCallback(dipToPx(10)), new OvalLightShape(dipToPx(25), dipToPx(25)));
                        mHightLight.show();
                        // Marks guide 9 as seen only after the overlay has been shown.
                        DbUtils.saveGuide(Constant.comm_user_id, 9);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any overlay still showing so it does not stay attached after the fragment's
        // views are gone.
        if (mHightLight!=null)
            mHightLight.remove();
    }
}
