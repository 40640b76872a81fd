/*
 * Mutable bean caching one search result per user id and map type: the text content and a lat/lon
 * coordinate pair. All fields are stored as given, with no validation.
 */
package com.belrerio.mema.db.entity;

public class SearchCacheEntity {
    private Long id;
    private long userId;
    private int mapType;
    private String content;
    /**
     * Primitive doubles default to 0.0 under the no-arg constructor, so an unset coordinate reads
     * the same as the point 0, 0. Nothing here checks latitude or longitude ranges.
     */
    private double lat;
    private double lon;

    public SearchCacheEntity(Long id, long userId, int mapType, String content, double lat, double lon) {
        this.id = id;
        this.userId = userId;
        this.mapType = mapType;
        this.content = content;
        this.lat = lat;
        this.lon = lon;
    }

    public SearchCacheEntity() {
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

    public double getLat() {
        return this.lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return this.lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
