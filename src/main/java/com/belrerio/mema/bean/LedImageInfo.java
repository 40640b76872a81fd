/*
 * Serializable record of one image entry: name, type code, several integer status fields, URL and
 * text fields, owner details and timestamps. Because it implements Serializable, it can be written
 * whole to an object stream, and changing a field type changes that serialized form. id,
 * createDate and userId have only getters and there is no constructor that sets them. They can
 * therefore only be filled by deserialization or reflection, never by a caller through this class.
 */
package com.belrerio.mema.bean;

import java.io.Serializable;

public class LedImageInfo implements Serializable {
    private long id;
    private String imgName;
    private int imgType;
    private int collection;
    private int publicStatus;
    private int collectionStatus;
    private String imgUrl;
    private String origiText;
    /**
     * imgData is a String, so any binary content must be encoded as text by the caller before it
     * is set.
     */
    private String imgData;
    private String headerUrl;
    private String nickName;
    /**
     * createDate is a raw long; its unit and epoch are decided by whoever produced the data.
     */
    private long createDate;
    private long userId;

    public long getId() {
        return id;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public int getPublicStatus() {
        return publicStatus;
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public int getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(int collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOrigiText() {
        return origiText;
    }

    public void setOrigiText(String origiText) {
        this.origiText = origiText;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUserId() {
        return userId;
    }
}
