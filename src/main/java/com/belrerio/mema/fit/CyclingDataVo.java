/*
 * Holds the collected state of one ride conversion as a mutable bean: a session object, a lap
 * list, a set of per-field value lists, counters, zone arrays and boundary arrays, all reached
 * through plain getters and setters. Every list and the three zone and grage arrays start empty or
 * zeroed rather than null, so callers can append or increment without a setup step. The two
 * boundary arrays start null and must be set before use. Getters return the stored object itself,
 * so changes made through a returned list or array change this instance's state.
 */
package com.belrerio.mema.fit;

import java.util.ArrayList;
import java.util.List;

public class CyclingDataVo {

    /**
     * Created eagerly, so getSessionVo returns null only after setSessionVo has been given null.
     */
    private ConverseCyclingSessionVo sessionVo = new ConverseCyclingSessionVo();
    private List<ConverseCyclingLapVo> cyclingLapList = new ArrayList<>();

    /**
     * Each list below starts as its own empty ArrayList. The getter returns that same instance, so
     * adding to the returned list fills this object directly, while a setter swaps in the caller's
     * list reference.
     */
    private List<Long> timeList = new ArrayList<>();

    private List<Long> distanceList = new ArrayList<>();

    private List<Double> altitudeList = new ArrayList<>();

    private List<Integer> temperatureList = new ArrayList<>();

    /**
     * Each element is itself a list of strings. The size and order of the inner lists are decided
     * by the code that adds them, not here.
     */
    private List<List<String>> latLonList = new ArrayList<>();

    private List<Integer> speedList = new ArrayList<>();

    private List<Integer> cadList = new ArrayList<>();

    private List<Integer> hrList = new ArrayList<>();

    private List<Integer> powerList = new ArrayList<>();

    private List<Integer> lrList = new ArrayList<>();

    private List<Integer> motorPowerList = new ArrayList<>();

    private List<Double> coreTempList = new ArrayList<>();

    private List<Long> riseList = new ArrayList<>();

    /**
     * Both values start at zero and change only through their setters.
     */
    private long converseTime = 0;

    private long seconds = 0;

    /**
     * Starts with five zeroed slots, but setHrDataZone can install an array of any length. Code
     * that indexes it should not assume five slots after a set.
     */
    private int[] hrDataZone = new int[5];
    private int hrSign = 0;
    private long hrLastTime = 0;

    /**
     * Seven slots, zeroed by Java array initialization, so counting can begin on a fresh instance
     * with no reset.
     */
    private int[] powerDataZone = new int[7];
    private int powerSign = 0;
    private long powerLastTime = 0;

    /**
     * Three long slots, with a separate distance and sign beside them, all starting at zero.
     */
    private long[] grageData = new long[3];
    private long grageDistance = 0;
    private int grageSign = 0;

    /**
     * Defaults to true, so a fresh instance reports filtering on until setFilterPosition(false) is
     * called.
     */
    private boolean  filterPosition = true;

    /**
     * Unlike the other arrays, this and hrZoneHighBoundary stay null until set. Any reader must
     * check for null or make sure the setter ran first.
     */
    private Integer[] powerZoneHighBoundary;

    private Short[] hrZoneHighBoundary;

    public ConverseCyclingSessionVo getSessionVo() {
        return sessionVo;
    }

    public void setSessionVo(ConverseCyclingSessionVo sessionVo) {
        this.sessionVo = sessionVo;
    }

    public List<ConverseCyclingLapVo> getCyclingLapList() {
        return cyclingLapList;
    }

    public void setCyclingLapList(List<ConverseCyclingLapVo> cyclingLapList) {
        this.cyclingLapList = cyclingLapList;
    }

