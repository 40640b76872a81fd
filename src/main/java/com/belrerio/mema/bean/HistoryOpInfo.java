/*
 * Records one map marking operation in the edit history. It holds an int operation type, a
 * position, the MarkPointInfo involved, and map handles of two kinds: an AMap Marker and LatLng,
 * and a Mapbox Point and PointAnnotation. It is a plain bean; nothing here applies or reverses the
 * operation.
 */
package com.belrerio.mema.bean;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;

/**
 * 记录历史事件的操作
 */
public class HistoryOpInfo {


    /**
     * An int code with no constants defined in this class, so whoever writes and reads it must
     * agree on its values.
     */
    private int opType;

    private int markPos;

    private MarkPointInfo markPointInfo;

    private Marker marker;

    /**
     * AMap-typed coordinate, matched by name with lastMarkBPoint, which is the Mapbox-typed one.
     * The class does not keep the two in step.
     */
    private LatLng lastMarkBLatLon;

    private Point lastMarkBPoint;

    /**
     * Mapbox annotation handle, held next to the AMap marker field. Either may be null, depending
     * on which was set.
     */
    private PointAnnotation point;

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getMarkPos() {
        return markPos;
    }

    public void setMarkPos(int markPos) {
        this.markPos = markPos;
    }

    public MarkPointInfo getMarkPointInfo() {
        return markPointInfo;
    }

    public void setMarkPointInfo(MarkPointInfo markPointInfo) {
        this.markPointInfo = markPointInfo;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public LatLng getLastMarkBLatLon() {
        return lastMarkBLatLon;
    }

    public void setLastMarkBLatLon(LatLng lastMarkBLatLon) {
        this.lastMarkBLatLon = lastMarkBLatLon;
    }

    public Point getLastMarkBPoint() {
        return lastMarkBPoint;
    }

    public void setLastMarkBPoint(Point lastMarkBPoint) {
        this.lastMarkBPoint = lastMarkBPoint;
    }

    public PointAnnotation getPoint() {
        return point;
    }

    public void setPoint(PointAnnotation point) {
        this.point = point;
    }
}
