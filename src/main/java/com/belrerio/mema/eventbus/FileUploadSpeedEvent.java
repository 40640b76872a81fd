/*
 * Mutable event carrying an upload rate as a string rather than a number.
 */
package com.belrerio.mema.eventbus;

/**
 * 文件上传速率
 */
public class FileUploadSpeedEvent {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
