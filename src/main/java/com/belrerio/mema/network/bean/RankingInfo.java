/*
 * Holds one entry of a ranking list as read-only data. All fields have only getters, so their
 * values come from outside the class.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class RankingInfo {
    private int rank;
    private List<CerInfo> certifiUrl;
    private String pendantUrl;
    private String headerUrl;
    private String nationalFlag;
    private int distance;
    private String nickName;
    /**
     * This field is an Integer, not an int, so it can be null. Unboxing getAscent() into an int
     * then throws a NullPointerException, unlike distance, which defaults to 0.
     */
    private Integer ascent;
    private long userId;

    public int getRank() {
        return rank;
    }

    /**
     * Returns the stored list, not a copy. It is null if never set.
     */
    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public int getDistance() {
        return distance;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getAscent() {
        return ascent;
    }

    public long getUserId() {
        return userId;
    }
}
