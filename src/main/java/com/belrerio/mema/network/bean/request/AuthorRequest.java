/*
 * Holds token values and ids for a third-party platform link, together with a session and
 * routeStatus.
 */
package com.belrerio.mema.network.bean.request;

/**
 * pullToken, token and timeOut are all Strings, so an expiry value must be turned into text by the
 * caller. platformType and routeStatus are ints that default to 0 when unset. session and
 * routeStatus have setters but no getters, so they cannot be read back from this object. All the
 * other fields can be both set and read.
 */
public class AuthorRequest {
    private String pullToken;
    private String timeOut;
    private String token;
    private int platformType;
    private String session;
    private String thirdPartyUserId;
    private int routeStatus;

    public String getPullToken() {
        return pullToken;
    }

    public void setPullToken(String pullToken) {
        this.pullToken = pullToken;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }
}
