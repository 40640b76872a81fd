/*
 * Holds two int counts, followers and following, each 0 until filled.
 */
package com.belrerio.mema.network.bean.response;

public class FollowCountResponse {
    private int followers;
    private int following;

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }
}
