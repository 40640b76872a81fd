/*
 * Pairs a display value with its unit label as one immutable object.
 */
package com.belrerio.mema.network.bean;

/**
 * A value already converted to the user's unit setting, with the label of that unit.
 */
public class UnitBean {
    /**
     * Both fields are final and set once in the constructor, so an instance never changes after it
     * is built. Null arguments are stored as given.
     */
    private final String value;
    private final String unit;

    public UnitBean(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
