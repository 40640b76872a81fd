/*
 * Immutable event: the type and MAC are fixed at construction, so a receiver sees exactly the
 * values that were posted.
 */
package com.belrerio.mema.eventbus;

/**
 * 设备操作变化：0、1 重建页面，其他为切换到 mac 对应设备
 */
public class DeviceOpChangeEvent {
    private final int type;
    private final String mac;

    public DeviceOpChangeEvent(int type, String mac) {
        this.type = type;
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }
}