    public List<Long> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<Long> timeList) {
        this.timeList = timeList;
    }

    public List<Long> getDistanceList() {
        return distanceList;
    }

    public void setDistanceList(List<Long> distanceList) {
        this.distanceList = distanceList;
    }

    public List<Double> getAltitudeList() {
        return altitudeList;
    }

    public void setAltitudeList(List<Double> altitudeList) {
        this.altitudeList = altitudeList;
    }

    public List<Integer> getTemperatureList() {
        return temperatureList;
    }

    public void setTemperatureList(List<Integer> temperatureList) {
        this.temperatureList = temperatureList;
    }

    public List<List<String>> getLatLonList() {
        return latLonList;
    }

    public void setLatLonList(List<List<String>> latLonList) {
        this.latLonList = latLonList;
    }

    public List<Integer> getSpeedList() {
        return speedList;
    }

    public void setSpeedList(List<Integer> speedList) {
        this.speedList = speedList;
    }

    public List<Integer> getCadList() {
        return cadList;
    }

    public void setCadList(List<Integer> cadList) {
        this.cadList = cadList;
    }

    public List<Integer> getHrList() {
        return hrList;
    }

    public void setHrList(List<Integer> hrList) {
        this.hrList = hrList;
    }

    public List<Integer> getPowerList() {
        return powerList;
    }

    public void setPowerList(List<Integer> powerList) {
        this.powerList = powerList;
    }

    public List<Integer> getLrList() {
        return lrList;
    }

    public void setLrList(List<Integer> lrList) {
        this.lrList = lrList;
    }

    public List<Integer> getMotorPowerList() {
        return motorPowerList;
    }

    public void setMotorPowerList(List<Integer> motorPowerList) {
        this.motorPowerList = motorPowerList;
    }

    public long getConverseTime() {
        return converseTime;
    }

    public void setConverseTime(long converseTime) {
        this.converseTime = converseTime;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Returns the live array, so incrementing an element through it updates this object's counts
     * without a setter call.
     */
    public int[] getHrDataZone() {
        return hrDataZone;
    }

    public void setHrDataZone(int[] hrDataZone) {
        this.hrDataZone = hrDataZone;
    }

    public int getHrSign() {
        return hrSign;
    }

    public void setHrSign(int hrSign) {
        this.hrSign = hrSign;
    }

    public long getHrLastTime() {
        return hrLastTime;
    }

    public void setHrLastTime(long hrLastTime) {
        this.hrLastTime = hrLastTime;
    }

    public int[] getPowerDataZone() {
        return powerDataZone;
    }

    public void setPowerDataZone(int[] powerDataZone) {
        this.powerDataZone = powerDataZone;
    }

    public int getPowerSign() {
        return powerSign;
    }

    public void setPowerSign(int powerSign) {
        this.powerSign = powerSign;
    }

    public long getPowerLastTime() {
        return powerLastTime;
    }

    public void setPowerLastTime(long powerLastTime) {
        this.powerLastTime = powerLastTime;
    }

    /**
     * Same live-array behaviour as the zone getters: writes to the returned slots land in this
     * object.
     */
    public long[] getGrageData() {
        return grageData;
    }

    public void setGrageData(long[] grageData) {
        this.grageData = grageData;
    }

    public long getGrageDistance() {
        return grageDistance;
    }

    public void setGrageDistance(long grageDistance) {
        this.grageDistance = grageDistance;
    }

    public int getGrageSign() {
        return grageSign;
    }

    public void setGrageSign(int grageSign) {
        this.grageSign = grageSign;
    }

    /**
     * Uses the boolean "is" getter form, so bean tools see the property as filterPosition.
     */
    public boolean isFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(boolean filterPosition) {
        this.filterPosition = filterPosition;
    }

    public List<Double> getCoreTempList() {
        return coreTempList;
    }

    public void setCoreTempList(List<Double> coreTempList) {
        this.coreTempList = coreTempList;
    }

    /**
     * Returns null when no boundaries have been set, because the field has no initial value.
     */
    public Integer[] getPowerZoneHighBoundary() {
        return powerZoneHighBoundary;
    }

    public void setPowerZoneHighBoundary(Integer[] powerZoneHighBoundary) {
        this.powerZoneHighBoundary = powerZoneHighBoundary;
    }

    /**
     * Elements are boxed Short values, so individual slots may also be null, not just the array.
     */
    public Short[] getHrZoneHighBoundary() {
        return hrZoneHighBoundary;
    }

    public void setHrZoneHighBoundary(Short[] hrZoneHighBoundary) {
        this.hrZoneHighBoundary = hrZoneHighBoundary;
    }

    public List<Long> getRiseList() {
        return riseList;
    }

    /**
     * Replaces the list reference and drops the previous list from this object. Passing null makes
     * getRiseList return null.
     */
    public void setRiseList(List<Long> riseList) {
        this.riseList = riseList;
    }
}
