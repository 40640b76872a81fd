/*
 * Describes one LED image on a device: ids, image URL, image data string, location, update status
 * and weight, with accessors for each.
 */
package com.belrerio.mema.bean;

public class DevLedImageInfo {
    private int id;
    private int imgId;
    private String imgUrl;
    private String imgData;
    private int locat;
    /**
     * updateStatus has a getter but no setter, so it stays 0 unless written directly.
     */
    private int updateStatus;
    private int weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public int getLocat() {
        return locat;
    }

    public void setLocat(int locat) {
        this.locat = locat;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
