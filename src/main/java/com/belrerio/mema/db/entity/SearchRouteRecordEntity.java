/*
 * Mutable bean holding a route search record with a map type, content text and a long date. Unlike
 * SearchCacheEntity and SearchHistoryEntity, it has no user id field.
 */
package com.belrerio.mema.db.entity;

public class SearchRouteRecordEntity {
    private Long id;
    private int mapType;
    private String content;
    /**
     * Stored as a plain long with no unit stated or checked; the no-arg constructor leaves it at
     * 0.
     */
    private long date;

    public SearchRouteRecordEntity(Long id, int mapType, String content, long date) {
        this.id = id;
        this.mapType = mapType;
        this.content = content;
        this.date = date;
    }

    public SearchRouteRecordEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMapType() {
        return this.mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
