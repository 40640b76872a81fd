/*
 * Event describing a mark point by its list position, altitude, name and PointTypeEntity. All four
 * are exposed through getters.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.db.entity.PointTypeEntity;

/**
 * 修改标记点
 */
public class ChangeMarkPointEvent {
    private int pos;
    private int altitude;
    private String name;
    private PointTypeEntity pointTypeEntity;

    public int getPos() {
        return pos;
    }

    public int getAltitude() {
        return altitude;
    }

    public String getName() {
        return name;
    }

    public PointTypeEntity getPointTypeEntity() {
        return pointTypeEntity;
    }
}
