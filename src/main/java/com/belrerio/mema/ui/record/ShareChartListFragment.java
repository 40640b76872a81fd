/*
 * Shows a recorded ride's charts for sharing: nine line charts, a slope view, and heart-rate and
 * power zone views. The caller sets the motion id, and onCreateView inflates the layout and binds
 * every view. On first visibility the fragment loads the RecordData for that id and picks one
 * chart type for all charts. updateUi then fills each view or hides it when its data is missing or
 * all zero, and the recordData field it reads is set only in onFragmentFirstVisible.
 */
package com.belrerio.mema.ui.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CustomChartView;
import com.belrerio.mema.customview.HeartRateChartView;
import com.belrerio.mema.customview.PowerChartView;
import com.belrerio.mema.customview.SlopeView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.Collections;
import java.util.List;

public class ShareChartListFragment extends BaseFragment{

    /**
     * Id of the recorded motion. It must be set through setMotionId before the fragment first
     * becomes visible, because onFragmentFirstVisible uses it to look up the record and passes it
     * to every chart; unset it stays 0.
     */
    private long motionId;
    /**
     * Loaded record for motionId. It is null until onFragmentFirstVisible runs, and updateUi
     * dereferences it without a check.
     */
    private RecordData recordData;
    /**
     * Nine line charts that share one chart type and motion id; updateUi either gives each one
     * data or sets it to GONE.
     */
    private CustomChartView ccvChartAltitude, ccvChartCadence, ccvChartHeartRate, ccvChartPower, ccvChartSpeed,
        ccvChartTemperature, ccvChartMotoPower, ccvChartBalancePower, ccvCoreTemperature;

