/*
 * Gathers the data of one LED image: device type, id, image data, name, type and URL, original
 * text, public status, session value and creation time. Unlike most requests here it also has
 * getters for the image data and URL, so those two can be read back after being set.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateLedRequest {
    private String deviceType;
    /**
     * A boxed Long, so the id can stay null when unset, whereas createDate is a primitive long
     * that defaults to 0.
     */
    private Long id;
    private String imgData;
    private String imgName;
    private int imgType;
    private String imgUrl;
    private String origiText;
    private int publicStatus;
    private String session;
    private long createDate;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOrigiText(String origiText) {
        this.origiText = origiText;
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
