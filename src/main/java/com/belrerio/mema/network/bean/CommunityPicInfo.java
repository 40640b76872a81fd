/*
 * Mutable holder of one picture link for community content; it is null until set or filled.
 */
package com.belrerio.mema.network.bean;

public class CommunityPicInfo {
    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
