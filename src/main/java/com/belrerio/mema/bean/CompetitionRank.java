/*
 * One competition ranking row, holding a rank, two data values each paired with a nullable data
 * type, and user details. The rank can be set; most other values are read-only.
 */
package com.belrerio.mema.bean;

public class CompetitionRank {
    private int dataOne;
    private int rank;
    /**
     * Boxed, so a missing type is null, while dataOne defaults to 0.
     */
    private Integer dataTypeOne;
    private int dataTwo;
    private Integer dataTypeTwo;
    private String headerUrl;
    private String nationalFlag;
    private String nickName;
    private Long userId;
    /**
     * avatarUrl, distance, flagUrl and name have setters but no getters, while headerUrl,
     * nationalFlag and nickName have getters but no setters. They are separate fields, so setting
     * one group never changes what the other group returns.
     */
    private String avatarUrl;
    private int distance;
    private String flagUrl;
    private String name;

    public int getDataOne() {
        return dataOne;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Integer getDataTypeOne() {
        return dataTypeOne;
    }

    public int getDataTwo() {
        return dataTwo;
    }

    public Integer getDataTypeTwo() {
        return dataTypeTwo;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public String getNickName() {
        return nickName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setName(String name) {
        this.name = name;
    }
}
