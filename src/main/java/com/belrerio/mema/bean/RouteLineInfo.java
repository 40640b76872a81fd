/*
 * Carries the data kept for one drawn route: elevation results, road names as strings, GPS points,
 * and the line object for whichever of two map libraries is in use (an AMap Polyline or a Mapbox
 * PolylineAnnotation). It is a plain mutable holder; each setter stores the reference it is given
 * and each getter returns it unchanged, so lists stay shared with whoever set them.
 */
package com.belrerio.mema.bean;

import com.amap.api.maps.model.Polyline;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.belrerio.mema.network.bean.response.ElevationResponse;

import java.util.List;

public class RouteLineInfo {
    private List<ElevationResponse> elevationResponseList;
    private List<String> roadList;
    private List<LatLngBean> gpsList;
    /**
     * Both line fields can be set at once; nothing here makes one exclude the other, and either
     * may be null.
     */
    private Polyline polyline;
    private PolylineAnnotation polylineAnnotation;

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

    public List<LatLngBean> getGpsList() {
        return gpsList;
    }

    public void setGpsList(List<LatLngBean> gpsList) {
        this.gpsList = gpsList;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public PolylineAnnotation getPolylineAnnotation() {
        return polylineAnnotation;
    }

    public void setPolylineAnnotation(PolylineAnnotation polylineAnnotation) {
        this.polylineAnnotation = polylineAnnotation;
    }
}
