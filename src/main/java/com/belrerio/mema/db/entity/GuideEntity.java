/*
 * Links a user id to an integer guideId under a nullable Long id, with a constructor, a
 * no-argument constructor and plain accessors.
 */
package com.belrerio.mema.db.entity;

public class GuideEntity {
    private Long id;
    private long userId;
    /**
     * Nothing here stops the same userId and guideId pair from appearing on several objects.
     */
    private int guideId;

    public GuideEntity(Long id, long userId, int guideId) {
        this.id = id;
        this.userId = userId;
        this.guideId = guideId;
    }

    public GuideEntity() {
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

    public int getGuideId() {
        return this.guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }
}
