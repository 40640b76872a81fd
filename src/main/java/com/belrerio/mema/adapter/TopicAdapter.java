/*
 * Lists topics in the shared simple-text row, putting a "#" in front of each topic's content.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.TopicInfo;

/**
 * Topics to tag a post with, shown as "#topic".
 */
public class TopicAdapter extends BaseQuickAdapter<TopicInfo, BaseViewHolder> {

    public TopicAdapter() {
        super(R.layout.item_simple_text);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TopicInfo item) {
        helper.setText(R.id.tv_name, "#" + item.getContent());
        // The shared layout's value label is set to empty, so only the topic text shows.
        helper.setText(R.id.tv_value, "");
    }
}
