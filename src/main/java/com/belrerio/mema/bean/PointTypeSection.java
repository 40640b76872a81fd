/*
 * Sectioned-list row built on JSectionEntity that holds a header name and a PointTypeEntity. The
 * header flag, which defaults to false, is the only thing isHeader reads.
 */
package com.belrerio.mema.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.belrerio.mema.db.entity.PointTypeEntity;

public class PointTypeSection extends JSectionEntity {

    /**
     * header
     */
    private boolean isHeader;

    /**
     * headerName
     */
    private String headerName;

    private PointTypeEntity pointTypeEntity;

    /**
     * The only way to turn a row into a header. Until this is called with true, the row is treated
     * as an item.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public PointTypeEntity getPointTypeEntity() {
        return pointTypeEntity;
    }

    public void setPointTypeEntity(PointTypeEntity pointTypeEntity) {
        this.pointTypeEntity = pointTypeEntity;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

}
