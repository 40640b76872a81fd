/*
 * Shows the title of each lap data item in a row whose layout the caller chooses, alongside the
 * details adapter that shows the same item type's value and unit.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LapSingleData;

import java.util.List;

public class LapTitleAdapter extends BaseQuickAdapter<LapSingleData, BaseViewHolder> {
    public LapTitleAdapter(int layoutResId,  List<LapSingleData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LapSingleData item) {
        helper.setText(R.id.tv_item, item.getTitle());
    }
}
