/*
 * Assembles a post: text, address, a list of image Strings, comment and privacy status, phone
 * type, a linked record id, specifications, a time stamp and the session value. Status flags and
 * the time stamp are Strings here, not numbers, so callers convert before setting.
 */
package com.belrerio.mema.network.bean.request;

import java.util.List;

public class UploadNewsRequest {
    private String address;
    private String commentStatus;
    private String desc;
    private List<String> imgList;
    private String phoneType;
    private String privacyStatus;
    private long recordId;
    private String session;
    private String specifications;
    private String timeStamp;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stores the given list reference without copying, so later changes to it by the caller appear
     * in this request.
     */
    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
