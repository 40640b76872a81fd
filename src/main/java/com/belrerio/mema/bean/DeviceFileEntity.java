/*
 * Describes one file on a device: name, path, state, type and size, each with a getter and a
 * setter. The size is an int, so unset values read as 0.
 */
package com.belrerio.mema.bean;

public class DeviceFileEntity {
    private String name;
    private String path;
    private int state;
    private int type;
    private int fileSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
