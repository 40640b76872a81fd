/*
 * Mutable event with a file type code, a query state and a remaining figure. The unit of remain is
 * not fixed here, so find it out before comparing it with a file size.
 */
package com.belrerio.mema.eventbus;

/**
 * 设备存储空间查询结果
 */
public class FileStorageEvent {
    private int fileType;
    private int state;
    private int remain;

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

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
