/*
 * Returns a user's profile: long user id, a session String of the kind the request classes carry,
 * user code, registration type, nick name, header URL, body and contact details, unit and country
 * data. All values are read through getters only.
 */
package com.belrerio.mema.network.bean.response;

public class LoginBeanResponse {
    /**
     * A long, matching the long userId and reportedUserId fields of the request classes.
     */
    private long userId;
    private String session;
    private int userCode;
    private int regType;
    private String nickName;
    private String headerUrl;
    /**
     * gender, height and weight are ints here, while UpdateUserInfoRequest sets sex, height and
     * weight as Strings, so values are converted between the two.
     */
    private int gender;
    private int height;
    private int weight;
    private String birthday;
    private String mobile;
    private String mail;
    private int unit;
    private String country;
    private int countryId;
    private String nationalFlag;

    public long getUserId() {
        return userId;
    }

    public String getSession() {
        return session;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getRegType() {
        return regType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMail() {
        return mail;
    }

    public int getUnit() {
        return unit;
    }

    public String getCountry() {
        return country;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }
}
