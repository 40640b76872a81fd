/*
 * Row entry for a sectioned device list built on JSectionEntity. One class carries a header name
 * and a selected-header index next to two int fields and a hide-line flag. Header status comes
 * only from the flag set through setHeader.
 */
package com.belrerio.mema.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class DeviceSection extends JSectionEntity {

    /**
     * 获取当前选中的Header下标
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The only way to mark a header. The field defaults to false, so a row is treated as an item
     * until this is called with true.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    private boolean isHeader;

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    private String headerName;

    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getResName() {
        return resName;
    }

    public void setResName(int resName) {
        this.resName = resName;
    }

    private int resName;

    /**
     * Replaces the base class's header test with the stored field.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Defaults to false, so the line shows unless setHideLine(true) is called.
     */
    public boolean isHideLine() {
        return isHideLine;
    }

    public void setHideLine(boolean hideLine) {
        isHideLine = hideLine;
    }

    private boolean isHideLine;


}
