/*
 * Sectioned-list row built on JSectionEntity that holds header text and a MedalInfo. Whether it
 * counts as a header depends only on the flag set through setHeader.
 */
package com.belrerio.mema.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.belrerio.mema.network.bean.MedalInfo;

public class MedalSection extends JSectionEntity {

    /**
     * header
     */
    private boolean isHeader;

    private String headerInfo;

    private MedalInfo medalInfo;

    /**
     * The field defaults to false, so the row is an item unless this is called with true.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public MedalInfo getMedalInfo() {
        return medalInfo;
    }

    public void setMedalInfo(MedalInfo medalInfo) {
        this.medalInfo = medalInfo;
    }

    public String getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

}
