/*
 * Holds a speed and a state with getters, setters and a toString.
 */
package com.belrerio.mema.ble.bean;

public class AutoStopSetting {
    /**
     * Boxed, so speed may be null; toString then prints speed=null.
     */
    private Integer speed;
    private int state;

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AutoStopSetting{" +
                "speed=" + speed +
                ", state=" + state +
                '}';
    }
}
