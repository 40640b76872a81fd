/*
 * Holds a level id paired with a URL string in a mutable bean; both fields may be null, and the
 * no-arg constructor leaves them so until the setters run.
 */
package com.belrerio.mema.db.entity;

public class PendantInfoEntity {
    private Long levelId;
    private String url;

    public PendantInfoEntity(Long levelId, String url) {
        this.levelId = levelId;
        this.url = url;
    }

    public PendantInfoEntity() {
    }

    public Long getLevelId() {
        return this.levelId;
    }

    public void setLevelId(Long levelId) {
        this.levelId = levelId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
