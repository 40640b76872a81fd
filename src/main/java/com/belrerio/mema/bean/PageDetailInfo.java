/*
 * Describes one page: its number, an int edit flag, a style, and the array of items to show.
 * toString is the only method besides the getters and setters.
 */
package com.belrerio.mema.bean;

import java.util.Arrays;

/**
 * 每页的具体信息
 */
public class PageDetailInfo {
    /**
     * 页面编号
     */
    private int pageNum;
    /**
     * 是否可编辑
     */
    private int isCanEdit;
    /**
     * 页面样式
     */
    private int style;
    /**
     * 具体显示的项,默认为null
     */
    private int[] showItem;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * An int, not a boolean, and no values for it are defined in this class.
     */
    public int getIsCanEdit() {
        return isCanEdit;
    }

    public void setIsCanEdit(int isCanEdit) {
        this.isCanEdit = isCanEdit;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Returns the stored array itself, not a copy, and it is null until setShowItem is called.
     */
    public int[] getShowItem() {
        return showItem;
    }

    public void setShowItem(int[] showItem) {
        this.showItem = showItem;
    }

    /**
     * Arrays.toString prints the array's contents, for example [1, 2], or null when showItem is
     * unset.
     */
    @Override
    public String toString() {
        return "PageDetailInfo{" +
                "pageNum=" + pageNum +
                ", isCanEdit=" + isCanEdit +
                ", style=" + style +
                ", showItem=" + Arrays.toString(showItem) +
                '}';
    }
}
