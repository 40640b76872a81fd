/*
 * Holds one recorded ride for display: summary values, chart flags, per-sample series lists and
 * the map route, all filled from a MotionDetailsResponse that callers assign to
 * mMotionDetailsResponse first. loadFirstData copies the times, distances, coordinates and
 * altitudes. loadOtherData then rebuilds every sensor series against the stored timeVos and
 * distanceList, and tracks peak values and where they occur. checkChart decides which series can
 * be charted from both the samples and the summary values, and all three methods dereference
 * mMotionDetailsResponse without a null check. clearAllData returns the object to its starting
 * state so it can be reused for another record, while the two LiveData fields survive every reset.
 */
package com.belrerio.mema.bean;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.mapbox.geojson.Point;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;

import java.util.ArrayList;
import java.util.List;

public class RecordData {
    private static final String TAG = "RecordData";
    /**
     * Starts at -1, and clearAllData puts it back to -1.
     */
    public long userId = -1;
    public String nickName;
    /**
     * Peak samples found by loadOtherData. They are long, so unboxed Integer samples compare
     * against them directly. They start at 0, so only positive samples can raise them.
     */
    public long playMaxSpeed;
    public long playMaxCadence;
    public long playMaxHr;
    public long playMaxPower;
    /**
     * Starts at -8888 rather than 0, so in loadOtherData the first altitude above that floor
     * becomes the peak even when every altitude is negative; for example, samples -12 and -5 give
     * -5. clearAllData restores the same starting value.
     */
    public double playMaxAltitude = -8888;
    /**
     * Starts at -999 and is overwritten by the first temperature sample in loadOtherData. If no
     * temperatures arrive, it keeps -999 until clearAllData sets it again.
     */
    public long minTemp = -999;
    public int month;
    public int year;
    public long motionId;
    public int motionType;
    public String motionName;
    /**
     * Set by checkChart; true only when at least one series flag holds and there are enough time
     * points.
     */
    public boolean isShowChart;
    /**
     * Set by checkChart; each flag requires both samples for that series and usable summary
     * values.
     */
    public boolean altitudeFlag;
    public boolean cadenceFlag;
    public boolean hrmFlag;
    public boolean powerFlag;
    public boolean speedFlag;
    public boolean temperatureFlag;
    public boolean motoPowerFlag;
    public boolean balancePowerFlag;
    public boolean coreTemperatureFlag;
    public float limitSpeed;
    public double limitCadence;
    public double limitHeartRate;
    public double limitPower;
    public double limitMotoPower;
    public double limitAltitude;
    public double limitTemperature;
    public double limitCoreTemperature;
    public float maxSpeed;
    public double maxCadence;
    public double maxHeartRate;
    public double maxPower;
    public double maxMotoPower;
    public int maxBalancePower;
    public double maxAltitude;
    public double maxTemperature;
    public double maxCoreTemperature;
    public double avgCoreTemperature;
    public double minSpeed;
    public double minCadence;
    public double minHeartRate;
    public double minPower;
    public double minAltitude;
    public double minTemperature;
    public double minCoreTemperature;
    public double minMotoPower;
    public int minSpeedDiff;
    public int minCadenceDiff;
    public int minHeartRateDiff;
    public int minPowerDiff;
    public int minAltitudeDiff;
    public int minTemperatureDiff;
    public double minCoreTemperatureDiff;
    public int minMotoPowerDiff;
    public double totalDistance;
    public int totalTime;
    public int minAltitude0;
    public String server_date;
    public MotionDetailsResponse mMotionDetailsResponse;
    /**
     * Cleared only by clearAllData; the load methods here only log its size.
     */
    public List<SpeedLine> speedLineList = new ArrayList<>();
    public List<AltitudeVos> altitudeVosList = new ArrayList<>();
    public List<CadenceVos> cadenceVosList = new ArrayList<>();
    public List<HrmVos> hrmVosList = new ArrayList<>();
    public List<MotorPower> motorPowerList = new ArrayList<>();
    public List<BalancePower> balancePowerList = new ArrayList<>();
    public List<PowerVos> powerVosList = new ArrayList<>();
    public List<SpeedVos> speedVosList = new ArrayList<>();
    public List<TemperatureVos> temperatureVosList = new ArrayList<>();
    public List<CoreTempVos> coreTempVosList = new ArrayList<>();
    /**
     * Filled by loadFirstData and read by index in loadOtherData to give each series point its
     * distance. loadOtherData never clears or refills it, so it must run after loadFirstData.
     */
    public List<Long> distanceList = new ArrayList<>();
    /**
     * Holds one Point per lat/lon pair in response order. It can be shorter than timeVos when the
     * coordinate list is shorter.
     */
    public List<Point> routeCoordinates = new ArrayList<>();
    /**
     * The getters hand out these same final instances, and no reset method replaces or clears
     * them, so observers attached once keep receiving values across records.
     */
    private final MutableLiveData<String> selectPicLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectCardLiveData = new MutableLiveData<>();
    /**
     * Both hide lists are final and are emptied only by clearAllData.
     */
    public final List<Point> hidePointList = new ArrayList<>();
    public final List<Point> hideEndPointList = new ArrayList<>();
    public boolean hasLoadAllData;
    /**
     * Sample times. loadFirstData appends to this list and only clearAllData empties it, because
     * clearData leaves it alone. loadOtherData and checkChart read it, so their results depend on
     * loadFirstData having run.
     */
    public List<Long> timeVos = new ArrayList<>();
    /**
     * Emptied by clearAllData; nothing else in this class touches it.
     */
    public List<CyclingRecord> mergeList = new ArrayList<>();

