/*
 * Measurement systems with int codes 0 and 1; the name field holds a Chinese label, while name()
 * returns the constant.
 */
package com.belrerio.mema.constant;

public enum Unit {
    METRIC("公制", 0),
    IMPERIAL("英制", 1);
    public final int value;
    public final String name;
    Unit(String name,int value) {
        this.value = value;
        this.name=name;
    }
}
