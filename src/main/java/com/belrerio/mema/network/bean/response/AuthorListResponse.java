/*
 * Describes one platform link entry: a platform type number, route status, the user id on that
 * platform, the token and pull token, and a time-out held as a String rather than a number.
 */
package com.belrerio.mema.network.bean.response;

public class AuthorListResponse {
    private int platformType;
    private String pullToken;
    private int routeStatus;
    private String thirdPartyUserId;
    private String timeOut;
    private String token;

    public int getPlatformType() {
        return platformType;
    }

    public String getPullToken() {
        return pullToken;
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }
}
