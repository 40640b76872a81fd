/*
 * Mutable event carrying the MAC and product number used to reconnect. Both are strings and stay
 * null until their setters run.
 */
package com.belrerio.mema.eventbus;

/**
 * 尾灯升级后重连
 */
public class LedUpgradeReconnectEvent {
    private String mac;
    private String productNo;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }
}
