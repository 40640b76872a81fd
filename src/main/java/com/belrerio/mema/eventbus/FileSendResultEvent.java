/*
 * Mutable event that pairs a file type code with an int state. This class does not define what the
 * state values mean.
 */
package com.belrerio.mema.eventbus;

/**
 * 文件下发结果
 */
public class FileSendResultEvent {
    private int fileType;
    private int state;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
