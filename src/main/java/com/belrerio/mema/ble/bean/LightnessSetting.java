/*
 * Holds one lightness value, with a getter, a setter and a readable toString.
 */
package com.belrerio.mema.ble.bean;

public class LightnessSetting {
    private int lightness;

    public int getLightness() {
        return lightness;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    @Override
    public String toString() {
        return "LightnessSetting{" +
                "lightness=" + lightness +
                '}';
    }
}
