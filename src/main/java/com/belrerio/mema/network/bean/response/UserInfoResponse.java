/*
 * Describes one user's profile: display strings and URLs, follow and level counters, and region
 * ids and names. All fields are getter-only, so the mix of primitive and boxed types decides what
 * an absent value reads as: 0 for the ints and the long, null for the Integers and the Long.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.CerInfo;

import java.util.List;

public class UserInfoResponse {
    private String pendantUrl;
    private String headerUrl;
    private String nickName;
    private String backgroundUrl;
    /**
     * certifiUrl holds a list of CerInfo, not a single URL string, and is null rather than empty
     * when absent.
     */
    private List<CerInfo> certifiUrl;
    private int followStatus;
    private int level;
    private String medalUrl;
    private String nationalName;
    private String ridingAge;
    private int followers;
    private int following;
    private int giveSum;
    /**
     * cityId, countyId and provinceId are boxed and can be null, so unboxing them into an int
     * throws a NullPointerException. countryId below is an int and reads 0 instead.
     */
    private Integer cityId;
    private String cityName;
    private int countryId;
    private Integer countyId;
    private String countyName;
    /**
     * createDate is a primitive long that reads 0 when absent; the class sets no unit for it.
     */
    private long createDate;
    /**
     * id is a boxed Long, so comparing two ids needs equals, and unboxing a null id throws.
     */
    private Long id;
    private int levelIntegral;
    private String nationalFlag;
    private Integer provinceId;
    private String provinceName;
    private int shopIntegral;
    private String userCode;

    public String getPendantUrl() {
        return pendantUrl;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public int getLevel() {
        return level;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public String getNationalName() {
        return nationalName;
    }

    public String getRidingAge() {
        return ridingAge;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public int getGiveSum() {
        return giveSum;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCountryId() {
        return countryId;
    }

    public Integer getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public Long getId() {
        return id;
    }

    public int getLevelIntegral() {
        return levelIntegral;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getShopIntegral() {
        return shopIntegral;
    }

    public String getUserCode() {
        return userCode;
    }
}
