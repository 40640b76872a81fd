/*
 * Links an award to a level through a nullable Long id, an int levelId, an int awardType and an
 * awardUrl string, with no checks on any value.
 */
package com.belrerio.mema.db.entity;

public class LevelAward {
    private Long id;
    /**
     * levelId and awardType are plain ints with no range limit; both read 0 after the no-arg
     * constructor, and nothing ties awardUrl to either.
     */
    private int levelId;
    private int awardType;
    private String awardUrl;

    public LevelAward(Long id, int levelId, int awardType, String awardUrl) {
        this.id = id;
        this.levelId = levelId;
        this.awardType = awardType;
        this.awardUrl = awardUrl;
    }

    public LevelAward() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getLevelId() {
        return this.levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getAwardType() {
        return this.awardType;
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }

    public String getAwardUrl() {
        return this.awardUrl;
    }

    public void setAwardUrl(String awardUrl) {
        this.awardUrl = awardUrl;
    }
}
