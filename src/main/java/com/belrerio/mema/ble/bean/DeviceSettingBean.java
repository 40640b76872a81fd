/*
 * Holds the device settings that OldDeviceHelper decodes from an A002 scope 0x04 answer: language,
 * time type, sound, information switch, odo and altitude, all as ints.
 */
package com.belrerio.mema.ble.bean;

public class DeviceSettingBean {
    private int timeType;
    private int informationSwitch;
    /**
     * Filled from a signed 4-byte big-endian read, so a top byte of 0x80 or more arrives as a
     * negative value.
     */
    private int altitude;
    private int sound;
    private int selectLanguage;
    /**
     * Filled by the same signed 4-byte read as altitude.
     */
    private int odo;

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getInformationSwitch() {
        return informationSwitch;
    }

    public void setInformationSwitch(int informationSwitch) {
        this.informationSwitch = informationSwitch;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getSelectLanguage() {
        return selectLanguage;
    }

    public void setSelectLanguage(int selectLanguage) {
        this.selectLanguage = selectLanguage;
    }

    public int getOdo() {
        return odo;
    }

    public void setOdo(int odo) {
        this.odo = odo;
    }
}
