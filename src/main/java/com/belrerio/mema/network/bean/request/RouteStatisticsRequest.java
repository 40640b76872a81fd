/*
 * Holds a data-type selector and a route id, both ints that stay 0 when not set; there is no
 * session field.
 */
package com.belrerio.mema.network.bean.request;

public class RouteStatisticsRequest {
    private int dataTypes;
    private int routeId;

    public void setDataTypes(int dataTypes) {
        this.dataTypes = dataTypes;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
}