    public MutableLiveData<String> getSelectPicLiveData() {
        return selectPicLiveData;
    }

    public MutableLiveData<Integer> getSelectCardLiveData() {
        return selectCardLiveData;
    }

    /**
     * Resets per-record state to its initial values. It leaves nickName, month, year, motionId,
     * totalDistance and totalTime unchanged, and sets server_date to an empty string rather than
     * null.
     */
    public void clearAllData() {
        playMaxSpeed = 0;
        playMaxCadence = 0;
        playMaxHr = 0;
        playMaxPower = 0;
        playMaxAltitude = -8888;
        maxSpeedIndex = 0;
        maxCadenceIndex = 0;
        maxAltitudeIndex = 0;
        maxHrIndex = 0;
        maxPowerIndex = 0;
        minTemp = -999;
        motionType = 0;
        motionName = null;
        isShowChart = false;
        altitudeFlag = false;
        cadenceFlag = false;
        hrmFlag = false;
        powerFlag = false;
        speedFlag = false;
        temperatureFlag = false;
        motoPowerFlag = false;
        balancePowerFlag = false;
        coreTemperatureFlag = false;
        limitSpeed = 0;
        limitCadence = 0;
        limitHeartRate = 0;
        limitPower = 0;
        limitMotoPower = 0;
        limitAltitude = 0;
        limitTemperature = 0;
        limitCoreTemperature = 0;
        maxSpeed = 0;
        maxCadence = 0;
        maxHeartRate = 0;
        maxPower = 0;
        maxMotoPower = 0;
        maxBalancePower = 0;
        maxAltitude = 0;
        maxTemperature = 0;
        maxCoreTemperature = 0;
        avgCoreTemperature = 0;
        minSpeed = 0;
        minCadence = 0;
        minHeartRate = 0;
        minPower = 0;
        minAltitude = 0;
        minTemperature = 0;
        minCoreTemperature = 0;
        minMotoPower = 0;
        minSpeedDiff = 0;
        minCadenceDiff = 0;
        minHeartRateDiff = 0;
        minPowerDiff = 0;
        minAltitudeDiff = 0;
        minTemperatureDiff = 0;
        minCoreTemperatureDiff = 0;
        minMotoPowerDiff = 0;
        minAltitude0 = 0;
        // The lists are cleared in place rather than replaced, so any caller still holding one of
        // them sees it become empty.
        routeCoordinates.clear();
        speedVosList.clear();
        cadenceVosList.clear();
        altitudeVosList.clear();
        powerVosList.clear();
        motorPowerList.clear();
        balancePowerList.clear();
        hrmVosList.clear();
        temperatureVosList.clear();
        coreTempVosList.clear();
        mMotionDetailsResponse = null;
        userId = -1;
        server_date = "";
        speedLineList.clear();
        hidePointList.clear();
        hideEndPointList.clear();
        hasLoadAllData = false;
        timeVos.clear();
        distanceList.clear();
        mergeList.clear();
    }

