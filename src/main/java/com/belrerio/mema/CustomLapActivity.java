/*
 * Splits one recorded ride into laps of a fixed distance and lists statistics for each lap. On
 * creation it looks up the record from the motionId extra. A background task then flattens the
 * record's parallel sample lists into RecordInfo rows and groups them into 1000-unit laps, and the
 * UI callback gives the resulting list to the adapter. Picking 1KM, 5KM or 10KM in the dialog
 * reruns only the grouping step over the same rows, so loadData must have run once before any
 * regrouping. Each grouping pass replaces customLapList and restarts lapNum, which dealLapData
 * appends to and numbers from.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.CustomLapAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.CustomLap;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.bean.RecordInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomLapActivity extends BaseActivity {
    private static final String TAG = "CustomLapActivity";

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private TextView tvLap;

    private RecordData recordData;
    /**
     * Per-sample rows built once by loadData and read again by every regrouping; loadData only
     * appends, so it runs a single time for this screen.
     */
    private List<RecordInfo> recordInfoList = new ArrayList<>();
    /**
     * Each grouping pass on the background thread builds this as a new list, so the adapter has to
     * be given it again afterwards instead of relying on the list it was constructed with.
     */
    private List<CustomLap> customLapList;
    private CustomLapAdapter customLapAdapter;
    /**
     * Running lap number: reset to 0 for each grouping pass and incremented before each lap is
     * stored, so laps are numbered from 1.
     */
    private int lapNum;
    private SingleDialog singleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_lap);
        initView();

        // A missing extra falls back to 0, which is passed to the view model as it is.
        long motionId = getIntent().getLongExtra("motionId", 0);
        recordData = recordViewModel.getRecordData(motionId);
        ctvTitle.setBackClick(this);

        customLapList = new ArrayList<>();
        customLapAdapter = new CustomLapAdapter(R.layout.item_custom_lap, customLapList);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(customLapAdapter);

        showLoadingDialog();
        // The UI callback passes the adapter the list produced by getLapByDistanceInterval,
        // because that call swaps customLapList for a fresh instance.
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                customLapAdapter.setList(customLapList);
            }

            @Override
            public void doOnIOThread() {
                loadData();
                // Default lap length of 1000, which matches the first dialog option "1KM".
                getLapByDistanceInterval(1000L);
            }
        });

        tvLap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDistanceDialog();
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Flattens the record's parallel per-sample lists into RecordInfo rows, one for each entry in
     * timeVos. Every other list fills its field only where it holds index i, so a shorter or null
     * list leaves the remaining rows at their default for that field. A null cycling record or a
     * null timeVos adds no rows.
     */
    private void loadData() {
        CyclingRecordResponseVo cyclingRecordResponseVo = recordData.mMotionDetailsResponse.getCyclingRecordResponseVo();

        if (cyclingRecordResponseVo != null) {

            List<Long> timeVos = cyclingRecordResponseVo.getTimeVos();
            List<Long> distanceVos = cyclingRecordResponseVo.getDistanceVos();
            List<Double> altitudeVos = cyclingRecordResponseVo.getAltitudeVos();
            List<Integer> cadenceVos = cyclingRecordResponseVo.getCadenceVos();
            List<Integer> hrVos = cyclingRecordResponseVo.getHrVos();
            cyclingRecordResponseVo.getMotorPowerVos();
            cyclingRecordResponseVo.getLrBalanceVos();
            List<Integer> powerVos = cyclingRecordResponseVo.getPowerVos();
            List<Integer> speedVos = cyclingRecordResponseVo.getSpeedVos();
            List<Integer> temperatureVos = cyclingRecordResponseVo.getTemperatureVos();
            cyclingRecordResponseVo.getCoreTemp();

            if (timeVos != null) {
                for (int i = 0; i < timeVos.size(); i++) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.setTime(timeVos.get(i));

                    if (distanceVos != null && i < distanceVos.size())
                        recordInfo.setDistance(distanceVos.get(i));

                    if (altitudeVos != null && i < altitudeVos.size())
                        recordInfo.setAltitude(altitudeVos.get(i));

                    if (cadenceVos != null && i < cadenceVos.size())
                        recordInfo.setCadence(cadenceVos.get(i));

                    if (hrVos != null && i < hrVos.size())
                        recordInfo.setHrm(hrVos.get(i));

                    if (powerVos != null && i < powerVos.size())
                        recordInfo.setPower(powerVos.get(i));

                    if (cadenceVos != null && i < cadenceVos.size())
                        recordInfo.setCadence(cadenceVos.get(i));

                    if (speedVos != null && i < speedVos.size())
                        recordInfo.setSpeed(speedVos.get(i));

                    if (temperatureVos != null && i < temperatureVos.size())
                        recordInfo.setTemperature(temperatureVos.get(i));

                    recordInfoList.add(recordInfo);
                }
            }
        }
    }

    /**
     * Starts a new lap each time cumulative distance passes another multiple of interval, then
     * turns each group into a CustomLap. Example with interval 1000 and distances 0, 400, 900,
     * 1100, 1600, 2100, 2300: index 3 passes 1000 and index 5 passes 2000, which gives boundaries
     * [0, 3, 5]. Then 7 is appended as the end, so the laps cover rows 0-2, 3-4 and 5-6.
     */
    private void getLapByDistanceInterval(long interval) {
        lapNum = 0;
        customLapList = new ArrayList<>();
        // With no rows the adapter receives an empty list.
        if (recordInfoList.isEmpty()) {
            return;
        }
        long multiple = 1;

        List<Integer> segmentIndex = new ArrayList<Integer>();
        segmentIndex.add(0);

        for (int i = 0; i < recordInfoList.size(); i++) {
            // multiple rises by one for each matching row, so a single jump across two boundaries
            // opens only one lap here; the next row past the new threshold opens the next lap.
            if (recordInfoList.get(i).getDistance() > interval * multiple) {
                multiple++;
                segmentIndex.add(i);
            }
        }

        // Adds the exclusive end index so that the rows after the last boundary form a final lap,
        // usually a shorter one.
        if (segmentIndex.get(segmentIndex.size()-1)!=recordInfoList.size()-1){
            segmentIndex.add(recordInfoList.size());
        }

        List<List<RecordInfo>> segmentData = new ArrayList<>();

        for (int i = 0; i < segmentIndex.size()-1; i++){
            // subList returns a view over recordInfoList, so each group reads the shared rows
            // without copying them.
            List<RecordInfo> data = recordInfoList.subList(segmentIndex.get(i),segmentIndex.get(i+1));
            segmentData.add(data);
        }

        for (int i = 0; i < segmentData.size(); i++) {
            if (i == segmentData.size()-1) {
                dealLapData(segmentData.get(i),true);
            }else {
                dealLapData(segmentData.get(i),false);
            }
        }

    }

    /**
     * Reduces one lap's rows to a CustomLap and appends it to customLapList. Duration is the row
     * count. Averages are field sums divided by that count using integer division, so they are
     * truncated: heart rates 120, 121 and 123 give 364 / 3 = 121. Rise and descent sum the
     * positive and negative altitude steps between neighbouring rows, and descent is stored as a
     * positive number.
     */
    private void dealLapData(List<RecordInfo> data, boolean sub) {
        long time = 0;
        long distance = 0;
        long avgHrm = 0;
        double rise = 0;
        double descent = 0;
        String avgSpeed = null;
        long avgPower = 0;
        long avgCadence = 0;
        long maxHrm = 0;
        long maxCadence = 0;
        long maxPower = 0;
        double maxAltitude = 0;
        // Starts high so that the first altitude below 20000 replaces it; the maxima start at 0,
        // so readings that are all negative leave a maximum of 0.
        double minAltitude = 20000;
        long avgTemp = 0;
        long maxTemp = 0;
        long maxSpeed = 0;

        time = data.size();
        // Lap distance is the difference in cumulative distance between the lap's first row and
        // its last row.
        distance = data.get(data.size()-1).getDistance() - data.get(0).getDistance();

        for (int i = 0; i < data.size(); i++) {
            RecordInfo recordInfo = data.get(i);

            if (i!=data.size()-1){
                // Compares each row with the next one, so n rows give n-1 altitude steps; a step
                // of exactly 0 goes to descent and adds nothing.
                double v = data.get(i + 1).getAltitude() - recordInfo.getAltitude();
                if (v>0.0){
                    rise+=v;
                }else {
                    descent+=v;
                }
            }

            avgHrm +=recordInfo.getHrm();
            avgPower +=recordInfo.getPower();
            avgCadence+=recordInfo.getCadence();

            avgTemp+=recordInfo.getTemperature();

            if (recordInfo.getHrm()>maxHrm){
                maxHrm = recordInfo.getHrm();
            }

            if (recordInfo.getAltitude()>maxAltitude){
                maxAltitude = recordInfo.getAltitude();
            }

            if (recordInfo.getAltitude()<minAltitude){
                minAltitude = recordInfo.getAltitude();
            }

            if (recordInfo.getCadence()>maxCadence){
                maxCadence = recordInfo.getCadence();
            }

            if (recordInfo.getPower()>maxPower){
                maxPower = recordInfo.getPower();
            }

            if (recordInfo.getTemperature()>maxTemp){
                maxTemp = recordInfo.getTemperature();
            }

            if (recordInfo.getSpeed()>maxSpeed){
                maxSpeed = recordInfo.getSpeed();
            }
        }

        // avgSpeed stays null when time is 0.
        if (time!=0){
            // If distance is in metres and time in seconds, the factor 3.6 turns metres per second
            // into kilometres per hour. For example, 1000 over 200 rows gives 18.0 before
            // speedSetting picks the value and unit to display.
            float value = distance * 3.6f / time;

            UnitBean unitBean = UnitConversionUtil.speedSetting(value);
            avgSpeed = unitBean.getValue()+ unitBean.getUnit();
        }

        lapNum++;
        CustomLap customLap = new CustomLap();
        customLap.setNum(lapNum);
        customLap.setTime(time);
        customLap.setAvgHrm((int) (avgHrm/time));
        customLap.setRise((int) rise);
        customLap.setDescent((int) (-1*descent));
        customLap.setAvgSpeed(avgSpeed);
        customLap.setAvgPower((int) (avgPower/time));
        customLap.setAvgCadence((int) (avgCadence/time));
        customLap.setMaxHrm((int) maxHrm);
        customLap.setMaxCadence((int) maxCadence);
        customLap.setMaxPower((int) maxPower);
        customLap.setAvgTemp((int) (avgTemp/time));
        customLap.setMaxTemp((int) maxTemp);
        customLap.setMaxSpeed(maxSpeed);
        customLap.setMaxAltitude(maxAltitude);
        customLap.setMinAltitude(minAltitude);
        customLapList.add(customLap);
    }

    /**
     * Offers three fixed lap lengths. The chosen label is shown in tvLap and its position picks
     * the interval; any index other than 0 or 1 is treated as 10000.
     */
    private void showDistanceDialog() {
        List<String> arrays = new ArrayList<>();
        arrays.add("1KM");
        arrays.add("5KM");
        arrays.add("10KM");
        singleDialog = new SingleDialog(this, arrays, getResString(R.string.distance), 0);
        singleDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String s, int index) {
                tvLap.setText(s);
                if (index == 0) {
                    dealDistance(1000);
                } else if (index == 1) {
                    dealDistance(5000);
                } else {
                    dealDistance(10000);
                }
            }
        });
        singleDialog.show();
    }

    /**
     * Reruns only the grouping step on the background task and reuses the rows loaded at startup;
     * the int interval widens to the long parameter.
     */
    private void dealDistance(int type) {
        showLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                customLapAdapter.setList(customLapList);
            }

            @Override
            public void doOnIOThread() {
                getLapByDistanceInterval(type);
            }
        });
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        tvLap = (TextView) findViewById(R.id.tv_lap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the dialog to closeDialogSafety; singleDialog stays null until the dialog has been
        // opened once.
        closeDialogSafety(singleDialog);
    }
}
