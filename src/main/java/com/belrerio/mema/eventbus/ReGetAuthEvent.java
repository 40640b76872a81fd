/*
 * Asks for authorisation to be obtained again for the platform identified by an integer type.
 */
package com.belrerio.mema.eventbus;

/**
 * 再获取授权
 */
public class ReGetAuthEvent {
    private int platformType;

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
