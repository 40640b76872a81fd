/*
 * Wraps one int id, which reads as 0 if never filled.
 */
package com.belrerio.mema.network.bean.response;

public class IdResponse {
    private int id;

    public int getId() {
        return id;
    }
}
