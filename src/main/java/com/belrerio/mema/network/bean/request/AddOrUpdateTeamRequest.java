/*
 * Holds the fields for creating or updating a team.
 */
package com.belrerio.mema.network.bean.request;

/**
 * This class does not choose between create and update: id simply stays 0 unless setId is called.
 * Position is kept as two separate strings, lat and lon, and the city, address and description are
 * free strings. Setters store values as given with no check, so a caller must set both lat and lon
 * together to keep the pair consistent.
 */
public class AddOrUpdateTeamRequest {
    private String lat;
    private String lon;
    private String reviewStatus;
    private String session;
    private String teamAddress;
    private String teamBackground;
    private String teamCity;
    private String teamDesc;
    private String teamLogo;
    private String teamName;
    /**
     * An int, so an unset id reads as 0, not null.
     */
    private int id;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTeamAddress(String teamAddress) {
        this.teamAddress = teamAddress;
    }

    public void setTeamBackground(String teamBackground) {
        this.teamBackground = teamBackground;
    }

    public void setTeamCity(String teamCity) {
        this.teamCity = teamCity;
    }

    public void setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
    }

    public void setTeamLogo(String teamLogo) {
        this.teamLogo = teamLogo;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setId(int id) {
        this.id = id;
    }
}
