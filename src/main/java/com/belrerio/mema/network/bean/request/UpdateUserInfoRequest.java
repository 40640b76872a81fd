/*
 * Gathers the profile fields a user can change: birthday, country and its id, height, weight,
 * latLon, flag, nick name, riding age, sex and region ids, along with the session value. Each
 * field has only a setter, and nothing here reads them back.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateUserInfoRequest {
    private String session;
    private String birthday;
    private String country;
    /**
     * A primitive int, so an unset country id is 0 rather than absent.
     */
    private int countryId;
    private String height;
    private String latLon;
    private String nationalFlag;
    private String nickName;
    private String ridingAge;
    private String sex;
    private String weight;
    /**
     * The region ids are boxed Integers, so unlike countryId they stay null when not set, which
     * keeps "not given" apart from a value of 0.
     */
    private Integer provinceId;
    private Integer cityId;
    private Integer countyId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLatLon(String latLon) {
        this.latLon = latLon;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRidingAge(String ridingAge) {
        this.ridingAge = ridingAge;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCountyId(Integer countyId) {
        this.countyId = countyId;
    }
}
