/*
 * Models a week summary: one CyclingSumData holding three int totals, and a list of SumListData
 * entries, each pairing a motionDate with a distance. The outer class holds only references to
 * these nested objects. Because they are static nested classes, they can be created without an
 * outer instance.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class CurrentWeekResponse {

    private CyclingSumData cyclingSumData;
    /**
     * sumListData is null until set. setSumListData keeps the given list reference rather than a
     * copy, so later changes to that list are visible through the getter.
     */
    private List<SumListData> sumListData;

    public void setCyclingSumData(CyclingSumData cyclingSumData) {
        this.cyclingSumData = cyclingSumData;
    }

    public CyclingSumData getCyclingSumData() {
        return cyclingSumData;
    }

    public void setSumListData(List<SumListData> sumListData) {
        this.sumListData = sumListData;
    }

    public List<SumListData> getSumListData() {
        return sumListData;
    }

    public static class CyclingSumData {

        private int sumDistance;
        private int sumTime;
        private int sumMotion;

        public void setSumDistance(int sumDistance) {
            this.sumDistance = sumDistance;
        }

        public int getSumDistance() {
            return sumDistance;
        }

        public void setSumTime(int sumTime) {
            this.sumTime = sumTime;
        }

        public int getSumTime() {
            return sumTime;
        }

        public void setSumMotion(int sumMotion) {
            this.sumMotion = sumMotion;
        }

        public int getSumMotion() {
            return sumMotion;
        }
    }

    public static class SumListData {

        /**
         * motionDate is an int rather than a date type, so no conversion to a calendar date
         * happens in this class.
         */
        private int motionDate;
        private int distance;

        public void setMotionDate(int motionDate) {
            this.motionDate = motionDate;
        }

        public int getMotionDate() {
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
