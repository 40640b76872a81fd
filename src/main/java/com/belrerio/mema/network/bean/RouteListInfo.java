/*
 * Holds one route in a route list. Only collection and name can be changed here; every other field
 * has just a getter and is filled from outside.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class RouteListInfo {
    private int id;
    private int collection;
    private List<CerInfo> certifiUrl;
    /**
     * source and startDist are boxed types, so they can be null where the int and double fields
     * would read 0. Callers must null-check them before unboxing, or a NullPointerException
     * follows.
     */
    private Integer source;
    private String routeNo;
    private long userId;
    private String name;
    private Double startDist;
    private int ascent;
    private double avgUpSlope;
    private String cover;
    private double distance;
    /**
     * The creation date is kept as a String here, not as a long timestamp, and this class does no
     * parsing of it.
     */
    private String createDate;
    private int routeType;

    public int getId() {
        return id;
    }

    public int getCollection() {
        return collection;
    }

    /**
     * Changes only this local object. Nothing here sends the new value anywhere.
     */
    public void setCollection(int collection) {
        this.collection = collection;
    }

    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public Integer getSource() {
        return source;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getStartDist() {
        return startDist;
    }

    public int getAscent() {
        return ascent;
    }

    public double getAvgUpSlope() {
        return avgUpSlope;
    }

    public String getCover() {
        return cover;
    }

    public double getDistance() {
        return distance;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getRouteType() {
        return routeType;
    }
}
