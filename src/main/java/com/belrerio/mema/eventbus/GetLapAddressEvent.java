/*
 * Mutable event carrying a lap point's address as one content string.
 */
package com.belrerio.mema.eventbus;

/**
 * 获取到圈点地址
 */
public class GetLapAddressEvent {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
