/*
 * Passes the route chosen for linking to subscribers; the RouteListInfo reference is stored and
 * returned unchanged.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.RouteListInfo;

/**
 * 绑定联系线路
 */
public class SelectLinkRoteEvent {
    private RouteListInfo routeListInfo;

    public RouteListInfo getRouteListInfo() {
        return routeListInfo;
    }

    public void setRouteListInfo(RouteListInfo routeListInfo) {
        this.routeListInfo = routeListInfo;
    }
}
