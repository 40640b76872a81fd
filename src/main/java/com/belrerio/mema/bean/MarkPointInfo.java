/*
 * Mutable description of a marked map point: a PointTypeEntity from the database layer, name, lat
 * and lng, an integer altitude, an id, road text and a list of picture strings. Every setter
 * stores its value with no cross-checks, so lat, lng and latLng can disagree.
 */
package com.belrerio.mema.bean;

import com.belrerio.mema.db.entity.PointTypeEntity;

import java.util.List;

public class MarkPointInfo {
    private PointTypeEntity pointTypeEntity;
    private String name;
    private double lat;
    private double lng;
    private int altitude;
    private int id;
    private String road;
    /**
     * latLng can only be written: there is no getter, so nothing in this class reads it back.
     */
    private String latLng;
    /**
     * The list reference is stored as given, so later changes the caller makes through it show up
     * here.
     */
    private List<String> picList;

    public PointTypeEntity getPointTypeEntity() {
        return pointTypeEntity;
    }

    public void setPointTypeEntity(PointTypeEntity pointTypeEntity) {
        this.pointTypeEntity = pointTypeEntity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }
}
