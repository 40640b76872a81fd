/*
 * Holds distance, navi, product, speed and time as ints. They are written through setters, and
 * within this class only toString reads them back.
 */
package com.belrerio.mema.ble.bean;

public class NaviInfo {
    private int distance;
    private int navi;
    private int product;
    private int speed;
    private int time;

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setNavi(int navi) {
        this.navi = navi;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints all five in field order with no units, so the text shows the raw ints.
        return "NaviInfo{" +
                "distance=" + distance +
                ", navi=" + navi +
                ", product=" + product +
                ", speed=" + speed +
                ", time=" + time +
                '}';
    }
}
