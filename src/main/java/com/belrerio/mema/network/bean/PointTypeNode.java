/*
 * Groups a list of PointTypeEntity rows under one name. It exposes only getters, so its values are
 * filled from outside.
 */
package com.belrerio.mema.network.bean;

import com.belrerio.mema.db.entity.PointTypeEntity;

import java.util.List;

public class PointTypeNode {
    private List<PointTypeEntity> pointsList;
    private String pointsName;

    /**
     * Returns the stored list reference, which may be null.
     */
    public List<PointTypeEntity> getPointsList() {
        return pointsList;
    }

    public String getPointsName() {
        return pointsName;
    }
}
