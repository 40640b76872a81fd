/*
 * Groups a main-screen mode with a list giving page order and a SparseArray of per-page details
 * keyed by int. Nothing here links the list entries to the array keys, so callers must keep the
 * two consistent.
 */
package com.belrerio.mema.bean;

import android.util.SparseArray;

import java.util.List;

/**
 * l2数据主界面显示模式
 */
public class L2PageInfo{
    /**
     * 主界面模式
     */
    private int mode;
    /**
     * 页码的排序
     */
    private List<L2PageSortInfo> l2PageSortInfoList;
    /**
     * 每页的具体数据信息
     */
    private SparseArray<L2PageDetailInfo> l2PageDetailInfoSparseArray;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<L2PageSortInfo> getL2PageSortInfoList() {
        return l2PageSortInfoList;
    }

    public void setL2PageSortInfoList(List<L2PageSortInfo> l2PageSortInfoList) {
        this.l2PageSortInfoList = l2PageSortInfoList;
    }

    /**
     * SparseArray.get returns null for a key that is not present, so check the result of any
     * lookup into this array.
     */
    public SparseArray<L2PageDetailInfo> getL2PageDetailInfoSparseArray() {
        return l2PageDetailInfoSparseArray;
    }

    public void setL2PageDetailInfoSparseArray(SparseArray<L2PageDetailInfo> l2PageDetailInfoSparseArray) {
        this.l2PageDetailInfoSparseArray = l2PageDetailInfoSparseArray;
    }


}
