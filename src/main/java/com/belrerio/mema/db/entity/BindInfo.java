/*
 * Mutable holder linking a userId to a registration type, an int bind state and three identifier
 * strings, loginName, openId and unionId, with a full constructor and an empty one used with
 * setters.
 */
package com.belrerio.mema.db.entity;

public class BindInfo {
    /**
     * Boxed Long, so the id can be null, while userId is a primitive that defaults to 0.
     */
    private Long id;
    private long userId;
    private String regType;
    /**
     * bindState is a bare int with no named constants here; the no-arg constructor leaves it at 0.
     */
    private int bindState;
    private String loginName;
    private String openId;
    private String unionId;

    public BindInfo(Long id, long userId, String regType, int bindState, String loginName, String openId, String unionId) {
        this.id = id;
        this.userId = userId;
        this.regType = regType;
        this.bindState = bindState;
        this.loginName = loginName;
        this.openId = openId;
        this.unionId = unionId;
    }

    /**
     * Leaves the id and all four strings null.
     */
    public BindInfo() {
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

    public String getRegType() {
        return this.regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public int getBindState() {
        return this.bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return this.unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
