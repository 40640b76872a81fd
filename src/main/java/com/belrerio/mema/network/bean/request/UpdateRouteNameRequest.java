/*
 * Carries the editable settings of one route: address, name and int selectors for bike
 * recommendation, open status, riding type and route type, along with the int route id and the
 * session value. Ints default to 0 and Strings to null when their setter is not called, so every
 * field holds some value even if never set.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateRouteNameRequest {
    private String address;
    private int bikeRecommend;
    private int id;
    private String name;
    private int openStatus;
    private int ridingType;
    private int routeType;
    private String session;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBikeRecommend(int bikeRecommend) {
        this.bikeRecommend = bikeRecommend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public void setRidingType(int ridingType) {
        this.ridingType = ridingType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
