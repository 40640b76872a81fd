/*
 * Temperature scales with a Chinese label and an int code, 0 or 1, laid out like Unit.
 */
package com.belrerio.mema.constant;

public enum UnitTemperature {
    METRIC("摄氏度", 0),
    IMPERIAL("华摄氏度", 1);
    public final int value;
    public final String name;
    UnitTemperature(String name,int value) {
        this.value = value;
        this.name=name;
    }
}
