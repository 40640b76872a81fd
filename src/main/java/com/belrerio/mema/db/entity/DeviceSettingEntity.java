/*
 * Holds one user's settings for one device, keyed by userId and macAddress under a nullable Long
 * id. Two settings use Integer so they can be null; every other setting is a primitive int that
 * defaults to 0. Values pass through the constructor or setters unchanged, so any range or meaning
 * is decided elsewhere.
 */
package com.belrerio.mema.db.entity;

public class DeviceSettingEntity {
    private Long id;
    private long userId;
    private String macAddress;
    /**
     * Integer rather than int, so it is null on an object from the no-argument constructor;
     * unboxing that null into an int, for example int v = getCallEnable(), throws
     * NullPointerException.
     */
    private Integer callEnable;
    /**
     * Same nullability as callEnable; a caller must check for null before comparing the value to
     * an int.
     */
    private Integer msgEnable;
    /**
     * Stored as given, with no unit or range check; 0 is both the default and a storable value.
     */
    private int maintainTime;
    /**
     * This switch and its distance are separate fields; turning the switch off does not clear the
     * distance.
     */
    private int maintainDistanceSwitch;
    private int maintainDistance;
    /**
     * A second switch-and-distance pair kept apart from maintainDistanceSwitch and
     * maintainDistance; nothing here keeps the two pairs consistent.
     */
    private int commonMaintainDistanceSwitch;
    private int commonMaintainDistance;
    /**
     * A plain int with no bounds enforced here, so negative values are stored as given.
     */
    private int altitude;
    private int informationSwitch;
    private int odo;
    /**
     * Any int is accepted; nothing here maps it to a language or rejects unknown codes.
     */
    private int selectLanguage;
    private int sound;
    /**
     * Any int is accepted; the class defines no constants for it.
     */
    private int timeType;

    /**
     * Passing an int literal for callEnable or msgEnable autoboxes it, and passing null leaves the
     * field null. The remaining settings are consecutive ints, so a positional swap compiles
     * without error.
     */
    public DeviceSettingEntity(Long id, long userId, String macAddress, Integer callEnable, Integer msgEnable, int maintainTime, int maintainDistanceSwitch, int maintainDistance, int commonMaintainDistanceSwitch, int commonMaintainDistance, int altitude, int informationSwitch, int odo, int selectLanguage, int sound, int timeType) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.callEnable = callEnable;
        this.msgEnable = msgEnable;
        this.maintainTime = maintainTime;
        this.maintainDistanceSwitch = maintainDistanceSwitch;
        this.maintainDistance = maintainDistance;
        this.commonMaintainDistanceSwitch = commonMaintainDistanceSwitch;
        this.commonMaintainDistance = commonMaintainDistance;
        this.altitude = altitude;
        this.informationSwitch = informationSwitch;
        this.odo = odo;
        this.selectLanguage = selectLanguage;
        this.sound = sound;
        this.timeType = timeType;
    }

    public DeviceSettingEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * May return null; see the field note before unboxing.
     */
    public Integer getCallEnable() {
        return this.callEnable;
    }

    public void setCallEnable(Integer callEnable) {
        this.callEnable = callEnable;
    }

    public Integer getMsgEnable() {
        return this.msgEnable;
    }

    public void setMsgEnable(Integer msgEnable) {
        this.msgEnable = msgEnable;
    }

    public int getMaintainTime() {
        return this.maintainTime;
    }

    public void setMaintainTime(int maintainTime) {
        this.maintainTime = maintainTime;
    }

    public int getMaintainDistanceSwitch() {
        return this.maintainDistanceSwitch;
    }

    public void setMaintainDistanceSwitch(int maintainDistanceSwitch) {
        this.maintainDistanceSwitch = maintainDistanceSwitch;
    }

    public int getMaintainDistance() {
        return this.maintainDistance;
    }

    public void setMaintainDistance(int maintainDistance) {
        this.maintainDistance = maintainDistance;
    }

    public int getCommonMaintainDistanceSwitch() {
        return this.commonMaintainDistanceSwitch;
    }

    public void setCommonMaintainDistanceSwitch(int commonMaintainDistanceSwitch) {
        this.commonMaintainDistanceSwitch = commonMaintainDistanceSwitch;
    }

    public int getCommonMaintainDistance() {
        return this.commonMaintainDistance;
    }

    public void setCommonMaintainDistance(int commonMaintainDistance) {
        this.commonMaintainDistance = commonMaintainDistance;
    }

    public int getAltitude() {
        return this.altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getInformationSwitch() {
        return this.informationSwitch;
    }

    public void setInformationSwitch(int informationSwitch) {
        this.informationSwitch = informationSwitch;
    }

    public int getOdo() {
        return this.odo;
    }

    public void setOdo(int odo) {
        this.odo = odo;
    }

    public int getSelectLanguage() {
        return this.selectLanguage;
    }

    public void setSelectLanguage(int selectLanguage) {
        this.selectLanguage = selectLanguage;
    }

    public int getSound() {
        return this.sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getTimeType() {
        return this.timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
