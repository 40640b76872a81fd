/*
 * Serializable description of one route: identity (id, routeNo, name), distance and climb figures,
 * certificate and mark-point lists, and ownership and visibility settings. Some fields have
 * setters, but certifiUrl, ascent, avgUpSlope, pointsList, source, headerUrl, userId, fromDev and
 * descent have only getters. Those read-only fields can only be filled through deserialization or
 * reflection, while cover and desc are write-only. When the object is written as one unit, the
 * list implementations and their CerInfo and MarkPoint elements must also be serializable, or
 * writing throws NotSerializableException.
 */
package com.belrerio.mema.bean;

import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.MarkPoint;

import java.io.Serializable;
import java.util.List;

public class RouteInfo implements Serializable {
    private int routeType;
    private String name;
    private String routeNo;
    private int id;
    private List<CerInfo> certifiUrl;
    private int collectStatus;
    /**
     * distance is a double, so it can hold fractional values, whereas ascent is stored as a whole
     * int.
     */
    private double distance;
    private String route;
    private int ascent;
    private double avgUpSlope;
    private List<MarkPoint> pointsList;
    private String address;
    private int bikeRecommend;
    private int open;
    private int ridingType;
    private int source;
    /**
     * createDate is held as a String, so sorting or comparing by date needs parsing by the caller.
     */
    private String createDate;
    private String headerUrl;
    private long userId;
    /**
     * fromDev has only an is-getter, so it stays false unless deserialization sets it.
     */
    private boolean fromDev;
    /**
     * descent is a double while ascent is an int, so the two climb figures are not stored at the
     * same precision.
     */
    private double descent;
    private String cover;
    private String desc;

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getAscent() {
        return ascent;
    }

    public double getAvgUpSlope() {
        return avgUpSlope;
    }

    public List<MarkPoint> getPointsList() {
        return pointsList;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getBikeRecommend() {
        return bikeRecommend;
    }

    public void setBikeRecommend(int bikeRecommend) {
        this.bikeRecommend = bikeRecommend;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getRidingType() {
        return ridingType;
    }

    public void setRidingType(int ridingType) {
        this.ridingType = ridingType;
    }

    public int getSource() {
        return source;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFromDev() {
        return fromDev;
    }

    public double getDescent() {
        return descent;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
