/*
 * Holds one user's zone settings: a select code, three base values and two sets of five zone
 * values, one set prefixed max and the other reserve. Each value is a separate int field with its
 * own getter and setter, set through either constructor with no checks, so the class keeps no rule
 * between the base values and the zones.
 */
package com.belrerio.mema.db.entity;

public class HeartZoneEntity {
    /**
     * Null until assigned; the int fields default to 0.
     */
    private Long id;
    private long userId;
    /**
     * Stored as given; no method here reads it to choose between the max and reserve zone sets, so
     * that choice belongs to callers.
     */
    private int select;
    /**
     * maxValue, reserveValue and reserveMaxValue are independent; none is computed from the others
     * or from the zone fields.
     */
    private int maxValue;
    private int reserveValue;
    private int reserveMaxValue;
    /**
     * Five separate fields rather than an array, so code that walks the zones must name each
     * getter; nothing here requires the values to rise from 1 to 5.
     */
    private int maxZoneValue1;
    private int maxZoneValue2;
    private int maxZoneValue3;
    private int maxZoneValue4;
    private int maxZoneValue5;
    /**
     * Same layout as the max zones, with no ordering check; a zone left unset reads as 0.
     */
    private int reserveZoneValue1;
    private int reserveZoneValue2;
    private int reserveZoneValue3;
    private int reserveZoneValue4;
    private int reserveZoneValue5;

    /**
     * After userId come fourteen consecutive int parameters, so a call that swaps two zone values
     * compiles and stores them in the wrong fields without any error.
     */
    public HeartZoneEntity(Long id, long userId, int select, int maxValue, int reserveValue, int reserveMaxValue, int maxZoneValue1, int maxZoneValue2, int maxZoneValue3, int maxZoneValue4, int maxZoneValue5, int reserveZoneValue1, int reserveZoneValue2, int reserveZoneValue3, int reserveZoneValue4, int reserveZoneValue5) {
        this.id = id;
        this.userId = userId;
        this.select = select;
        this.maxValue = maxValue;
        this.reserveValue = reserveValue;
        this.reserveMaxValue = reserveMaxValue;
        this.maxZoneValue1 = maxZoneValue1;
        this.maxZoneValue2 = maxZoneValue2;
        this.maxZoneValue3 = maxZoneValue3;
        this.maxZoneValue4 = maxZoneValue4;
        this.maxZoneValue5 = maxZoneValue5;
        this.reserveZoneValue1 = reserveZoneValue1;
        this.reserveZoneValue2 = reserveZoneValue2;
        this.reserveZoneValue3 = reserveZoneValue3;
        this.reserveZoneValue4 = reserveZoneValue4;
        this.reserveZoneValue5 = reserveZoneValue5;
    }

    public HeartZoneEntity() {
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

    /**
     * Returns the stored code unchanged; any int, including an unused one, comes back as set.
     */
    public int getSelect() {
        return this.select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getReserveValue() {
        return this.reserveValue;
    }

    public void setReserveValue(int reserveValue) {
        this.reserveValue = reserveValue;
    }

    public int getReserveMaxValue() {
        return this.reserveMaxValue;
    }

    public void setReserveMaxValue(int reserveMaxValue) {
        this.reserveMaxValue = reserveMaxValue;
    }

    public int getMaxZoneValue1() {
        return this.maxZoneValue1;
    }

    public void setMaxZoneValue1(int maxZoneValue1) {
        this.maxZoneValue1 = maxZoneValue1;
    }

    public int getMaxZoneValue2() {
        return this.maxZoneValue2;
    }

    public void setMaxZoneValue2(int maxZoneValue2) {
        this.maxZoneValue2 = maxZoneValue2;
    }

    public int getMaxZoneValue3() {
        return this.maxZoneValue3;
    }

    public void setMaxZoneValue3(int maxZoneValue3) {
        this.maxZoneValue3 = maxZoneValue3;
    }

    public int getMaxZoneValue4() {
        return this.maxZoneValue4;
    }

    public void setMaxZoneValue4(int maxZoneValue4) {
        this.maxZoneValue4 = maxZoneValue4;
    }

    public int getMaxZoneValue5() {
        return this.maxZoneValue5;
    }

    public void setMaxZoneValue5(int maxZoneValue5) {
        this.maxZoneValue5 = maxZoneValue5;
    }

    public int getReserveZoneValue1() {
        return this.reserveZoneValue1;
    }

    public void setReserveZoneValue1(int reserveZoneValue1) {
        this.reserveZoneValue1 = reserveZoneValue1;
    }

    public int getReserveZoneValue2() {
        return this.reserveZoneValue2;
    }

    public void setReserveZoneValue2(int reserveZoneValue2) {
        this.reserveZoneValue2 = reserveZoneValue2;
    }

    public int getReserveZoneValue3() {
        return this.reserveZoneValue3;
    }

    public void setReserveZoneValue3(int reserveZoneValue3) {
        this.reserveZoneValue3 = reserveZoneValue3;
    }

    public int getReserveZoneValue4() {
        return this.reserveZoneValue4;
    }

    public void setReserveZoneValue4(int reserveZoneValue4) {
        this.reserveZoneValue4 = reserveZoneValue4;
    }

    /**
     * The last zone in this set; nothing here compares it with reserveMaxValue or with the other
     * reserve zones.
     */
    public int getReserveZoneValue5() {
        return this.reserveZoneValue5;
    }

    public void setReserveZoneValue5(int reserveZoneValue5) {
        this.reserveZoneValue5 = reserveZoneValue5;
    }
}
