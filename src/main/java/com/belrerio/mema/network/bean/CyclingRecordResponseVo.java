/*
 * Holds a recorded activity as one sample list per channel: speed, time, altitude, heart rate,
 * cadence, core temperature, distance, left/right balance, motor power, power, temperature and
 * coordinates. Every setter stores the caller's list itself, not a copy, and each list is null
 * until set. Nothing here checks that the lists have equal lengths, so code that pairs them by
 * index must check that itself.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class CyclingRecordResponseVo {
    private List<Integer> speedVos;
    /**
     * timeVos and distanceVos use Long elements, so they hold values beyond the int limit of
     * 2147483647.
     */
    private List<Long> timeVos;
    /**
     * altitudeVos and coreTemp hold Doubles while the other numeric series hold Integers or Longs,
     * so moving values between them needs conversion.
     */
    private List<Double> altitudeVos;
    private List<Integer> hrVos;
    private List<Integer> cadenceVos;
    private List<Double> coreTemp;
    private List<Long> distanceVos;
    private List<Integer> lrBalanceVos;
    private List<Integer> motorPowerVos;
    private List<Integer> powerVos;
    private List<Integer> temperatureVos;
    /**
     * Each inner list holds one point's coordinate values as text; this class fixes neither their
     * count nor their order.
     */
    private List<List<String>> latLonVos;

    public List<Integer> getSpeedVos() {
        return speedVos;
    }

    public void setSpeedVos(List<Integer> speedVos) {
        this.speedVos = speedVos;
    }

    public List<Long> getTimeVos() {
        return timeVos;
    }

    public void setTimeVos(List<Long> timeVos) {
        this.timeVos = timeVos;
    }

    public List<Double> getAltitudeVos() {
        return altitudeVos;
    }

    public void setAltitudeVos(List<Double> altitudeVos) {
        this.altitudeVos = altitudeVos;
    }

    public List<Integer> getHrVos() {
        return hrVos;
    }

    public void setHrVos(List<Integer> hrVos) {
        this.hrVos = hrVos;
    }

    public List<Integer> getCadenceVos() {
        return cadenceVos;
    }

    public void setCadenceVos(List<Integer> cadenceVos) {
        this.cadenceVos = cadenceVos;
    }

    public List<Double> getCoreTemp() {
        return coreTemp;
    }

    public void setCoreTemp(List<Double> coreTemp) {
        this.coreTemp = coreTemp;
    }

    public List<Long> getDistanceVos() {
        return distanceVos;
    }

    public void setDistanceVos(List<Long> distanceVos) {
        this.distanceVos = distanceVos;
    }

    public List<Integer> getLrBalanceVos() {
        return lrBalanceVos;
    }

    public void setLrBalanceVos(List<Integer> lrBalanceVos) {
        this.lrBalanceVos = lrBalanceVos;
    }

    public List<Integer> getMotorPowerVos() {
        return motorPowerVos;
    }

    public void setMotorPowerVos(List<Integer> motorPowerVos) {
        this.motorPowerVos = motorPowerVos;
    }

    public List<Integer> getPowerVos() {
        return powerVos;
    }

    public void setPowerVos(List<Integer> powerVos) {
        this.powerVos = powerVos;
    }

    public List<Integer> getTemperatureVos() {
        return temperatureVos;
    }

    public void setTemperatureVos(List<Integer> temperatureVos) {
        this.temperatureVos = temperatureVos;
    }

    public List<List<String>> getLatLonVos() {
        return latLonVos;
    }

    public void setLatLonVos(List<List<String>> latLonVos) {
        this.latLonVos = latLonVos;
    }
}
