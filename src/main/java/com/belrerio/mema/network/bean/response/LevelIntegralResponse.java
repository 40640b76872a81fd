/*
 * Holds a user id with three int counters, shopIntegral, levelIntegral and level, each stored and
 * returned as is with no rule linking them.
 */
package com.belrerio.mema.network.bean.response;

public class LevelIntegralResponse {
    /**
     * Declared long, unlike the int fields, so values past Integer.MAX_VALUE fit; when unset it
     * reads 0.
     */
    private long userId;
    private int shopIntegral;
    private int levelIntegral;
    private int level;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getShopIntegral() {
        return shopIntegral;
    }

    public void setShopIntegral(int shopIntegral) {
        this.shopIntegral = shopIntegral;
    }

    public int getLevelIntegral() {
        return levelIntegral;
    }

    public void setLevelIntegral(int levelIntegral) {
        this.levelIntegral = levelIntegral;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
