/*
 * Holds one team record as plain fields with direct getters and setters, applying no validation or
 * conversion. It implements Serializable, so an instance can be written whole with Java
 * serialization, which also follows the header list it references. Unset fields keep Java
 * defaults: 0 for numbers, and null for strings and the list.
 */
package com.belrerio.mema.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Without a declared serialVersionUID, the runtime computes one from the class shape. Any field
 * change therefore breaks reading instances that were serialized before it.
 */
public class TeamInfo implements Serializable {
    /**
     * createDate is a raw long and is neither converted nor checked.
     */
    private long createDate;
    private int dataShar;
    private int grade;
    private int headStatus;
    private int heat;
    private int id;
    private int integral;
    /**
     * As in ActivityInfo, the coordinates are strings and must be parsed by callers before use.
     */
    private String lat;
    private int locatShar;
    private String lon;
    private int personNum;
    /**
     * reviewStatus is a String while the other status-like fields are ints. Checks against it need
     * equals with a string value rather than an int comparison.
     */
    private String reviewStatus;
    /**
     * startDist is a double set from outside; it is never computed from lat and lon.
     */
    private double startDist;
    private String teamAddress;
    private String teamBackground;
    private String teamCity;
    private String teamDesc;
    private String teamLogo;
    private String teamName;
    /**
     * The assigned list instance must itself be serializable for the team to serialize. The getter
     * returns this same reference, so edits made through it change the team.
     */
    private List<String> userHeader;
    private int userPermis;

    public List<String> getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(List<String> userHeader) {
        this.userHeader = userHeader;
    }

    public int getHeadStatus() {
        return headStatus;
    }

    public void setHeadStatus(int headStatus) {
        this.headStatus = headStatus;
    }

    public int getLocatShar() {
        return locatShar;
    }

    public void setLocatShar(int locatShar) {
        this.locatShar = locatShar;
    }

    public int getDataShar() {
        return dataShar;
    }

    public void setDataShar(int dataShar) {
        this.dataShar = dataShar;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getUserPermis() {
        return userPermis;
    }

    public void setUserPermis(int userPermis) {
        this.userPermis = userPermis;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public double getStartDist() {
        return startDist;
    }

    public void setStartDist(double startDist) {
        this.startDist = startDist;
    }

    public String getTeamAddress() {
        return teamAddress;
    }

    public void setTeamAddress(String teamAddress) {
        this.teamAddress = teamAddress;
    }

    public String getTeamBackground() {
        return teamBackground;
    }

    public void setTeamBackground(String teamBackground) {
        this.teamBackground = teamBackground;
    }

    public String getTeamCity() {
        return teamCity;
    }

    public void setTeamCity(String teamCity) {
        this.teamCity = teamCity;
    }

    public String getTeamDesc() {
        return teamDesc;
    }

    public void setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public void setTeamLogo(String teamLogo) {
        this.teamLogo = teamLogo;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
