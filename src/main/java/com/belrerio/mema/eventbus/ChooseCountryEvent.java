/*
 * Mutable event carrying a full region choice, from country down to county. The country id is a
 * primitive int, while the province, city and county ids are boxed Integers. A receiver can
 * therefore tell a level that was never set (null) from one set to 0. The names at those levels
 * are likewise null when unset.
 */
package com.belrerio.mema.eventbus;

/**
 * 地区选择结果
 */
public class ChooseCountryEvent {
    private String country;
    /**
     * The flag is held as a string, in whatever form the sender sets.
     */
    private String nationalFlag;
    private int countryId;
    /**
     * Null, not 0, when no province was set, and unboxing null into an int throws
     * NullPointerException. The same holds for cityId and countyId.
     */
    private Integer provinceId;
    private String provinceName;
    private Integer cityId;
    private String cityName;
    private Integer countyId;
    private String countyName;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyId(Integer countyId) {
        this.countyId = countyId;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountry() {
        return country;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public int getCountryId() {
        return countryId;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }
}
