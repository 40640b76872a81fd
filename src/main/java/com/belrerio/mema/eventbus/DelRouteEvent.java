/*
 * Mutable event carrying a route's int id, which is 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 删除路书
 */
public class DelRouteEvent {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
