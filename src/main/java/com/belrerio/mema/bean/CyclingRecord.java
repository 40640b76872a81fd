/*
 * Describes one row of a sectioned list built on JSectionEntity. A row is either a header or an
 * item, decided only by the flag passed to setHeader. The class holds header-style data (month
 * title, year, month, four sum totals) next to per-record display strings (speed, distance, active
 * time, date, title, with their units) and the MotionInfoEntity behind them. Everything is filled
 * through setters, and the only derived value is the item type. That value depends on the header
 * flag and routeImageUrl, so both must be set before the adapter asks for a view type.
 */
package com.belrerio.mema.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;

/**
 * 封装到SectionEntity
 */
public class CyclingRecord extends JSectionEntity {
    /**
     * header
     */
    private boolean isHeader;

    /**
     * month
     */
    private String monthTitle;

    /**
     * Plain string with no parsing or checks here; it stays null until setFitNumber is called.
     */
    private String fitNumber;

    private String routeImageUrl;

    private int month;

    private int year;

    /**
     * Plain counter with no logic in this class; it stays 0 until setMergeCount is called.
     */
    private int mergeCount;

    private int recordTypeRes;

    //所有骑行总时间
    private int sumT;
    //所有骑行距离
    private int sumD;
    //所有骑行消耗
    private int sumC;

    //所有骑行海拔
    private int sumM;

    public int getMergeCount() {
        return mergeCount;
    }

    public void setMergeCount(int mergeCount) {
        this.mergeCount = mergeCount;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Entity behind an item row. getItemType never reads it, so whether it is set does not change
     * the row's view type.
     */
    private MotionInfoEntity rowsBean;

    public String getFitNumber() {
        return fitNumber;
    }

    public void setFitNumber(String fitNumber) {
        this.fitNumber = fitNumber;
    }

    public String getRouteImageUrl() {
        return routeImageUrl;
    }

    public void setRouteImageUrl(String routeImageUrl) {
        this.routeImageUrl = routeImageUrl;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    /**
     * Speed is kept as display text with a separate unit string, the same as distance, and no
     * numeric conversion happens here.
     */
    private String speed;

    private String speedUnit;


    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * 时长
     */
    private String activeTime;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * 距离
     */
    private String distance;
    /**
     * 单位
     */
    private String distanceUnit;

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * 骑行日期
     */
    private String recordDate;

    public String getRecordTitle() {
        return recordTitle;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    /**
     * 骑行标题
     */
    private String recordTitle;


    /**
     * Sets the only input to isHeader() and the first test in getItemType(). The field defaults to
     * false, so a row counts as an item until this is called with true.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public MotionInfoEntity getRowsBean() {
        return rowsBean;
    }

    public void setRowsBean(MotionInfoEntity rowsBean) {
        this.rowsBean = rowsBean;
    }

    public String getMonthTitle() {
        return monthTitle;
    }

    public void setMonthTitle(String monthTitle) {
        this.monthTitle = monthTitle;
    }

    public int getSumD() {
        return sumD;
    }

    public void setSumD(int sumD) {
        this.sumD = sumD;
    }

    public int getSumT() {
        return sumT;
    }

    public void setSumT(int sumT) {
        this.sumT = sumT;
    }

    public int getSumC() {
        return sumC;
    }

    public void setSumC(int sumC) {
        this.sumC = sumC;
    }

    public int getRecordTypeRes() {
        return recordTypeRes;
    }

    public void setRecordTypeRes(int recordTypeRes) {
        this.recordTypeRes = recordTypeRes;
    }

    public int getSumM() {
        return sumM;
    }

    public void setSumM(int sumM) {
        this.sumM = sumM;
    }

    /**
     * Overrides the section entity's header test with the stored field, so header status comes
     * only from setHeader.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Header rows return -99 no matter what other fields hold. Other rows return 1 when
     * routeImageUrl is non-null and 0 when it is null. For example, an item row with no URL set
     * gives 0, and the same row after setRouteImageUrl with any string gives 1.
     */
    @Override
    public int getItemType() {
        if (isHeader()) {
            return -99;
        }
        // 1: 有路线图, 0: 无路线图
        return routeImageUrl != null ? 1 : 0;
    }
}
