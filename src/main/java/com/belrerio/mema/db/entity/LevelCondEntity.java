/*
 * Pairs a long level with an int condition; neither can be null, so an unset object reads level 0
 * and condition 0.
 */
package com.belrerio.mema.db.entity;

public class LevelCondEntity {
    private long level;
    private int condition;

    public LevelCondEntity(long level, int condition) {
        this.level = level;
        this.condition = condition;
    }

    public LevelCondEntity() {
    }

    public long getLevel() {
        return this.level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public int getCondition() {
        return this.condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }
}
