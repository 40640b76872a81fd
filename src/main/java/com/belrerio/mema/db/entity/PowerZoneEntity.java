/*
 * Stores one value and seven derived zone bounds per user id, and derives those bounds from the
 * value. modifyValue writes the value and all seven zone fields onto the entity passed in, so
 * setting zones through it keeps them consistent, which the individual setters do not. resetPower
 * sends the fixed default through the same path. Neither method reads or changes the receiver's
 * own fields, so any instance, even a blank one, can act as the calculator.
 */
package com.belrerio.mema.db.entity;

public class PowerZoneEntity {
    private Long id;
    private long userId;
    private int value;
    private int zoneValue1;
    private int zoneValue2;
    private int zoneValue3;
    private int zoneValue4;
    private int zoneValue5;
    private int zoneValue6;
    private int zoneValue7;

    public PowerZoneEntity(Long id, long userId, int value, int zoneValue1, int zoneValue2, int zoneValue3, int zoneValue4, int zoneValue5, int zoneValue6, int zoneValue7) {
        this.id = id;
        this.userId = userId;
        this.value = value;
        this.zoneValue1 = zoneValue1;
        this.zoneValue2 = zoneValue2;
        this.zoneValue3 = zoneValue3;
        this.zoneValue4 = zoneValue4;
        this.zoneValue5 = zoneValue5;
        this.zoneValue6 = zoneValue6;
        this.zoneValue7 = zoneValue7;
    }

    public PowerZoneEntity() {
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

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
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

    public int getZoneValue6() {
        return this.zoneValue6;
    }

    public void setZoneValue6(int zoneValue6) {
        this.zoneValue6 = zoneValue6;
    }

    public int getZoneValue7() {
        return this.zoneValue7;
    }

    public void setZoneValue7(int zoneValue7) {
        this.zoneValue7 = zoneValue7;
    }

    // 区间按阈值功率 (FTP) 的百分比: Z1 <=55%, Z2 从 Z1+1 起, Z3 76%, Z4 91%, Z5 106%, Z6 121%, Z7 151%
    private static final int[] POWER_PERCENT = {55, 76, 91, 106, 121, 151};
    /**
     * This is the value resetPower uses. With it, the zones come out as 110, 111, 152, 182, 212,
     * 242 and 302.
     */
    private static final int DEFAULT_FTP = 200;

    /**
     * Integer arithmetic truncates toward zero: a value of 199 gives zone 1 = 10945 / 100 = 109
     * and zone 2 = 110. The multiplication happens before the division, so a value above
     * Integer.MAX_VALUE / 151 (about 14.2 million) overflows int. A null entity throws
     * NullPointerException. The same reference is returned, which allows chaining.
     */
    public PowerZoneEntity modifyValue(PowerZoneEntity entity, int value) {
        entity.value = value;
        entity.zoneValue1 = value * POWER_PERCENT[0] / 100;
        // Zone 2 has no percentage of its own and starts one above zone 1. That is why the array
        // has six entries for seven zones, with indexes 1 to 5 feeding zones 3 to 7.
        entity.zoneValue2 = entity.zoneValue1 + 1;
        entity.zoneValue3 = value * POWER_PERCENT[1] / 100;
        entity.zoneValue4 = value * POWER_PERCENT[2] / 100;
        entity.zoneValue5 = value * POWER_PERCENT[3] / 100;
        entity.zoneValue6 = value * POWER_PERCENT[4] / 100;
        entity.zoneValue7 = value * POWER_PERCENT[5] / 100;
        return entity;
    }

    /**
     * Overwrites any custom value on the entity, while the id and userId fields are left
     * untouched.
     */
    public PowerZoneEntity resetPower(PowerZoneEntity entity) {
        return modifyValue(entity, DEFAULT_FTP);
    }
}
