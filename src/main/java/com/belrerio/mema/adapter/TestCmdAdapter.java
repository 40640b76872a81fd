/*
 * Lists debug commands in the shared simple-text row, with the description on the name label and
 * the numeric id on the value label.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.TestCmdInfo;

/**
 * Debug command list: one row per command with its description.
 */
public class TestCmdAdapter extends BaseQuickAdapter<TestCmdInfo, BaseViewHolder> {

    public TestCmdAdapter() {
        super(R.layout.item_simple_text);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TestCmdInfo item) {
        helper.setText(R.id.tv_name, item.getDesc());
        // The id is turned into text first, so setText shows the number rather than treating it as
        // a string resource id.
        helper.setText(R.id.tv_value, String.valueOf(item.getId()));
    }
}
