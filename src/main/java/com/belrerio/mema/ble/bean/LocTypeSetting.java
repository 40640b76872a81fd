package com.belrerio.mema.ble.bean;

/**
 * Holds a mode and a support type.
 */
public class LocTypeSetting {
    private int mode;
    /**
     * Boxed so it can be null, which toString prints as "null".
     */
    private Integer supportType;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Integer getSupportType() {
        return supportType;
    }

    public void setSupportType(Integer supportType) {
        this.supportType = supportType;
    }

    @Override
    public String toString() {
        return "LocTypeSetting{" +
                "mode=" + mode +
                ", supportType=" + supportType +
                '}';
    }
}
