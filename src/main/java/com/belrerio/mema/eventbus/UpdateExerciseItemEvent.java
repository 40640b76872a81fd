/*
 * Mutable event that pairs a position with a type code for the exercise data item being changed.
 */
package com.belrerio.mema.eventbus;

/**
 * 修改运动数据项
 */
public class UpdateExerciseItemEvent {
    private int position;
    private int type;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
