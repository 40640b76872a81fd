/*
 * Mutable holder for a record tied to one userId: platformType and routePermission as ints, and
 * token, pullToken, timeOut and thirdPartyUserId as plain strings. Every setter stores its
 * argument as given, with no checks, so any validation has to happen in the callers.
 */
package com.belrerio.mema.db.entity;

public class AuthorEntity {
    private Long id;
    private long userId;
    private int platformType;
    private String token;
    private String pullToken;
    /**
     * timeOut is kept as a String, not a number, so any comparison with a time has to parse it
     * first.
     */
    private String timeOut;
    private String thirdPartyUserId;
    private int routePermission;

    public AuthorEntity(Long id, long userId, int platformType, String token, String pullToken, String timeOut, String thirdPartyUserId, int routePermission) {
        this.id = id;
        this.userId = userId;
        this.platformType = platformType;
        this.token = token;
        this.pullToken = pullToken;
        this.timeOut = timeOut;
        this.thirdPartyUserId = thirdPartyUserId;
        this.routePermission = routePermission;
    }

    /**
     * Leaves userId, platformType and routePermission at 0, and the id and all four strings null.
     */
    public AuthorEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPlatformType() {
        return this.platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPullToken() {
        return this.pullToken;
    }

    public void setPullToken(String pullToken) {
        this.pullToken = pullToken;
    }

    public String getTimeOut() {
        return this.timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getThirdPartyUserId() {
        return this.thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public int getRoutePermission() {
        return this.routePermission;
    }

    /**
     * Takes any int; no range is enforced for routePermission.
     */
    public void setRoutePermission(int routePermission) {
        this.routePermission = routePermission;
    }
}
