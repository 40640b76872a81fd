/*
 * Holds a folder name and its list of Image entries. Both fields start as null, and setImages
 * stores the list reference it is given, not a copy.
 */
package com.belrerio.mema.bean;

import java.util.ArrayList;

public class Folder {
    private ArrayList<Image> images;
    private String name;

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
