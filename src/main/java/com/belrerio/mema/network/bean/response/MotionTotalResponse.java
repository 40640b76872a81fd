/*
 * Holds summary statistics for a set of motions: running sums, per-metric maximums, a
 * CyclingMotionType breakdown by category and a SumListData series of distance per motionDate.
 * Most top-level numbers are boxed Integer or Double, so a field left unset reads null rather than
 * 0, while both nested classes use primitives that default to 0. Each maximum is paired with a
 * matching Id field. The class stores the two independently and never checks that they agree. No
 * method computes or converts anything, and every accessor only reads or overwrites one field.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class MotionTotalResponse {

    /**
     * These fields are boxed so that a missing value stays null. Assigning any of these getters to
     * an int unboxes the value and throws NullPointerException when the field is null, for example
     * int t = getSumTime() before setSumTime has run.
     */
    private Integer sumMotion;
    private Integer sumTime;
    private Integer sumDistance;
    /**
     * Each Id field sits next to the value it is paired with by name, as activeTimeId does with
     * activeTime. Setting one never updates the other, so a caller that replaces a value must also
     * replace its Id if the two are meant to match.
     */
    private Integer activeTimeId;
    private Integer activeTime;
    private Integer avgSpeedId;
    private Integer avgSpeed;
    private Integer maxDistanceId;
    private Integer maxDistance;
    /**
     * maxSpeed is the only maximum declared as a Double, so it keeps a fractional part that the
     * Integer maximums cannot. Its Id is still an Integer.
     */
    private Double maxSpeed;
    private Integer maxSpeedId;
    private Integer maxCadenceId;
    private Integer maxCadence;
    private Integer maxAltitudeId;
    private Integer maxAltitude;
    private Integer maxAscentId;
    private Integer maxAscent;
    private Integer maxHrmId;
    private Integer maxHrm;
    private Integer maxPowerId;
    private Integer maxPower;
    /**
     * sumRise is an Integer while sumAscent further down is a Double. They are separate fields
     * with no conversion between them.
     */
    private Integer sumRise;
    private Integer maxMotorPowerId;
    private Integer maxMotorPower;
    private Integer maxPosGradeId;
    private Integer maxPosGrade;
    private Integer maxNegGradeId;
    /**
     * Grade and vertical-speed maximums are split into Pos and Neg fields. Nothing here enforces a
     * sign on either, so each holds whatever number is supplied.
     */
    private Integer maxNegGrade;
    private Integer maxPosVerticalSpeedId;
    private Integer maxPosVerticalSpeed;
    private Integer maxNegVerticalSpeedId;
    private Integer maxNegVerticalSpeed;
    /**
     * This is null until set. Unlike the top-level numbers, its own fields are primitives and read
     * 0 when absent.
     */
    private CyclingMotionType cyclingMotionType;
    /**
     * A list of per-date distances that is null until set. It is returned as the same reference,
     * so a caller that sorts or edits it changes the list held here.
     */
    private List<SumListData> sumListData;
    /**
     * The two Double sums are declared after the lists but behave like the other boxed fields and
     * are null when absent.
     */
    private Double sumAscent;
    private Double sumCalories;

    public Double getSumAscent() {
        return sumAscent;
    }

    public void setSumAscent(Double sumAscent) {
        this.sumAscent = sumAscent;
    }

    public Double getSumCalories() {
        return sumCalories;
    }

    public void setSumCalories(Double sumCalories) {
        this.sumCalories = sumCalories;
    }

    public Integer getSumRise() {
        return sumRise;
    }

    public void setSumRise(Integer sumRise) {
        this.sumRise = sumRise;
    }

    public Integer getSumDistance() {
        return sumDistance;
    }

    public void setSumDistance(Integer sumDistance) {
        this.sumDistance = sumDistance;
    }

    public Integer getSumTime() {
        return sumTime;
    }

    public void setSumTime(Integer sumTime) {
        this.sumTime = sumTime;
    }

    public Integer getSumMotion() {
        return sumMotion;
    }

    public void setSumMotion(Integer sumMotion) {
        this.sumMotion = sumMotion;
    }

    public Integer getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Integer activeTime) {
        this.activeTime = activeTime;
    }

    public Integer getActiveTimeId() {
        return activeTimeId;
    }

    public void setActiveTimeId(Integer activeTimeId) {
        this.activeTimeId = activeTimeId;
    }

    public Integer getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Integer avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Integer getAvgSpeedId() {
        return avgSpeedId;
    }

    public void setAvgSpeedId(Integer avgSpeedId) {
        this.avgSpeedId = avgSpeedId;
    }

    /**
     * maxDistance and its Id follow the same value-plus-Id pattern, and both getters return null,
     * not 0, when no value was supplied.
     */
    public Integer getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    public Integer getMaxDistanceId() {
        return maxDistanceId;
    }

    public void setMaxDistanceId(Integer maxDistanceId) {
        this.maxDistanceId = maxDistanceId;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public Integer getMaxCadenceId() {
        return maxCadenceId;
    }

    public void setMaxCadenceId(Integer maxCadenceId) {
        this.maxCadenceId = maxCadenceId;
    }

    public Integer getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(Integer maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Integer getMaxAltitudeId() {
        return maxAltitudeId;
    }

    public void setMaxAltitudeId(Integer maxAltitudeId) {
        this.maxAltitudeId = maxAltitudeId;
    }

    public Integer getMaxAscent() {
        return maxAscent;
    }

    public void setMaxAscent(Integer maxAscent) {
        this.maxAscent = maxAscent;
    }

    public Integer getMaxAscentId() {
        return maxAscentId;
    }

    public void setMaxAscentId(Integer maxAscentId) {
        this.maxAscentId = maxAscentId;
    }

    public Integer getMaxHrm() {
        return maxHrm;
    }

    public void setMaxHrm(Integer maxHrm) {
        this.maxHrm = maxHrm;
    }

    public Integer getMaxHrmId() {
        return maxHrmId;
    }

    public void setMaxHrmId(Integer maxHrmId) {
        this.maxHrmId = maxHrmId;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(Integer maxPower) {
        this.maxPower = maxPower;
    }

    public Integer getMaxPowerId() {
        return maxPowerId;
    }

    public void setMaxPowerId(Integer maxPowerId) {
        this.maxPowerId = maxPowerId;
    }

    /**
     * maxMotorPower is held apart from maxPower. The two are separate fields and neither is
     * derived from the other.
     */
    public Integer getMaxMotorPower() {
        return maxMotorPower;
    }

    public void setMaxMotorPower(Integer maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    public Integer getMaxMotorPowerId() {
        return maxMotorPowerId;
    }

    public void setMaxMotorPowerId(Integer maxMotorPowerId) {
        this.maxMotorPowerId = maxMotorPowerId;
    }

    public Integer getMaxPosGrade() {
        return maxPosGrade;
    }

    public void setMaxPosGrade(Integer maxPosGrade) {
        this.maxPosGrade = maxPosGrade;
    }

    public Integer getMaxPosGradeId() {
        return maxPosGradeId;
    }

    public void setMaxPosGradeId(Integer maxPosGradeId) {
        this.maxPosGradeId = maxPosGradeId;
    }

    public Integer getMaxNegGrade() {
        return maxNegGrade;
    }

    public void setMaxNegGrade(Integer maxNegGrade) {
        this.maxNegGrade = maxNegGrade;
    }

    public Integer getMaxNegGradeId() {
        return maxNegGradeId;
    }

    public void setMaxNegGradeId(Integer maxNegGradeId) {
        this.maxNegGradeId = maxNegGradeId;
    }

    public Integer getMaxPosVerticalSpeed() {
        return maxPosVerticalSpeed;
    }

    public void setMaxPosVerticalSpeed(Integer maxPosVerticalSpeed) {
        this.maxPosVerticalSpeed = maxPosVerticalSpeed;
    }

    public Integer getMaxPosVerticalSpeedId() {
        return maxPosVerticalSpeedId;
    }

    public void setMaxPosVerticalSpeedId(Integer maxPosVerticalSpeedId) {
        this.maxPosVerticalSpeedId = maxPosVerticalSpeedId;
    }

    public Integer getMaxNegVerticalSpeed() {
        return maxNegVerticalSpeed;
    }

    public void setMaxNegVerticalSpeed(Integer maxNegVerticalSpeed) {
        this.maxNegVerticalSpeed = maxNegVerticalSpeed;
    }

    public Integer getMaxNegVerticalSpeedId() {
        return maxNegVerticalSpeedId;
    }

    public void setMaxNegVerticalSpeedId(Integer maxNegVerticalSpeedId) {
        this.maxNegVerticalSpeedId = maxNegVerticalSpeedId;
    }

    public List<SumListData> getSumListData() {
        return sumListData;
    }

    public void setSumListData(List<SumListData> sumListData) {
        this.sumListData = sumListData;
    }

    public CyclingMotionType getCyclingMotionType() {
        return cyclingMotionType;
    }

    public void setCyclingMotionType(CyclingMotionType cyclingMotionType) {
        this.cyclingMotionType = cyclingMotionType;
    }

    /**
     * Returns a Double, so display code must handle both null and fractional values, whereas the
     * other maximum getters return whole Integer values.
     */
    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getMaxSpeedId() {
        return maxSpeedId;
    }

    public void setMaxSpeedId(Integer maxSpeedId) {
        this.maxSpeedId = maxSpeedId;
    }

    /**
     * Holds one double per category (gravel, roadCycling, mountainCycling, indoor, eBike,
     * commuterCycling, tour, customModeo, customModet, competition) plus, for most categories, a
     * Dis double and a Count int. All fields are primitives, so a category that was never set
     * reads 0 and cannot be told apart from a real zero.
     */
    public static class CyclingMotionType {
        /**
         * gravel, gravelDis and gravelCount form one category triple. The value field is a double
         * stored separately from the count, with no derivation between them.
         */
        private double gravel;
        private double gravelDis;
        private int gravelCount;

        private double roadCycling;
        private double mountainCycling;
        private double indoor;
        private double eBike;
        private double commuterCycling;
        private double tour;
        /**
         * customModeo and customModet have no Dis or Count companions, so any per-category loop
         * over distance and count must skip them or treat them as 0.
         */
        private double customModeo;
        private double customModet;
        private double competition;

        //统计结果
        private double roadDis;
        /**
         * Count fields are int while distance fields are double, and each category's Dis and Count
         * are set independently. A ratio such as roadDis / roadCount is done in double arithmetic,
         * so when roadCount is 0 it yields Infinity, or NaN if roadDis is also 0, rather than
         * throwing an exception.
         */
        private int roadCount;
        private double mountainDis;
        private int mountainCount;
        private double indoorDis;
        private int indoorCount;
        private double eBikeDis;
        private int eBikeCount;
        private double commuterDis;
        private int commuterCount;
        private double tourDis;
        private int tourCount;
        private double competitionDis;
        private int competitionCount;

        public double getGravel() {
            return gravel;
        }

        public void setGravel(double gravel) {
            this.gravel = gravel;
        }

        public double getGravelDis() {
            return gravelDis;
        }

        public void setGravelDis(double gravelDis) {
            this.gravelDis = gravelDis;
        }

        public int getGravelCount() {
            return gravelCount;
        }

        public void setGravelCount(int gravelCount) {
            this.gravelCount = gravelCount;
        }

        public double getRoadCycling() {
            return roadCycling;
        }

        public void setRoadCycling(double roadCycling) {
            this.roadCycling = roadCycling;
        }

        public double getMountainCycling() {
            return mountainCycling;
        }

        public void setMountainCycling(double mountainCycling) {
            this.mountainCycling = mountainCycling;
        }

        public double getIndoor() {
            return indoor;
        }

        public void setIndoor(double indoor) {
            this.indoor = indoor;
        }

        /**
         * The accessor names geteBike and seteBike keep a lowercase e, so JavaBeans naming
         * resolves the property as eBike, matching the field. A name like getEBike would resolve
         * to EBike instead.
         */
        public double geteBike() {
            return eBike;
        }

        public void seteBike(double eBike) {
            this.eBike = eBike;
        }

        public double getCommuterCycling() {
            return commuterCycling;
        }

        public void setCommuterCycling(double commuterCycling) {
            this.commuterCycling = commuterCycling;
        }

        public double getTour() {
            return tour;
        }

        public void setTour(double tour) {
            this.tour = tour;
        }

        public double getCustomModeo() {
            return customModeo;
        }

        public void setCustomModeo(double customModeo) {
            this.customModeo = customModeo;
        }

        public double getCustomModet() {
            return customModet;
        }

        public void setCustomModet(double customModet) {
            this.customModet = customModet;
        }

        public double getRoadDis() {
            return roadDis;
        }

        public void setRoadDis(double roadDis) {
            this.roadDis = roadDis;
        }

        public int getRoadCount() {
            return roadCount;
        }

        public void setRoadCount(int roadCount) {
            this.roadCount = roadCount;
        }

        public double getMountainDis() {
            return mountainDis;
        }

        public void setMountainDis(double mountainDis) {
            this.mountainDis = mountainDis;
        }

        public int getMountainCount() {
            return mountainCount;
        }

        public void setMountainCount(int mountainCount) {
            this.mountainCount = mountainCount;
        }

        public double getIndoorDis() {
            return indoorDis;
        }

        public void setIndoorDis(double indoorDis) {
            this.indoorDis = indoorDis;
        }

        public int getIndoorCount() {
            return indoorCount;
        }

        public void setIndoorCount(int indoorCount) {
            this.indoorCount = indoorCount;
        }

        /**
         * Uses the same lowercase-e naming as geteBike, giving the properties eBikeDis and
         * eBikeCount.
         */
        public double geteBikeDis() {
            return eBikeDis;
        }

        public void seteBikeDis(double eBikeDis) {
            this.eBikeDis = eBikeDis;
        }

        public int geteBikeCount() {
            return eBikeCount;
        }

        public void seteBikeCount(int eBikeCount) {
            this.eBikeCount = eBikeCount;
        }

        public double getCommuterDis() {
            return commuterDis;
        }

        public void setCommuterDis(double commuterDis) {
            this.commuterDis = commuterDis;
        }

        public int getCommuterCount() {
            return commuterCount;
        }

        public void setCommuterCount(int commuterCount) {
            this.commuterCount = commuterCount;
        }

        public double getTourDis() {
            return tourDis;
        }

        public void setTourDis(double tourDis) {
            this.tourDis = tourDis;
        }

        public int getTourCount() {
            return tourCount;
        }

        public void setTourCount(int tourCount) {
            this.tourCount = tourCount;
        }

        public double getCompetition() {
            return competition;
        }

        public void setCompetition(double competition) {
            this.competition = competition;
        }

        public double getCompetitionDis() {
            return competitionDis;
        }

        public void setCompetitionDis(double competitionDis) {
            this.competitionDis = competitionDis;
        }

        public int getCompetitionCount() {
            return competitionCount;
        }

        public void setCompetitionCount(int competitionCount) {
            this.competitionCount = competitionCount;
        }
    }

    /**
     * One point in a distance series, made of an int distance and a long motionDate, both 0 when
     * unset. The enclosing list keeps no ordering by date.
     */
    public static class SumListData {
        private int distance;
        private long motionDate;

        public void setMotionDate(long motionDate) {
            this.motionDate = motionDate;
        }

        public long getMotionDate() {
            return motionDate;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }
    }
}
