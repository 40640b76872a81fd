/*
 * Holds five integer zone values for one userId, each in its own field with its own getter and
 * setter. Nothing keeps the five in ascending order or checks their range, so any caller that
 * needs ordered values has to enforce that itself.
 */
package com.belrerio.mema.db.entity;

public class CadenceZoneEntity {
    private Long id;
    private long userId;
    private int zoneValue1;
    private int zoneValue2;
    private int zoneValue3;
    private int zoneValue4;
    private int zoneValue5;

    /**
     * Arguments map one to one onto zoneValue1 to zoneValue5 in the order given, so swapping two
     * ints at a call site still compiles.
     */
    public CadenceZoneEntity(Long id, long userId, int zoneValue1, int zoneValue2, int zoneValue3, int zoneValue4, int zoneValue5) {
        this.id = id;
        this.userId = userId;
        this.zoneValue1 = zoneValue1;
        this.zoneValue2 = zoneValue2;
        this.zoneValue3 = zoneValue3;
        this.zoneValue4 = zoneValue4;
        this.zoneValue5 = zoneValue5;
    }

    /**
     * Leaves userId and all five zone values at 0, and the id null.
     */
    public CadenceZoneEntity() {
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

    public int getZoneValue1() {
        return this.zoneValue1;
    }

    public void setZoneValue1(int zoneValue1) {
        this.zoneValue1 = zoneValue1;
    }

    public int getZoneValue2() {
        return this.zoneValue2;
    }

    public void setZoneValue2(int zoneValue2) {
        this.zoneValue2 = zoneValue2;
    }

    public int getZoneValue3() {
        return this.zoneValue3;
    }

    public void setZoneValue3(int zoneValue3) {
        this.zoneValue3 = zoneValue3;
    }

    public int getZoneValue4() {
        return this.zoneValue4;
    }

    public void setZoneValue4(int zoneValue4) {
        this.zoneValue4 = zoneValue4;
    }

    public int getZoneValue5() {
        return this.zoneValue5;
    }

    public void setZoneValue5(int zoneValue5) {
        this.zoneValue5 = zoneValue5;
    }
}
