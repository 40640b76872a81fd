/*
 * Holds totals, averages and two zone strings tied to a motionId and userId, as mutable fields
 * with one getter and setter each and no computation. The totals, distances and averages are
 * boxed, so any of them can be null. motionId, userId and count are primitives that read 0 until
 * set. powerZone and hrZone are kept as opaque Strings that nothing in this class parses.
 */
package com.belrerio.mema.db.entity;

public class RecordSessionEntity {
    private Long id;
    private long motionId;
    /**
     * Stored as given. No relation between totalDistance and the flat, uphill and downhill
     * distances is checked here, so their sum need not match it.
     */
    private Float totalDistance;
    private Integer totalAscent;
    private Integer totalDescent;
    private Integer totalCalories;
    /**
     * totalElapsedTime and totalTimerTime are separate Floats; this class derives neither from the
     * other.
     */
    private Float totalElapsedTime;
    private Float totalTimerTime;
    private Float flatDistance;
    private Float uphillDistance;
    private Float downhillDistance;
    /**
     * Short averages hold -32768 to 32767, and narrowing a larger int with a cast wraps; for
     * example, (short) 40000 stores -25536.
     */
    private Short avgCadence;
    private Short avgHeartRate;
    private long userId;
    /**
     * Primitive int, so an entity built empty reports 0 rather than null; nothing here increments
     * or checks it.
     */
    private int count;
    private String powerZone;
    private String hrZone;

    /**
     * The seventeen arguments are assigned in declaration order, and userId and count come after
     * the averages rather than beside motionId. Many neighbours share a type, such as the elapsed
     * and timer times and the three distances, so a swapped pair still compiles.
     */
    public RecordSessionEntity(Long id, long motionId, Float totalDistance, Integer totalAscent, Integer totalDescent, Integer totalCalories, Float totalElapsedTime, Float totalTimerTime, Float flatDistance, Float uphillDistance, Float downhillDistance, Short avgCadence, Short avgHeartRate, long userId, int count, String powerZone, String hrZone) {
        this.id = id;
        this.motionId = motionId;
        this.totalDistance = totalDistance;
        this.totalAscent = totalAscent;
        this.totalDescent = totalDescent;
        this.totalCalories = totalCalories;
        this.totalElapsedTime = totalElapsedTime;
        this.totalTimerTime = totalTimerTime;
        this.flatDistance = flatDistance;
        this.uphillDistance = uphillDistance;
        this.downhillDistance = downhillDistance;
        this.avgCadence = avgCadence;
        this.avgHeartRate = avgHeartRate;
        this.userId = userId;
        this.count = count;
        this.powerZone = powerZone;
        this.hrZone = hrZone;
    }

    /**
     * Leaves the boxed and String fields null and the primitives 0.
     */
    public RecordSessionEntity() {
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

    public Float getTotalDistance() {
        return this.totalDistance;
    }

    public void setTotalDistance(Float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getTotalAscent() {
        return this.totalAscent;
    }

    public void setTotalAscent(Integer totalAscent) {
        this.totalAscent = totalAscent;
    }

    public Integer getTotalDescent() {
        return this.totalDescent;
    }

    public void setTotalDescent(Integer totalDescent) {
        this.totalDescent = totalDescent;
    }

    /**
     * Returns the boxed Integer, which may be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    public Integer getTotalCalories() {
        return this.totalCalories;
    }

    public void setTotalCalories(Integer totalCalories) {
        this.totalCalories = totalCalories;
    }

    public Float getTotalElapsedTime() {
        return this.totalElapsedTime;
    }

    public void setTotalElapsedTime(Float totalElapsedTime) {
        this.totalElapsedTime = totalElapsedTime;
    }

    public Float getTotalTimerTime() {
        return this.totalTimerTime;
    }

    public void setTotalTimerTime(Float totalTimerTime) {
        this.totalTimerTime = totalTimerTime;
    }

    public Float getFlatDistance() {
        return this.flatDistance;
    }

    public void setFlatDistance(Float flatDistance) {
        this.flatDistance = flatDistance;
    }

    public Float getUphillDistance() {
        return this.uphillDistance;
    }

    public void setUphillDistance(Float uphillDistance) {
        this.uphillDistance = uphillDistance;
    }

    public Float getDownhillDistance() {
        return this.downhillDistance;
    }

    public void setDownhillDistance(Float downhillDistance) {
        this.downhillDistance = downhillDistance;
    }

    public Short getAvgCadence() {
        return this.avgCadence;
    }

    public void setAvgCadence(Short avgCadence) {
        this.avgCadence = avgCadence;
    }

    public Short getAvgHeartRate() {
        return this.avgHeartRate;
    }

    public void setAvgHeartRate(Short avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPowerZone() {
        return this.powerZone;
    }

    public void setPowerZone(String powerZone) {
        this.powerZone = powerZone;
    }

    /**
     * Returns the stored String unchanged, or null if it was never set.
     */
    public String getHrZone() {
        return this.hrZone;
    }

    public void setHrZone(String hrZone) {
        this.hrZone = hrZone;
    }
}
