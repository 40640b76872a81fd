/*
 * Plain holder of page number, show flag and total page count as ints. Unlike PageSortBean, it
 * reports no item type to an adapter.
 */
package com.belrerio.mema.bean;

public class PageSortInfo {
    private int pageNum;
    private int showFlag;
    private int totalPage;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
