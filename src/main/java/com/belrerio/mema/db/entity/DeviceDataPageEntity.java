/*
 * Pairs a pageType string with a content string under a nullable Long id; content is kept as one
 * opaque string that nothing here parses or validates.
 */
package com.belrerio.mema.db.entity;

public class DeviceDataPageEntity {
    private Long id;
    private String pageType;
    private String content;

    /**
     * Either string may be null; the constructor stores whatever it is given.
     */
    public DeviceDataPageEntity(Long id, String pageType, String content) {
        this.id = id;
        this.pageType = pageType;
        this.content = content;
    }

    public DeviceDataPageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPageType() {
        return this.pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
