/*
 * Plain data holder pairing a nullable Long id with a String norm and an int wheelValue. It is set
 * through the three-argument constructor, or through setters after the no-argument one, which
 * leaves id and norm null and wheelValue 0.
 */
package com.belrerio.mema.db.entity;

public class WheelEntity {
    private Long id;
    private String norm;
    private int wheelValue;

    public WheelEntity(Long id, String norm, int wheelValue) {
        this.id = id;
        this.norm = norm;
        this.wheelValue = wheelValue;
    }

    public WheelEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNorm() {
        return this.norm;
    }

    public void setNorm(String norm) {
        this.norm = norm;
    }

    public int getWheelValue() {
        return this.wheelValue;
    }

    public void setWheelValue(int wheelValue) {
        this.wheelValue = wheelValue;
    }
}
