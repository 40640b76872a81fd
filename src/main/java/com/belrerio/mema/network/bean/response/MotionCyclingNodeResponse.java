/*
 * Holds one page of motion records grouped into Rows entries, plus pageNum and pages. Each entry
 * holds a motionDate string, its MotionInfoEntity list and four int sums.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.db.entity.MotionInfoEntity;

import java.util.List;

public class MotionCyclingNodeResponse {
    private List<Rows> rows;
    private int pageNum;
    private int pages;

    public List<Rows> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    /**
     * The four sums are read as given; nothing here derives them from motionList, so they need not
     * match what the list holds.
     */
    public static class Rows {
        private String motionDate;
        private List<MotionInfoEntity> motionList;
        private int sumDistance;
        private int sumMotion;
        private int sumTime;
        private int sumMerge;

        public String getMotionDate() {
            return motionDate;
        }

        public List<MotionInfoEntity> getMotionList() {
            return motionList;
        }

        public int getSumDistance() {
            return sumDistance;
        }

        public int getSumMotion() {
            return sumMotion;
        }

        public int getSumTime() {
            return sumTime;
        }

        public int getSumMerge() {
            return sumMerge;
        }
    }
}
