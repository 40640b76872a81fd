/*
 * Holds a file type together with remaining and total counts. All three fields are plain ints that
 * default to 0 until set.
 */
package com.belrerio.mema.ble.bean;

public class StorageInfo {
    private int fileType;
    private int remain;
    private int all;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    @Override
    public String toString() {
        // The output is labelled "FitStorageInfo".
        return "FitStorageInfo{" +
                "fileType=" + fileType +
                ", remain=" + remain +
                ", all=" + all +
                '}';
    }
}
