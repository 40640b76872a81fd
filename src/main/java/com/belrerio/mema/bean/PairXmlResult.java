/*
 * Bundles separate outputs: a GPS coordinate list, elevation responses, road names, a waypoint
 * list, and maximum and minimum altitude. Each part has its own setter and any may be left null.
 * Consumers must therefore not assume that every list is present or that the lists share a length.
 */
package com.belrerio.mema.bean;

import com.belrerio.mema.network.bean.response.ElevationResponse;

import java.util.List;

public class PairXmlResult {
    private List<LatLngBean> gpsLatLngList;
    private List<ElevationResponse> elevationResponseList;
    private List<String> roadList;
    private List<LatLngBean> wptList;
    /**
     * The altitude bounds are boxed Doubles, so null means "not set" and must be checked before
     * unboxing.
     */
    private Double maxAltitude;
    private Double minAltitude;

    public List<LatLngBean> getGpsLatLngList() {
        return gpsLatLngList;
    }

    public void setGpsLatLngList(List<LatLngBean> gpsLatLngList) {
        this.gpsLatLngList = gpsLatLngList;
    }

    public List<ElevationResponse> getElevationResponseList() {
        return elevationResponseList;
    }

    public void setElevationResponseList(List<ElevationResponse> elevationResponseList) {
        this.elevationResponseList = elevationResponseList;
    }

    public List<String> getRoadList() {
        return roadList;
    }

    public void setRoadList(List<String> roadList) {
        this.roadList = roadList;
    }

    public List<LatLngBean> getWptList() {
        return wptList;
    }

    public void setWptList(List<LatLngBean> wptList) {
        this.wptList = wptList;
    }

    public Double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(Double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(Double minAltitude) {
        this.minAltitude = minAltitude;
    }
}
