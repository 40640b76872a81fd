/*
 * Holds one city as a nullable Long id, the id of its province, its name, and the first and adcode
 * strings, each set through the constructor or a setter with no checks.
 */
package com.belrerio.mema.db.entity;

public class CityEntity {
    private Long id;
    private long provinceId;
    private String cityName;
    private String first;
    private String adcode;

    /**
     * provinceId is a primitive long, so a city built without it holds 0 rather than null; nothing
     * here checks that a province with that id exists.
     */
    public CityEntity(Long id, long provinceId, String cityName, String first, String adcode) {
        this.id = id;
        this.provinceId = provinceId;
        this.cityName = cityName;
        this.first = first;
        this.adcode = adcode;
    }

    public CityEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getProvinceId() {
        return this.provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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
