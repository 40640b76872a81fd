/*
 * Lists standard wheel sizes in the shared simple-text row. Each row shows the tyre size and its
 * circumference converted by UnitConversionUtil into the user's unit.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.WheelEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

/**
 * Standard wheel sizes: the tyre size and its circumference in the user's unit.
 */
public class WheelAdapter extends BaseQuickAdapter<WheelEntity, BaseViewHolder> {

    public WheelAdapter(List<WheelEntity> data) {
        super(R.layout.item_simple_text, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WheelEntity item) {
        helper.setText(R.id.tv_name, item.getNorm());
        // wheelSetting returns the value and the unit separately, and they are joined here without
        // a space.
        UnitBean circumference = UnitConversionUtil.wheelSetting(item.getWheelValue());
        helper.setText(R.id.tv_value, circumference.getValue() + circumference.getUnit());
    }
}
