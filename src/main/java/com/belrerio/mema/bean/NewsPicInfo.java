/*
 * Holds one file path string, which is null until setFilePath is called.
 */
package com.belrerio.mema.bean;

public class NewsPicInfo {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