    /**
     * Copies time, distance, coordinate and altitude data from the record response into this
     * object, after emptying the series lists through clearData. A list missing from the response
     * leaves its target empty. A lat/lon string that is not a number makes Double.parseDouble
     * throw NumberFormatException partway through the copy.
     */
    public void loadFirstData() {
        clearData();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (cyclingRecordResponseVo != null) {
            Log.e("record", "loadFirstData");
            List<Long> timeVos = cyclingRecordResponseVo.getTimeVos();
            if (timeVos != null) {
                this.timeVos.addAll(timeVos);
            }
            List<Long> distanceVos = cyclingRecordResponseVo.getDistanceVos();
            if (distanceVos != null) {
                distanceList.addAll(distanceVos);
            }
            List<List<String>> latLonVos = cyclingRecordResponseVo.getLatLonVos();
            List<Double> altitudeVos = cyclingRecordResponseVo.getAltitudeVos();
            cyclingRecordResponseVo.getSpeedVos();
            cyclingRecordResponseVo.getHrVos();
            // The loop runs over the response's own time list, so altitudeVosList gets exactly one
            // entry per time. With 4 times and only 2 altitudes, entries 2 and 3 are AltitudeVos
            // objects with nothing set.
            if (timeVos != null && timeVos.size() > 0) {
                for (int i = 0; i < timeVos.size(); i++) {
                    if (latLonVos != null && i < latLonVos.size()) {
                        // Index 0 of each pair is read as latitude and index 1 as longitude.
                        // Point.fromLngLat takes longitude first, hence the swapped argument
                        // order.
                        double lat = Double.parseDouble(latLonVos.get(i).get(0));
                        double lng = Double.parseDouble(latLonVos.get(i).get(1));
                        routeCoordinates.add(Point.fromLngLat(lng, lat));
                    }
                    AltitudeVos altitudeVos1 = new AltitudeVos();
                    if (altitudeVos != null && i < altitudeVos.size()) {
                        altitudeVos1.setTime(timeVos.get(i));
                        altitudeVos1.setValue(altitudeVos.get(i));
                        // A point gets a distance only when the distance list reaches this index;
                        // otherwise the distance stays unset.
                        if (distanceVos != null && i < distanceVos.size()) {
                            altitudeVos1.setDistance(distanceVos.get(i));
                        }
                    }
                    altitudeVosList.add(altitudeVos1);
                }
            }

        }
        Log.e("record", "timeVos==" + this.timeVos.size());
        Log.e("record", "distanceList==" + distanceList.size());
        Log.e("record", "routeCoordinates==" + routeCoordinates.size());
        Log.e("record", "routeCoordinates==" + routeCoordinates.size());
        Log.e("record", "altitudeVosList==" + altitudeVosList.size());
    }

    /**
     * Empties the series lists, the route and the distances. It leaves timeVos, the peaks, the
     * flags and the summary fields as they are; clearAllData is the full reset.
     */
    public void clearData() {
        routeCoordinates.clear();
        speedVosList.clear();
        cadenceVosList.clear();
        altitudeVosList.clear();
        powerVosList.clear();
        motorPowerList.clear();
        balancePowerList.clear();
        hrmVosList.clear();
        temperatureVosList.clear();
        coreTempVosList.clear();
        distanceList.clear();
    }

