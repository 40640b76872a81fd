/*
 * Carries one image entry tied to a userId, a macAddress string and an led_id, holding the image
 * both as imgData text and as an imgUrl, plus int locat, weight and updateStatus values. Every
 * member stores data with no validation. The full constructor assigns all ten fields in
 * declaration order. The no-arg constructor leaves strings null and numbers 0.
 */
package com.belrerio.mema.db.entity;

public class LedImageEntity {
    /**
     * Only id is boxed, so it alone can be null; userId and the int fields read as 0 when never
     * set.
     */
    private Long id;
    private long userId;
    private String macAddress;
    private int led_id;
    private int imgId;
    private String imgData;
    private String imgUrl;
    private int locat;
    private int weight;
    private int updateStatus;

    /**
     * Argument order matches field order. Swapping two int parameters such as imgId and locat
     * still compiles, so callers must keep to this order.
     */
    public LedImageEntity(Long id, long userId, String macAddress, int led_id, int imgId, String imgData, String imgUrl, int locat, int weight, int updateStatus) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.led_id = led_id;
        this.imgId = imgId;
        this.imgData = imgData;
        this.imgUrl = imgUrl;
        this.locat = locat;
        this.weight = weight;
        this.updateStatus = updateStatus;
    }

    public LedImageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The accessor keeps the field's underscore, getLed_id rather than getLedId, so code that
     * finds the value by accessor name must use this spelling.
     */
    public int getLed_id() {
        return this.led_id;
    }

    public void setLed_id(int led_id) {
        this.led_id = led_id;
    }

    public int getImgId() {
        return this.imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgData() {
        return this.imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLocat() {
        return this.locat;
    }

    public void setLocat(int locat) {
        this.locat = locat;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getUpdateStatus() {
        return this.updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }
}
