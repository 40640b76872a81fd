/*
 * Plain holder for an auto-lap setting: an int type and state plus distance, lat, lng and time,
 * with getters, setters and a toString that lists all six.
 */
package com.belrerio.mema.ble.bean;

public class AutoLapSetting {
    private int type;
    private int state;
    private int distance;
    /**
     * Lat and lng are ints, not doubles as in WptInfo, and this class applies no scale to turn
     * them into degrees.
     */
    private int lat;
    private int lng;
    private int time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints the raw ints in field order, with no unit or scaling.
        return "AutoLapSetting{" +
                "type=" + type +
                ", state=" + state +
                ", distance=" + distance +
                ", lat=" + lat +
                ", lng=" + lng +
                ", time=" + time +
                '}';
    }
}
