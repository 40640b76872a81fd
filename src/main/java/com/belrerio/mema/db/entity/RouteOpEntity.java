/*
 * Pairs a nullable Long id with a primitive lastOpId and a file path String, with plain accessors
 * and no checks.
 */
package com.belrerio.mema.db.entity;

public class RouteOpEntity {
    private Long id;
    private long lastOpId;
    private String filePath;

    public RouteOpEntity(Long id, long lastOpId, String filePath) {
        this.id = id;
        this.lastOpId = lastOpId;
        this.filePath = filePath;
    }

    /**
     * Leaves id and filePath null and lastOpId 0.
     */
    public RouteOpEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Reads 0 when never assigned, because the field is a primitive long.
     */
    public long getLastOpId() {
        return this.lastOpId;
    }

    public void setLastOpId(long lastOpId) {
        this.lastOpId = lastOpId;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
