/*
 * Mutable event collecting the route details to send: an int distance, and the route's number, URL
 * and name as strings. Each field is set separately and stays 0 or null if its setter is skipped,
 * so a sender should fill in all four before posting.
 */
package com.belrerio.mema.eventbus;

/**
 * 发送路书到设备
 */
public class SendRouteToDevEvent {
    private int distance;
    private String routeNo;
    private String routeUrl;
    private String routeName;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
