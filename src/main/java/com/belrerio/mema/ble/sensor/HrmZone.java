/*
 * Holds four int zone values, zone2 through zone5, each written by its own setter. There is no
 * zone1 field and no getter.
 */
package com.belrerio.mema.ble.sensor;

public class HrmZone {
    private int zone2;
    private int zone3;
    private int zone4;
    private int zone5;

    public void setZone2(int zone2) {
        this.zone2 = zone2;
    }

    public void setZone3(int zone3) {
        this.zone3 = zone3;
    }

    public void setZone4(int zone4) {
        this.zone4 = zone4;
    }

    public void setZone5(int zone5) {
        this.zone5 = zone5;
    }
}
