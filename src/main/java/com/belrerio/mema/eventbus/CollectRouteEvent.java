/*
 * Mutable event carrying a route's int id, which stays 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 收藏路书
 */
public class CollectRouteEvent {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
