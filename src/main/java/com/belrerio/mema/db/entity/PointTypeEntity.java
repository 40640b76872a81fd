/*
 * Carries one point-type record as seven mutable fields with plain accessors and no behaviour;
 * values pass through the constructor or setters unchanged.
 */
package com.belrerio.mema.db.entity;

public class PointTypeEntity {
    /**
     * pid is a boxed Long that is null until assigned, whereas id is a primitive int that defaults
     * to 0, so only pid can show that no value was given.
     */
    private Long pid;
    private int id;
    private String pointsName;
    private int pointsNumber;
    private String pointsTypeUrl;
    /**
     * Colour and URL values are plain Strings; no format is checked here, so any text is accepted.
     */
    private String fontColor;
    private String superClass;

    public PointTypeEntity(Long pid, int id, String pointsName, int pointsNumber, String pointsTypeUrl, String fontColor, String superClass) {
        this.pid = pid;
        this.id = id;
        this.pointsName = pointsName;
        this.pointsNumber = pointsNumber;
        this.pointsTypeUrl = pointsTypeUrl;
        this.fontColor = fontColor;
        this.superClass = superClass;
    }

    /**
     * Leaves pid and the String fields null, and id and pointsNumber 0.
     */
    public PointTypeEntity() {
    }

    public Long getPid() {
        return this.pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPointsName() {
        return this.pointsName;
    }

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    public int getPointsNumber() {
        return this.pointsNumber;
    }

    public void setPointsNumber(int pointsNumber) {
        this.pointsNumber = pointsNumber;
    }

    public String getPointsTypeUrl() {
        return this.pointsTypeUrl;
    }

    public void setPointsTypeUrl(String pointsTypeUrl) {
        this.pointsTypeUrl = pointsTypeUrl;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getSuperClass() {
        return this.superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }
}
