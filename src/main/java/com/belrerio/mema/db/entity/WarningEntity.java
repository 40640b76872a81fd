/*
 * Holds one user's warning and display settings as plain mutable fields. They are filled either
 * through the all-argument constructor or through the no-argument constructor followed by setters.
 * Each limit is a pair of ints, a switch and a value, which the class stores side by side without
 * checking or linking them. No getter or setter validates or converts anything, so what a value
 * means and which range it may take is left to the code that reads and writes these objects.
 */
package com.belrerio.mema.db.entity;

/**
 * Carries no logic: every field is private and is reached through one getter and one setter of the
 * same type.
 */
public class WarningEntity {
    /**
     * A boxed Long, so it can be null, which is how the no-argument constructor leaves it; all
     * other fields are primitives and start at 0 or false instead.
     */
    private Long id;
    private long userId;
    /**
     * Kept as an int rather than a boolean, unlike isNightMode, so any int is accepted here.
     */
    private int brightScreen;
    private boolean isNightMode;
    /**
     * First of the switch and value pairs. A value is stored even when its switch holds 0, since
     * nothing in this class ties the two together.
     */
    private int timeSwitch;
    private int timeValue;
    private int distanceSwitch;
    private int distanceValue;
    private int maxSpeedSwitch;
    private int maxSpeedValue;
    private int maxHeartSwitch;
    private int maxHeartValue;
    private int maxCadenceSwitch;
    private int maxCadenceValue;
    private int maxPowerSwitch;
    private int maxPowerValue;

    /**
     * Arguments are assigned in field declaration order, so callers must pass them in that order.
     * Swapping two adjacent int arguments, such as maxHeartValue and maxCadenceSwitch, still
     * compiles and silently stores each value in the other's field.
     */
    public WarningEntity(Long id, long userId, int brightScreen, boolean isNightMode, int timeSwitch, int timeValue, int distanceSwitch, int distanceValue, int maxSpeedSwitch, int maxSpeedValue, int maxHeartSwitch, int maxHeartValue, int maxCadenceSwitch, int maxCadenceValue, int maxPowerSwitch, int maxPowerValue) {
        this.id = id;
        this.userId = userId;
        this.brightScreen = brightScreen;
        this.isNightMode = isNightMode;
        this.timeSwitch = timeSwitch;
        this.timeValue = timeValue;
        this.distanceSwitch = distanceSwitch;
        this.distanceValue = distanceValue;
        this.maxSpeedSwitch = maxSpeedSwitch;
        this.maxSpeedValue = maxSpeedValue;
        this.maxHeartSwitch = maxHeartSwitch;
        this.maxHeartValue = maxHeartValue;
        this.maxCadenceSwitch = maxCadenceSwitch;
        this.maxCadenceValue = maxCadenceValue;
        this.maxPowerSwitch = maxPowerSwitch;
        this.maxPowerValue = maxPowerValue;
    }

    /**
     * Leaves id null, userId 0, isNightMode false and every int at 0, for callers that fill the
     * object through setters.
     */
    public WarningEntity() {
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

    public int getBrightScreen() {
        return this.brightScreen;
    }

    public void setBrightScreen(int brightScreen) {
        this.brightScreen = brightScreen;
    }

    /**
     * Named getIsNightMode rather than isNightMode, matching the setter setIsNightMode; callers
     * use this pair of names.
     */
    public boolean getIsNightMode() {
        return this.isNightMode;
    }

    public void setIsNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    public int getTimeSwitch() {
        return this.timeSwitch;
    }

    public void setTimeSwitch(int timeSwitch) {
        this.timeSwitch = timeSwitch;
    }

    public int getTimeValue() {
        return this.timeValue;
    }

    public void setTimeValue(int timeValue) {
        this.timeValue = timeValue;
    }

    public int getDistanceSwitch() {
        return this.distanceSwitch;
    }

    public void setDistanceSwitch(int distanceSwitch) {
        this.distanceSwitch = distanceSwitch;
    }

    public int getDistanceValue() {
        return this.distanceValue;
    }

    public void setDistanceValue(int distanceValue) {
        this.distanceValue = distanceValue;
    }

    public int getMaxSpeedSwitch() {
        return this.maxSpeedSwitch;
    }

    public void setMaxSpeedSwitch(int maxSpeedSwitch) {
        this.maxSpeedSwitch = maxSpeedSwitch;
    }

    public int getMaxSpeedValue() {
        return this.maxSpeedValue;
    }

    public void setMaxSpeedValue(int maxSpeedValue) {
        this.maxSpeedValue = maxSpeedValue;
    }

    public int getMaxHeartSwitch() {
        return this.maxHeartSwitch;
    }

    public void setMaxHeartSwitch(int maxHeartSwitch) {
        this.maxHeartSwitch = maxHeartSwitch;
    }

    public int getMaxHeartValue() {
        return this.maxHeartValue;
    }

    public void setMaxHeartValue(int maxHeartValue) {
        this.maxHeartValue = maxHeartValue;
    }

    public int getMaxCadenceSwitch() {
        return this.maxCadenceSwitch;
    }

    public void setMaxCadenceSwitch(int maxCadenceSwitch) {
        this.maxCadenceSwitch = maxCadenceSwitch;
    }

    public int getMaxCadenceValue() {
        return this.maxCadenceValue;
    }

    public void setMaxCadenceValue(int maxCadenceValue) {
        this.maxCadenceValue = maxCadenceValue;
    }

    public int getMaxPowerSwitch() {
        return this.maxPowerSwitch;
    }

    public void setMaxPowerSwitch(int maxPowerSwitch) {
        this.maxPowerSwitch = maxPowerSwitch;
    }

    public int getMaxPowerValue() {
        return this.maxPowerValue;
    }

    public void setMaxPowerValue(int maxPowerValue) {
        this.maxPowerValue = maxPowerValue;
    }
}
