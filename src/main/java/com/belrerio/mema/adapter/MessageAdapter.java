/*
 * Binds one notice per row. The avatar goes through the avatar loader of GlideUtils, and the time
 * goes through DateUtils.convertTo with the row's context.
 */
package com.belrerio.mema.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.Message;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

/**
 * Notice rows: sender avatar and name, the notice text, its time and a dot while unread (read
 * status "1" is read). The delete button sits in the row's slide-out menu.
 */
public class MessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    public MessageAdapter(Context context) {
        super(R.layout.item_message);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Message item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getHeaderUrl());
        helper.setText(R.id.tv_name, item.getNickName());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, DateUtils.convertTo(item.getCreateDate(), getContext()));
        // Only the exact string "1" hides the dot, so null or any other status shows it.
        helper.setVisible(R.id.view_unread, !"1".equals(item.getReadStatus()));
    }
}
