/*
 * Mutable event with a file type code and total and current counts. Progress is cur over total, so
 * 30 of 120 is 25%, and a total of 0 has to be guarded against.
 */
package com.belrerio.mema.eventbus;

/**
 * 文件下发进度
 */
public class FileSendProgressEvent {
    private int fileType;
    private int total;
    private int cur;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }
}
