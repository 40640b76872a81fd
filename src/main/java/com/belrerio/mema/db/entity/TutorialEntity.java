/*
 * Mutable bean describing a tutorial entry for a product number, with a name, a URL and a nullable
 * Long id.
 */
package com.belrerio.mema.db.entity;

public class TutorialEntity {
    private Long id;
    /**
     * productNo is an int rather than a String, so it cannot hold leading zeros. It defaults to 0.
     */
    private int productNo;
    private String tutorialName;
    private String url;

    public TutorialEntity(Long id, int productNo, String tutorialName, String url) {
        this.id = id;
        this.productNo = productNo;
        this.tutorialName = tutorialName;
        this.url = url;
    }

    public TutorialEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getProductNo() {
        return this.productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    public String getTutorialName() {
        return this.tutorialName;
    }

    public void setTutorialName(String tutorialName) {
        this.tutorialName = tutorialName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
