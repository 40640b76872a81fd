/*
 * Pairs one CyclingSumData total with a list of DayConut entries, each holding a motionDate and a
 * motionCount. No method computes anything. The sums are not derived from the day list, and
 * nothing keeps the two consistent.
 */
package com.belrerio.mema.network.bean.response;

import java.util.List;

public class MotionCalendarResponse {

    private CyclingSumData cyclingSumData;
    /**
     * This is null until setDayConut is called, and no ordering of entries by motionDate is
     * enforced here.
     */
    private List<DayConut> dayConut;

    public void setCyclingSumData(CyclingSumData cyclingSumData) {
        this.cyclingSumData = cyclingSumData;
    }

    public CyclingSumData getCyclingSumData() {
        return cyclingSumData;
    }

    public void setDayConut(List<DayConut> dayConut) {
        this.dayConut = dayConut;
    }

    public List<DayConut> getDayConut() {
        return dayConut;
    }


    /**
     * Holds three int totals that default to 0 when never set, so an empty result and a real zero
     * total look the same.
     */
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

    public static class DayConut {
        /**
         * Stored as a long and returned unchanged, with no conversion to a date inside this class.
         */
        private long motionDate;
        private int motionCount;

        public void setMotionDate(long motionDate) {
            this.motionDate = motionDate;
        }

        public long getMotionDate() {
            return motionDate;
        }

        public void setMotionCount(int motionCount) {
            this.motionCount = motionCount;
        }

        public int getMotionCount() {
            return motionCount;
        }
    }
}
