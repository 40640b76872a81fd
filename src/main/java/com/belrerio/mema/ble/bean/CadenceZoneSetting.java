/*
 * Holds five int values, value1 to value5, each set separately. Nothing checks their order or
 * range.
 */
package com.belrerio.mema.ble.bean;

public class CadenceZoneSetting {
    /**
     * The fields are independent: any int, including zero or a negative, is stored as given.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int value5;

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public int getValue3() {
        return value3;
    }

    public void setValue3(int value3) {
        this.value3 = value3;
    }

    public int getValue4() {
        return value4;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }

    public int getValue5() {
        return value5;
    }

    public void setValue5(int value5) {
        this.value5 = value5;
    }
}
