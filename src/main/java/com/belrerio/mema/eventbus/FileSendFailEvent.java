/*
 * Mutable event naming, by an int code, the file type whose send failed.
 */
package com.belrerio.mema.eventbus;

/**
 * 文件下发失败
 */
public class FileSendFailEvent {
    private int fileType;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