    private SlopeView svSlope;
    /**
     * Zone views filled from JSON number arrays in the ride summary.
     */
    private HeartRateChartView hrZone;
    private PowerChartView powerZone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_share_chart_list, container, false);
        initView(root);
        return root;
    }

    /**
     * Only stores the id. It takes effect when onFragmentFirstVisible runs, so setting it after
     * the first visibility does not reload the charts.
     */
    public void setMotionId(long motionId){
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The record is loaded once, on first visibility rather than when the view is created.
        recordData = recordViewModel.getRecordData(motionId);

        // Starts from the user's saved chart type and forces type 1 when the distance data is not
        // usable: a distance list that is null or has two or fewer points, or a summary distance
        // that is not above 0. Example: 50 points with summary distance 0.0 gives type 1, while 50
        // points with 12.4 keeps the saved type.
        int chartType = UserInfoHelper.getInstance().getChartType();
        if(recordData.distanceList != null && recordData.distanceList.size() > 2){
            if(!(recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getDistance() > 0)){
                chartType = 1;
            }
        }else{
            chartType = 1;
        }

        // Chart type and motion id go to all nine charts before updateUi hands them data.
        ccvChartAltitude.setChartType(chartType);
        ccvChartCadence.setChartType(chartType);
        ccvChartHeartRate.setChartType(chartType);
        ccvChartPower.setChartType(chartType);
        ccvChartSpeed.setChartType(chartType);
        ccvChartTemperature.setChartType(chartType);
        ccvChartMotoPower.setChartType(chartType);
        ccvChartBalancePower.setChartType(chartType);
        ccvCoreTemperature.setChartType(chartType);

        ccvChartAltitude.setMotionId(motionId);
        ccvChartCadence.setMotionId(motionId);
        ccvChartHeartRate.setMotionId(motionId);
        ccvChartPower.setMotionId(motionId);
        ccvChartSpeed.setMotionId(motionId);
        ccvChartTemperature.setMotionId(motionId);
        ccvChartMotoPower.setMotionId(motionId);
        ccvChartBalancePower.setMotionId(motionId);
        ccvCoreTemperature.setMotionId(motionId);

        updateUi();

        // setFullGone is applied to all nine charts after updateUi, whether or not a chart was
        // hidden there.
        ccvChartAltitude.setFullGone();
        ccvChartCadence.setFullGone();
        ccvChartHeartRate.setFullGone();
        ccvChartPower.setFullGone();
        ccvChartSpeed.setFullGone();
        ccvChartTemperature.setFullGone();
        ccvChartMotoPower.setFullGone();
        ccvChartBalancePower.setFullGone();
        ccvCoreTemperature.setFullGone();

        // changeLine runs on the zone and slope views only after updateUi has given them data or
        // hidden them.
        hrZone.changeLine();
        powerZone.changeLine();
        svSlope.changeLine();
    }

    private void updateUi(){
        // checkChart is called before any of the flags below is read.
        recordData.checkChart();
        MotionCyclingResponseVoBean detailDataItem = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        // Each metric follows one pattern. When its flag is set, the list from recordData goes to
        // the chart with the summary's max, a minimum (0 for most metrics), the average and a
        // trailing integer that differs per chart; otherwise the chart is hidden. Cadence, heart
        // rate, power and motor power values are truncated to int.
        if(recordData.speedFlag){
            ccvChartSpeed.setSpeedData(recordData.speedVosList, detailDataItem.getMaxSpeed(), 0d, detailDataItem.getAvgSpeed(),
                0);
        }else {
            ccvChartSpeed.setVisibility(View.GONE);
        }

        if(recordData.cadenceFlag){
            ccvChartCadence.setCadenceData(recordData.cadenceVosList, detailDataItem.getMaxCadence().intValue(), 0d,
                detailDataItem.getAvgCadence().intValue(), 1);
        }else {
            ccvChartCadence.setVisibility(View.GONE);
        }

        if(recordData.altitudeFlag){
            ccvChartAltitude.setAltitudeData(recordData.altitudeVosList, detailDataItem.getMaxAltitude(), detailDataItem.getMinAltitude(),
                detailDataItem.getAvgAltitude(), 2);
        }else {
            ccvChartAltitude.setVisibility(View.GONE);
        }

        if(recordData.hrmFlag){
            ccvChartHeartRate.setHrmData(recordData.hrmVosList, detailDataItem.getMaxHrm().intValue(), 0d,
                detailDataItem.getAvgHrm().intValue(), 3);
        }else{
            ccvChartHeartRate.setVisibility(View.GONE);
        }

        if(recordData.powerFlag){
            ccvChartPower.setPowerData(recordData.powerVosList, detailDataItem.getMaxPower().intValue(), 0d, detailDataItem.getAvgPower().intValue(),
                4);
        }else {
            ccvChartPower.setVisibility(View.GONE);
        }

        if(recordData.motoPowerFlag){
            ccvChartMotoPower.setMotoData(recordData.motorPowerList, detailDataItem.getMaxMotorPower().intValue(),
                0d, detailDataItem.getAvgMotorPower().intValue(), 6);
        }else{
            ccvChartMotoPower.setVisibility(View.GONE);
        }

        // The balance chart takes the summary's left-right balance instead of max, min and
        // average.
        if(recordData.balancePowerFlag){
            ccvChartBalancePower.setBalanceData(recordData.balancePowerList, detailDataItem.getLrBalance(),
                7);
        }else{
            ccvChartBalancePower.setVisibility(View.GONE);
        }

        if(recordData.temperatureFlag){
            // The minimum comes from the summary when present; otherwise recordData.minTemp is
            // used, and the chart is hidden when that equals -999. Example: summary min null and
            // minTemp 12 draws with 12, while summary min null and minTemp -999 hides it.
            if(detailDataItem.getMinTemperature() == null){
                if(recordData.minTemp == -999){
                    ccvChartTemperature.setVisibility(View.GONE);
                }else {
                    ccvChartTemperature.setTempData(recordData.temperatureVosList, detailDataItem.getMaxTemperature().intValue(),
                        recordData.minTemp,
                        detailDataItem.getAvgTemperature().intValue(), 5);
                }
            }else{
                ccvChartTemperature.setTempData(recordData.temperatureVosList, detailDataItem.getMaxTemperature().intValue(),
                    (detailDataItem.getMinTemperature().intValue()),
                    detailDataItem.getAvgTemperature().intValue(), 5);
            }
        }else {
            ccvChartTemperature.setVisibility(View.GONE);
        }

        // Core temperature passes the summary's max, min and average without int conversion.
        if(recordData.coreTemperatureFlag){
            ccvCoreTemperature.setCoreTempData(recordData.coreTempVosList, detailDataItem.getMaxCoreTemperature(),
                detailDataItem.getMinCoreTemperature(),
                detailDataItem.getAvgCoreTemperature(), 8);
        }else{
            ccvCoreTemperature.setVisibility(View.GONE);
        }

        // The slope view is hidden when the list has fewer than three entries, when the first
        // three sum to 0, or when the first and third are both 0; only otherwise is the whole list
        // passed to updateSlope. Example: [0, 7, 0] sums to 7 but fails the third test, while [3,
        // 0, 0] is drawn.
        List<Long> slopeList = detailDataItem.getSlope();
        if (slopeList == null || slopeList.size() < 3) {
            svSlope.setVisibility(View.GONE);
        } else if (slopeList.get(0) + slopeList.get(1) + slopeList.get(2) == 0L) {
            svSlope.setVisibility(View.GONE);
        } else if (slopeList.get(0) == 0 && slopeList.get(2) == 0) {
            svSlope.setVisibility(View.GONE);
        } else {
            svSlope.updateSlope(slopeList);
        }

        //hrm zone
        if(recordData.hrmFlag){
            // The zone view needs the heart-rate flag and a non-empty JSON array string in the
            // summary; a null or empty string hides it.
            String hrmZone = detailDataItem.getHrmZone();
            if(TextUtils.isEmpty(hrmZone)){
                this.hrZone.setVisibility(View.GONE);
            }else{
                // The string is parsed into a List<Long>. The view is hidden when the result is
                // null, has fewer than five entries, or its first five sum to 0. Example:
                // "[0,0,0,0,0]" hides it, while "[0,10,20,5,0]" sums to 35 and is drawn with the
                // zone type and boundary string.
                List<Long> heartRateList = GsonUtils.json2Bean(hrmZone, new TypeToken<List<Long>>(){}.getType());
                if(heartRateList == null || heartRateList.size() < 5){
                    this.hrZone.setVisibility(View.GONE);
                }else{
                    Long sum = heartRateList.get(0) + heartRateList.get(1) + heartRateList.get(2) + heartRateList.get(3)
                        + heartRateList.get(4);
                    if(sum == 0){
                        this.hrZone.setVisibility(View.GONE);
                    }else{
                        if(recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null){
                            String hrBoundary = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getHrZoneBoundary();
                            this.hrZone.updateHeartChart(heartRateList, detailDataItem.getHrTypeZone(), hrBoundary);
                        }
                    }
                }
            }
        }else{
            this.hrZone.setVisibility(View.GONE);
        }

        //power zone
        if(recordData.powerFlag){
            // Power zones follow the same path, but need at least seven entries and test the
            // largest entry for 0 instead of a sum. An array of seven zeros hides the view, while
            // a single nonzero zone is enough to draw it.
            String powerZone = detailDataItem.getPowerZone();
            if(TextUtils.isEmpty(powerZone)){
                this.powerZone.setVisibility(View.GONE);
            }else{
                List<Long> powerList = GsonUtils.json2Bean(powerZone, new TypeToken<List<Long>>(){}.getType());
                if(powerList == null || powerList.size() < 7){
                    this.powerZone.setVisibility(View.GONE);
                }else{
                    if(Collections.max(powerList) == 0){
                        this.powerZone.setVisibility(View.GONE);
                    }else{
                        if(recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null){
                            String powerBoundary = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getPowerZoneBoundary();
                            this.powerZone.updatePowerChart(powerList, detailDataItem.getPowerTypeZone(), powerBoundary);
                        }
                    }
                }
            }
        }else{
            this.powerZone.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field from the inflated layout. onFragmentFirstVisible and updateUi read
     * these fields without null checks, so this must run before them.
     */
    private void initView(View root){
        ccvChartSpeed = root.findViewById(R.id.ccv_chart_speed);
        ccvChartCadence = root.findViewById(R.id.ccv_chart_cadence);
        ccvChartAltitude = root.findViewById(R.id.ccv_chart_altitude);
        ccvChartHeartRate = root.findViewById(R.id.ccv_chart_heart_rate);
        ccvCoreTemperature = root.findViewById(R.id.ccv_core_temperature);
        ccvChartPower = root.findViewById(R.id.ccv_chart_power);
        ccvChartMotoPower = root.findViewById(R.id.ccv_chart_moto_power);
        ccvChartBalancePower = root.findViewById(R.id.ccv_chart_balance_power);
        ccvChartTemperature = root.findViewById(R.id.ccv_chart_temperature);
        svSlope = root.findViewById(R.id.sv_slope);
        hrZone = root.findViewById(R.id.hr_zone);
        powerZone = root.findViewById(R.id.power_zone);
    }
}
