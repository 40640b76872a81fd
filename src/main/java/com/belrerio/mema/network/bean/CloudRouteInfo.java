/*
 * Read-only description of a saved route: id, cover, name, description, creation date, distance,
 * route data, route number and type. No setter or constructor assigns the fields, so they get
 * values only by reflection.
 */
package com.belrerio.mema.network.bean;

public class CloudRouteInfo {
    private int id;
    private String cover;
    /**
     * createDate is a String here, while Comment and Message keep createDate as a long.
     */
    private String createDate;
    private String desc;
    private int distance;
    private String name;
    private String route;
    private String routeNo;
    private int routeType;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDesc() {
        return desc;
    }

    public int getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getRoute() {
        return route;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public int getRouteType() {
        return routeType;
    }
}
