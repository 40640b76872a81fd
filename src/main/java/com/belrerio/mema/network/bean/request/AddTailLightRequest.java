/*
 * Holds the data for adding a tail-light image.
 */
package com.belrerio.mema.network.bean.request;

/**
 * The image may be described by imgData, by imgUrl, or by both. This class does not require either
 * or check them against each other, so which ones are filled is up to the caller. imgType and
 * publicStatus are ints, so leaving them unset sends 0.
 */
public class AddTailLightRequest {
    private String deviceType;
    private String imgData;
    private String imgName;
    private int imgType;
    private String imgUrl;
    private int publicStatus;
    private String session;
    /**
     * origiText is stored as given, with no link to the image fields.
     */
    private String origiText;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOrigiText(String origiText) {
        this.origiText = origiText;
    }
}
