/*
 * Event that exposes one content string through a getter.
 */
package com.belrerio.mema.eventbus;

/**
 * 日志消息
 */
public class LogMsgEvent {
    private String content;

    public String getContent() {
        return content;
    }
}
