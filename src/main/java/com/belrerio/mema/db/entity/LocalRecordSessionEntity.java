/*
 * Pairs a motionId, userId and serverId with a sessionData string and a recordCount int for one
 * recording session. Accessors read and write single fields only. Nothing here keeps recordCount
 * in step with what sessionData contains, so callers must update both together.
 */
package com.belrerio.mema.db.entity;

public class LocalRecordSessionEntity {
    private Long id;
    private long motionId;
    private long userId;
    /**
     * serverId is primitive and reads 0 when unset, so 0 cannot mark a session that has no server
     * copy.
     */
    private long serverId;
    private String sessionData;
    /**
     * recordCount is stored as given, with no check that it is non-negative or matches any list.
     */
    private int recordCount;

    public LocalRecordSessionEntity(Long id, long motionId, long userId, long serverId, String sessionData, int recordCount) {
        this.id = id;
        this.motionId = motionId;
        this.userId = userId;
        this.serverId = serverId;
        this.sessionData = sessionData;
        this.recordCount = recordCount;
    }

    public LocalRecordSessionEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMotionId() {
        return this.motionId;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getServerId() {
        return this.serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getSessionData() {
        return this.sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