    /**
     * Rebuilds the nine sensor series with one entry per stored time in each series. It records
     * the peak speed, cadence, heart rate, power and altitude with their indices, and the lowest
     * temperature. routeCoordinates, timeVos and distanceList are kept from loadFirstData, which
     * must run first or every series stays empty.
     */
    public void loadOtherData() {
        speedVosList.clear();
        cadenceVosList.clear();
        altitudeVosList.clear();
        powerVosList.clear();
        motorPowerList.clear();
        balancePowerList.clear();
        hrmVosList.clear();
        temperatureVosList.clear();
        coreTempVosList.clear();
        CyclingRecordResponseVo cyclingRecordResponseVo = mMotionDetailsResponse.getCyclingRecordResponseVo();
        if (cyclingRecordResponseVo != null) {
            List<Double> altitudeVos = cyclingRecordResponseVo.getAltitudeVos();
            List<Integer> cadenceVos = cyclingRecordResponseVo.getCadenceVos();
            List<Integer> hrVos = cyclingRecordResponseVo.getHrVos();
            List<Integer> motorPowerVos = cyclingRecordResponseVo.getMotorPowerVos();
            List<Integer> lrBalanceVos = cyclingRecordResponseVo.getLrBalanceVos();
            List<Integer> powerVos = cyclingRecordResponseVo.getPowerVos();
            List<Integer> speedVos = cyclingRecordResponseVo.getSpeedVos();
            List<Integer> temperatureVos = cyclingRecordResponseVo.getTemperatureVos();
            List<Double> coreTemp = cyclingRecordResponseVo.getCoreTemp();
            // Seeds minTemp with the first sample. The loop's i == 0 branch sets the same value
            // again, and smaller later samples lower it, so 25, 18, 20 leaves 18.
            if (temperatureVos != null && temperatureVos.size() > 0) {
                minTemp = temperatureVos.get(0);
            }
            // Every series gets an object per time even when its source list is null; such a
            // placeholder has no time, value or distance set. An entry whose source list is
            // shorter than timeVos gets a time and a distance but no value.
            if (timeVos != null) {
                for (int i = 0; i < timeVos.size(); i++) {
                    AltitudeVos altitudeVos1 = new AltitudeVos();
                    if (altitudeVos != null) {
                        altitudeVos1.setTime(timeVos.get(i));
                        if (i < altitudeVos.size()) {
                            altitudeVos1.setValue(altitudeVos.get(i));
                            // The strict comparison keeps the first index of the peak; altitudes
                            // 10, 30, 30 give playMaxAltitude 30 and maxAltitudeIndex 1. Only
                            // clearAllData resets the playMax fields, so they only grow across
                            // calls of this method.
                            if (altitudeVos.get(i) > playMaxAltitude) {
                                playMaxAltitude = altitudeVos.get(i);
                                maxAltitudeIndex = i;
                            }
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            altitudeVos1.setDistance(distanceList.get(i));
                        }
                    }
                    altitudeVosList.add(altitudeVos1);
                    CadenceVos cadenceVos1 = new CadenceVos();
                    if (cadenceVos != null) {
                        cadenceVos1.setTime(timeVos.get(i));
                        if (i < cadenceVos.size()) {
                            cadenceVos1.setValue(cadenceVos.get(i));
                            // Because playMaxCadence starts at 0, an all-zero series leaves
                            // maxCadenceIndex at 0. The samples 0, 80, 95, 95 end at 95 with index
                            // 2, since a later equal value does not move it.
                            if (cadenceVos.get(i) > playMaxCadence) {
                                playMaxCadence = cadenceVos.get(i);
                                maxCadenceIndex = i;
                            }
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            cadenceVos1.setDistance(distanceList.get(i));
                        }
                    }
                    cadenceVosList.add(cadenceVos1);
                    HrmVos hrmVos = new HrmVos();
                    if (hrVos != null) {
                        hrmVos.setTime(timeVos.get(i));
                        if (i < hrVos.size()) {
                            hrmVos.setValue(hrVos.get(i));
                            if (hrVos.get(i) > playMaxHr) {
                                playMaxHr = hrVos.get(i);
                                maxHrIndex = i;
                            }
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            hrmVos.setDistance(distanceList.get(i));
                        }
                    }
                    hrmVosList.add(hrmVos);
                    // Motor power, balance and core temperature are copied without any peak or
                    // index tracking.
                    MotorPower motorPower = new MotorPower();
                    if (motorPowerVos != null) {
                        motorPower.setTime(timeVos.get(i));
                        if (i < motorPowerVos.size()) {
                            motorPower.setValue(motorPowerVos.get(i));
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            motorPower.setDistance(distanceList.get(i));
                        }
                    }
                    motorPowerList.add(motorPower);
                    BalancePower balancePower = new BalancePower();
                    if (lrBalanceVos != null) {
                        balancePower.setTime(timeVos.get(i));
                        if (i < lrBalanceVos.size()) {
                            balancePower.setValue(lrBalanceVos.get(i));
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            balancePower.setDistance(distanceList.get(i));
                        }
                    }
                    balancePowerList.add(balancePower);
                    PowerVos powerVos1 = new PowerVos();
                    if (powerVos != null) {
                        powerVos1.setTime(timeVos.get(i));
                        if (i < powerVos.size()) {
                            powerVos1.setValue(powerVos.get(i));
                            if (powerVos.get(i) > playMaxPower) {
                                playMaxPower = powerVos.get(i);
                                maxPowerIndex = i;
                            }
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            powerVos1.setDistance(distanceList.get(i));
                        }
                    }
                    powerVosList.add(powerVos1);
                    SpeedVos speedVos1 = new SpeedVos();
                    if (speedVos != null) {
                        speedVos1.setTime(timeVos.get(i));
                        if (i < speedVos.size()) {
                            speedVos1.setValue(speedVos.get(i));
                            if (speedVos.get(i) > playMaxSpeed) {
                                playMaxSpeed = speedVos.get(i);
                                maxSpeedIndex = i;
                            }
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            speedVos1.setDistance(distanceList.get(i));
                        }
                    }
                    speedVosList.add(speedVos1);
                    TemperatureVos temperatureVos1 = new TemperatureVos();
                    if (temperatureVos != null) {
                        temperatureVos1.setTime(timeVos.get(i));
                        if (i < temperatureVos.size()) {
                            // The first sample replaces whatever minTemp held, including a value
                            // left from an earlier call, so the minimum is always taken over this
                            // call's samples only.
                            if (i == 0) {
                                minTemp = temperatureVos.get(i);
                            } else {
                                if (temperatureVos.get(i) < minTemp) {
                                    minTemp = temperatureVos.get(i);
                                }
                            }
                            temperatureVos1.setValue(temperatureVos.get(i));
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            temperatureVos1.setDistance(distanceList.get(i));
                        }
                    }
                    temperatureVosList.add(temperatureVos1);
                    CoreTempVos coreTempVos = new CoreTempVos();
                    if (coreTemp != null) {
                        coreTempVos.setTime(timeVos.get(i));
                        if (i < coreTemp.size()) {
                            coreTempVos.setValue(coreTemp.get(i));
                        }
                        if (distanceList != null && i < distanceList.size()) {
                            coreTempVos.setDistance(distanceList.get(i));
                        }
                    }
                    coreTempVosList.add(coreTempVos);
                }
            }
        }
        Log.e("record", "speedLineList==" + speedLineList.size());
        Log.e("record", "altitudeVosList==" + altitudeVosList.size());
        Log.e("record", "hrmVosList==" + hrmVosList.size());
        Log.e("record", "cadenceVosList==" + cadenceVosList.size());
        Log.e("record", "powerVosList==" + powerVosList.size());
        Log.e("record", "motorPowerList==" + motorPowerList.size());
        Log.e("record", "temperatureVosList==" + temperatureVosList.size());
        Log.e("record", "coreTempVosList==" + coreTempVosList.size());
        Log.e("record", "balancePowerList==" + balancePowerList.size());
        Log.e("record", "maxSpeedIndex==" + maxSpeedIndex);
        Log.e("record", "maxCadenceIndex==" + maxCadenceIndex);
        Log.e("record", "maxAltitudeIndex==" + maxAltitudeIndex);
        Log.e("record", "maxHrIndex==" + maxHrIndex);
        Log.e("record", "maxPowerIndex==" + maxPowerIndex);

        // Set even when the response had no record data or timeVos was empty. Only clearAllData
        // sets it back to false.
        hasLoadAllData = true;
    }

