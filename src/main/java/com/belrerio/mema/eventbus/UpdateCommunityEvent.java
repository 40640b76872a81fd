/*
 * Mutable event carrying one NewsInfo bean. The reference is kept as passed and is not copied.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.NewsInfo;

/**
 * 动态数据更新（点赞、留言）
 */
public class UpdateCommunityEvent {
    private NewsInfo newsInfo;

    public NewsInfo getNewsInfo() {
        return newsInfo;
    }

    public void setNewsInfo(NewsInfo newsInfo) {
        this.newsInfo = newsInfo;
    }
}
