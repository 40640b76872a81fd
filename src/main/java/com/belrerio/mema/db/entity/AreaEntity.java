/*
 * Mutable holder for one area row: a nullable Long id, a primitive cityId and three strings, with
 * a full constructor and an empty one to be filled through setters.
 */
package com.belrerio.mema.db.entity;

public class AreaEntity {
    /**
     * Boxed Long, so the id can stay null until a value is assigned, unlike cityId.
     */
    private Long id;
    private long cityId;
    private String countyName;
    private String first;
    private String adcode;

    public AreaEntity(Long id, long cityId, String countyName, String first, String adcode) {
        this.id = id;
        this.cityId = cityId;
        this.countyName = countyName;
        this.first = first;
        this.adcode = adcode;
    }

    /**
     * Leaves cityId at 0 and all other fields null.
     */
    public AreaEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCityId() {
        return this.cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCountyName() {
        return this.countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getFirst() {
        return this.first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getAdcode() {
        return this.adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
}
