/*
 * Wraps a single int count, which reads 0 when never filled.
 */
package com.belrerio.mema.network.bean.response;

public class NoticeCountResponse {
    private int count;

    public int getCount() {
        return count;
    }
}
