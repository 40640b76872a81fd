package com.belrerio.mema.network.bean;

/**
 * A row of the following/fans lists; same fields as LikeInfo.
 */
public class FollowInfo extends LikeInfo {
}