    /**
     * Indices into timeVos and the series lists, set by loadOtherData; each keeps its value until
     * a strictly larger sample moves it or clearAllData resets it.
     */
    public int maxSpeedIndex;
    public int maxCadenceIndex;
    public int maxAltitudeIndex;
    public int maxHrIndex;
    public int maxPowerIndex;

    /**
     * Decides which series charts to show and whether to show any chart at all. Each flag first
     * needs a non-empty sample list and the summary values it relies on to be present. The later
     * checks then also turn a flag off when its summary maximum is null or zero. The record and
     * summary objects are dereferenced directly, so both must be non-null, along with
     * mMotionDetailsResponse.
     */
    public void checkChart() {
        CyclingRecordResponseVo cyclingRecordResponse = mMotionDetailsResponse.getCyclingRecordResponseVo();
        MotionCyclingResponseVoBean motionCyclingResponseVo = mMotionDetailsResponse.getMotionCyclingResponseVo();
        altitudeFlag = cyclingRecordResponse.getAltitudeVos() != null && cyclingRecordResponse.getAltitudeVos().size() > 0 && motionCyclingResponseVo.getMaxAltitude() != null && motionCyclingResponseVo.getMinAltitude() != null;
        cadenceFlag = cyclingRecordResponse.getCadenceVos() != null && cyclingRecordResponse.getCadenceVos().size() > 0 && motionCyclingResponseVo.getMaxCadence() != null && motionCyclingResponseVo.getAvgCadence() != null;
        hrmFlag = cyclingRecordResponse.getHrVos() != null && cyclingRecordResponse.getHrVos().size() > 0 && motionCyclingResponseVo.getMaxHrm() != null && motionCyclingResponseVo.getAvgHrm() != null;
        powerFlag = cyclingRecordResponse.getPowerVos() != null && cyclingRecordResponse.getPowerVos().size() > 0 && motionCyclingResponseVo.getMaxPower() != null && motionCyclingResponseVo.getAvgPower() != null;
        speedFlag = cyclingRecordResponse.getSpeedVos() != null && cyclingRecordResponse.getSpeedVos().size() > 0 && motionCyclingResponseVo.getMaxSpeed() != null && motionCyclingResponseVo.getAvgSpeed() != null;
        temperatureFlag = cyclingRecordResponse.getTemperatureVos() != null && cyclingRecordResponse.getTemperatureVos().size() > 0 && motionCyclingResponseVo.getMaxTemperature() != null && motionCyclingResponseVo.getAvgTemperature() != null;
        motoPowerFlag = cyclingRecordResponse.getMotorPowerVos() != null && cyclingRecordResponse.getMotorPowerVos().size() > 0 && motionCyclingResponseVo.getMaxMotorPower() != null && motionCyclingResponseVo.getAvgMotorPower() != null;
        // Balance depends only on the single summary value from getLrBalance, rather than on a
        // maximum and average pair.
        balancePowerFlag = cyclingRecordResponse.getLrBalanceVos() != null && cyclingRecordResponse.getLrBalanceVos().size() > 0 && motionCyclingResponseVo.getLrBalance() != null;
        // Core temperature needs the maximum, minimum and average summary values all present,
        // which is the strictest of the nine tests.
        coreTemperatureFlag = cyclingRecordResponse.getCoreTemp() != null && cyclingRecordResponse.getCoreTemp().size() > 0 && motionCyclingResponseVo.getMaxCoreTemperature() != null && motionCyclingResponseVo.getMinCoreTemperature() != null && motionCyclingResponseVo.getAvgCoreTemperature() != null;

        // For example, a speed series with samples but a summary maximum speed of 0 passes the
        // first test and is switched off here.
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxSpeed() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxSpeed() == 0) {
            speedFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxCadence() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxCadence() == 0) {
            cadenceFlag = false;
        }
        // Only the maximum altitude must be non-zero; a minimum altitude of 0 still counts as
        // present.
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxAltitude() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxAltitude() == 0 || mMotionDetailsResponse.getMotionCyclingResponseVo().getMinAltitude() == null) {
            altitudeFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxHrm() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxHrm() == 0) {
            hrmFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxPower() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxPower() == 0) {
            powerFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxMotorPower() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxMotorPower() == 0) {
            motoPowerFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getLrBalance() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getLrBalance() == 0) {
            balancePowerFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxTemperature() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxTemperature() == 0) {
            temperatureFlag = false;
        }
        if (mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxCoreTemperature() == null || mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxCoreTemperature() == 0) {
            coreTemperatureFlag = false;
        }
        Log.e(TAG, "getMaxPower==" + mMotionDetailsResponse.getMotionCyclingResponseVo().getMaxPower());
        Log.e(TAG, "altitudeFlag==" + altitudeFlag);
        Log.e(TAG, "cadenceFlag==" + cadenceFlag);
        Log.e(TAG, "hrmFlag==" + hrmFlag);
        Log.e(TAG, "powerFlag==" + powerFlag);
        Log.e(TAG, "speedFlag==" + speedFlag);
        Log.e(TAG, "temperatureFlag==" + temperatureFlag);
        Log.e(TAG, "motoPowerFlag==" + motoPowerFlag);
        Log.e(TAG, "balanceFlag==" + balancePowerFlag);
        Log.e(TAG, "coreFlag==" + coreTemperatureFlag);
        //判断是否显示缩略图
        isShowChart = speedFlag || cadenceFlag || altitudeFlag || hrmFlag || powerFlag || temperatureFlag || motoPowerFlag || balancePowerFlag || coreTemperatureFlag;
        // the chart needs at least 6 time points
        if (timeVos == null || timeVos.size() < 6) {
            isShowChart = false;
        }
    }

}
