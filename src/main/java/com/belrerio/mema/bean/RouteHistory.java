/*
 * Gathers the data of one route: road segments as nested string lists, waypoints, marked points,
 * summary totals, elevation chart data, and per-segment elevation and GPS lists. Every field is
 * set and read through plain setters and getters, and no field is computed from another. Three of
 * the fields are lists of lists, and the class does not check that their outer sizes match.
 */
package com.belrerio.mema.bean;

import com.belrerio.mema.network.bean.response.ElevationResponse;

import java.util.List;

public class RouteHistory {

    /**
     * Each inner list holds strings, which are not parsed or checked here. The reference is stored
     * as given, so the caller's list is shared.
     */
    private List<List<String>> allRoadList;

    public List<List<String>> getAllRoadList() {
        return allRoadList;
    }

    public void setAllRoadList(List<List<String>> allRoadList) {
        this.allRoadList = allRoadList;
    }

    private List<WptInfo> wptInfoList;

    public List<WptInfo> getWptInfoList() {
        return wptInfoList;
    }

    public void setWptInfoList(List<WptInfo> wptInfoList) {
        this.wptInfoList = wptInfoList;
    }

    private List<MarkPointInfo> markPointInfoList;

    public List<MarkPointInfo> getMarkPointInfoList() {
        return markPointInfoList;
    }

    public void setMarkPointInfoList(List<MarkPointInfo> markPointInfoList) {
        this.markPointInfoList = markPointInfoList;
    }

    private double sumDistance;
    /**
     * Only sumAscent is an int; the other totals are doubles. Setting it from a computed double
     * needs an explicit cast, which drops the fraction, so 12.8 becomes 12.
     */
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double minAltitude;
    private double maxAltitude;

    public double getSumDistance() {
        return sumDistance;
    }

    public void setSumDistance(double sumDistance) {
        this.sumDistance = sumDistance;
    }

    public int getSumAscent() {
        return sumAscent;
    }

    public void setSumAscent(int sumAscent) {
        this.sumAscent = sumAscent;
    }

    public double getSumDescent() {
        return sumDescent;
    }

    public void setSumDescent(double sumDescent) {
        this.sumDescent = sumDescent;
    }

    public double getAvgUpSlope() {
        return avgUpSlope;
    }

    public void setAvgUpSlope(double avgUpSlope) {
        this.avgUpSlope = avgUpSlope;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    /**
     * Chart-ready data: the distance-elevation pairs and the level analysis. It is stored as given
     * and not rebuilt here from allElevationResponseList or allGpsList, so after the source lists
     * change it must be set again.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    public DisEleListEleAnalysisVo getAltitudeChartData() {
        return altitudeChartData;
    }

    public void setAltitudeChartData(DisEleListEleAnalysisVo altitudeChartData) {
        this.altitudeChartData = altitudeChartData;
    }

    /**
     * The outer list holds one inner list of ElevationResponse per group. The reference is stored,
     * not copied.
     */
    private List<List<ElevationResponse>> allElevationResponseList;

    public List<List<ElevationResponse>> getAllElevationResponseList() {
        return allElevationResponseList;
    }

    public void setAllElevationResponseList(List<List<ElevationResponse>> allElevationResponseList) {
        this.allElevationResponseList = allElevationResponseList;
    }

    /**
     * Same nested shape as the elevation lists, but of LatLngBean points. It is stored by
     * reference, so the caller's changes show here.
     */
    private List<List<LatLngBean>> allGpsList;

    public List<List<LatLngBean>> getAllGpsList() {
        return allGpsList;
    }

    public void setAllGpsList(List<List<LatLngBean>> allGpsList) {
        this.allGpsList = allGpsList;
    }
}
