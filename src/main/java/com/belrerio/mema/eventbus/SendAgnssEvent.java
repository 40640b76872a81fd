/*
 * Mutable event carrying the path of the file to send, as a string.
 */
package com.belrerio.mema.eventbus;

/**
 * 下发 AGNSS 文件
 */
public class SendAgnssEvent {
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
