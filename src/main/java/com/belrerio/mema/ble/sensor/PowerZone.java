/*
 * Holds an int ftp and six zone values, zone2 through zone7, each written by its own setter. There
 * is no zone1 field and no getter, so the class only collects values. All of them stay 0 until
 * set.
 */
package com.belrerio.mema.ble.sensor;

public class PowerZone {
    private int ftp;
    private int zone2;
    private int zone3;
    private int zone4;
    private int zone5;
    private int zone6;
    private int zone7;

    public void setFtp(int ftp) {
        this.ftp = ftp;
    }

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

    public void setZone6(int zone6) {
        this.zone6 = zone6;
    }

    public void setZone7(int zone7) {
        this.zone7 = zone7;
    }
}
