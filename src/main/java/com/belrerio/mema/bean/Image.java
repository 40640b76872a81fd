/*
 * Wraps a single path string, which is null until setPath is called.
 */
package com.belrerio.mema.bean;

public class Image {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
