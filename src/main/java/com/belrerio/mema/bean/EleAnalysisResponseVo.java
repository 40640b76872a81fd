/*
 * Holds one climb-level segment of an elevation chart: its level, total ascent, and start and end
 * distance, plus a distance and an average slope that the constructors compute. Both constructors
 * set distance to endDistance minus startDistance through BigDecimalUtils.sub. They then set
 * avgSlope to BigDecimalUtils.div of ascent by that distance, with 3 as the last argument. The
 * six-argument constructor also records original indices and copies them into the distance
 * indices, which their own setters can later change separately.
 */
package com.belrerio.mema.bean;

import com.belrerio.mema.utils.BigDecimalUtils;

/**
 * 图表的等级分析
 */
public class EleAnalysisResponseVo {

    /**
     * Leaves all four index fields at 0. Use the six-argument constructor when the indices are
     * needed.
     */
    public EleAnalysisResponseVo(int level, double ascent, double startDistance, double endDistance) {
        this.level = level;
        this.ascent = ascent;
        try {
            // Example: start 1.2 and end 3.5 give a distance of 2.3, and with an ascent of 46 the
            // slope is div(46, 2.3, 3). If sub throws, both distance and avgSlope stay 0. If only
            // div throws, distance is already set and avgSlope stays 0.
            this.distance = BigDecimalUtils.sub(endDistance, startDistance);
            this.avgSlope = BigDecimalUtils.div(ascent, this.distance, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the try block, so start and end are stored even when the calculation
        // fails and only the exception's stack trace is printed.
        this.startDistance = startDistance;
        this.endDistance = endDistance;
    }

    public EleAnalysisResponseVo(int level, double ascent, double startDistance, double endDistance, int startOriginalIndex, int endOriginalIndex) {
        this.level = level;
        this.ascent = ascent;
        try {
            this.distance = BigDecimalUtils.sub(endDistance, startDistance);
            this.avgSlope = BigDecimalUtils.div(ascent, this.distance, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.startDistance = startDistance;
        this.endDistance = endDistance;
        this.endOriginalIndex = endOriginalIndex;
        this.startOriginalIndex = startOriginalIndex;
        // The distance indices start equal to the original indices. Their setters let the two
        // pairs diverge later.
        this.startDisIndex = startOriginalIndex;
        this.endDisIndex = endOriginalIndex;
    }

    /**
     * 爬升坡度等级
     */
    private int level;

    /**
     * 对应等级累计爬升
     */
    private double ascent;

    /**
     * 对应等级平均坡度
     */
    private double avgSlope;

    /**
     * Derived in the constructors. setDistance overwrites it without touching avgSlope or the
     * endpoints, so those can stop agreeing with it.
     */
    private double distance;

    private double startDistance;

    private double endDistance;

    private int endDisIndex;

    private int startDisIndex;

    public int getEndOriginalIndex() {
        return endOriginalIndex;
    }

    public void setEndOriginalIndex(int endOriginalIndex) {
        this.endOriginalIndex = endOriginalIndex;
    }

    public int getStartOriginalIndex() {
        return startOriginalIndex;
    }

    public void setStartOriginalIndex(int startOriginalIndex) {
        this.startOriginalIndex = startOriginalIndex;
    }

    private int startOriginalIndex;
    private int endOriginalIndex;




    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAvgSlope() {
        return avgSlope;
    }

    public void setAvgSlope(double avgSlope) {
        this.avgSlope = avgSlope;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public double getStartDistance() {
        return startDistance;
    }

    public void setStartDistance(double startDistance) {
        this.startDistance = startDistance;
    }

    public double getEndDistance() {
        return endDistance;
    }

    public void setEndDistance(double endDistance) {
        this.endDistance = endDistance;
    }

    public int getEndDisIndex() {
        return endDisIndex;
    }

    public void setEndDisIndex(int endDisIndex) {
        this.endDisIndex = endDisIndex;
    }

    public int getStartDisIndex() {
        return startDisIndex;
    }

    public void setStartDisIndex(int startDisIndex) {
        this.startDisIndex = startDisIndex;
    }
}
