/*
 * Describes the layout of one data page: sport mode, page number, style, how many items are shown,
 * and which ones. It is a plain mutable bean with no check that visibleItem matches the length of
 * showItem.
 */
package com.belrerio.mema.bean;

/**
 * 每页的具体数据信息
 */
public class L2PageDetailInfo{
    /**
     * 运动模式
     */
    private int sportMode;
    /**
     * 页面编号
     */
    private int pageNum;
    /**
     * 页面样式
     */
    private int style;
    /**
     * 一共显示的项
     */
    private int visibleItem;
    /**
     * 具体显示的项,默认为null
     */
    private int[] showItem;

    public int getSportMode() {
        return sportMode;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getVisibleItem() {
        return visibleItem;
    }

    public void setVisibleItem(int visibleItem) {
        this.visibleItem = visibleItem;
    }

    /**
     * Returns the stored array itself, so a caller who edits it also changes this object. It is
     * null until set.
     */
    public int[] getShowItem() {
        return showItem;
    }

    public void setShowItem(int[] showItem) {
        this.showItem = showItem;
    }
}
