/*
 * Carries two video entries, each a URL paired with a name, plus an int count, through plain
 * getters and setters that store values unchanged.
 */
package com.belrerio.mema.network.bean;

/**
 * Unlike ActivityInfo and TeamInfo, this class is not Serializable, so an instance cannot be
 * written with ObjectOutputStream. videoNum is set independently and is never computed from the
 * URLs.
 */
public class DevVideoInfo {
    private  String videoChUrl;
    private String videoEnUrl;
    private String videoChName;
    private String videoEnName;
    private int videoNum;

    public String getVideoChUrl() {
        return videoChUrl;
    }

    public void setVideoChUrl(String videoChUrl) {
        this.videoChUrl = videoChUrl;
    }

    public String getVideoEnUrl() {
        return videoEnUrl;
    }

    public void setVideoEnUrl(String videoEnUrl) {
        this.videoEnUrl = videoEnUrl;
    }

    public String getVideoChName() {
        return videoChName;
    }

    public void setVideoChName(String videoChName) {
        this.videoChName = videoChName;
    }

    public String getVideoEnName() {
        return videoEnName;
    }

    public void setVideoEnName(String videoEnName) {
        this.videoEnName = videoEnName;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }
}
