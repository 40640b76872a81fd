/*
 * Shows point types in a sectioned list. Header rows show a section name, and item rows show a
 * type's icon and name.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.PointTypeSection;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class PoiTypeAdapter extends BaseSectionQuickAdapter<PointTypeSection, BaseViewHolder> {
    /**
     * layoutResId goes to the base class as the header layout, and item rows always use
     * item_poi_type.
     */
    public PoiTypeAdapter(int layoutResId, @Nullable List<PointTypeSection> data) {
        super(layoutResId, data);
        setNormalLayout(R.layout.item_poi_type);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, PointTypeSection item) {
        ImageView iv_type = helper.getView(R.id.iv_type);
        GlideUtils.loadImageUrl(iv_type, item.getPointTypeEntity().getPointsTypeUrl());
        helper.setText(R.id.tv_type, item.getPointTypeEntity().getPointsName());
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder helper, PointTypeSection item) {
        helper.setText(R.id.tv_header, item.getHeaderName());
    }
}
