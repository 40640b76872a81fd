/*
 * Holds one team member's shown name, picture and position as read-only strings filled from
 * outside.
 */
package com.belrerio.mema.network.bean;

public class TeamPeoplePosInfo {
    private String nickName;
    private String headerUrl;
    /**
     * The position is one combined String, and this class does not split or parse it.
     */
    private String latLon;

    public String getNickName() {
        return nickName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getLatLon() {
        return latLon;
    }
}
