/*
 * Mutable bean recording one search entry (a user id, an int type and the content string), keyed
 * by a nullable Long id.
 */
package com.belrerio.mema.db.entity;

public class SearchHistoryEntity {
    private Long id;
    private long userId;
    /**
     * No set of allowed type values is enforced: any int is stored, and the no-arg constructor
     * leaves it at 0.
     */
    private int type;
    private String content;

    public SearchHistoryEntity(Long id, long userId, int type, String content) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.content = content;
    }

    public SearchHistoryEntity() {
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

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
