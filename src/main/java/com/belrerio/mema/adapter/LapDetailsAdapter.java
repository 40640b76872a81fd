/*
 * Binds each lap data item as a value next to its unit, using a fixed row layout.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LapSingleData;

import java.util.List;

public class LapDetailsAdapter extends BaseQuickAdapter<LapSingleData, BaseViewHolder> {

    public LapDetailsAdapter(List<LapSingleData> data) {
        super(R.layout.item_lap_details, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LapSingleData item) {
        // Content and unit are shown exactly as the item holds them, with no formatting.
        helper.setText(R.id.tv_value, item.getContent());
        helper.setText(R.id.tv_unit, item.getUnit());
    }
}
