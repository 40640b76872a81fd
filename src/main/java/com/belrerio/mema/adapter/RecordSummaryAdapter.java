/*
 * Binds RecordSummary entries into item_record_summary, copying title, value and unit directly
 * into three text views with no formatting here.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.RecordSummary;

public class RecordSummaryAdapter extends BaseQuickAdapter<RecordSummary, BaseViewHolder> {

    public RecordSummaryAdapter() {
        super(R.layout.item_record_summary);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordSummary item) {
        helper.setText(R.id.tv_title,item.getTitle());
        helper.setText(R.id.tv_value,item.getValue());
        helper.setText(R.id.tv_unit,item.getUnit());
    }
}
