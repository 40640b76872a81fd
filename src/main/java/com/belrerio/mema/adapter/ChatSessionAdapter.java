/*
 * Lists chat sessions with an avatar, title, last-message preview, formatted time and an unread
 * indicator. Type 0 sessions show the other user's avatar and name. Any other type shows a group
 * icon and the group name, and prefixes the preview with the sender's name unless the local user
 * sent it.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.TimeFormat;

import java.util.List;

public class ChatSessionAdapter extends BaseQuickAdapter<ChatSessionEntity, BaseViewHolder> {


    public ChatSessionAdapter(int layoutResId, List<ChatSessionEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatSessionEntity chatSession) {

        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        // type 0 is a one-to-one session, anything else a group
        if (chatSession.getType() == 0) {
            GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, chatSession.getUserAvatar());

            // Message type 0 is text and is shown as is; any other type shows the "[图片]"
            // placeholder instead of the content.
            if (chatSession.getMsgType() == 0) {
                holder.setText(R.id.tv_msg_info, chatSession.getContent());
            } else {
                holder.setText(R.id.tv_msg_info, "[图片]");
            }

            holder.setText(R.id.tv_name, chatSession.getUserName());
        } else {
            ivAvatar.setImageResource(R.drawable.ic_qun);
            // The local user's own group messages appear without a name prefix; others read like
            // "Name：hello", with a full-width colon.
            if (chatSession.getLocalUserId() == chatSession.getUserId()) {
                if (chatSession.getMsgType() == 0) {
                    holder.setText(R.id.tv_msg_info, chatSession.getContent());
                } else {
                    holder.setText(R.id.tv_msg_info, "[图片]");
                }
            } else {
                if (chatSession.getMsgType() == 0) {
                    holder.setText(R.id.tv_msg_info, chatSession.getUserName() + "：" + chatSession.getContent());
                } else {
                    holder.setText(R.id.tv_msg_info, chatSession.getUserName() + "：[图片]");

                }
            }
            holder.setText(R.id.tv_name, chatSession.getGroupName());
        }

        // getTime gives the short list form of the timestamp, unlike the detailed form used inside
        // a conversation.
        holder.setText(R.id.tv_time, new TimeFormat(getContext(), chatSession.getTime()).getTime());

        // Zero unread hides both indicators, and exactly one shows only the read-state marker. Two
        // or more show the count, capped so that 99 reads "99" and 100 reads "99+".
        if (chatSession.getUnReadCount() == 0) {
            holder.setGone(R.id.tv_read_state, true);
            holder.setGone(R.id.tv_msg_num, true);
        } else if (chatSession.getUnReadCount() == 1) {
            holder.setGone(R.id.tv_read_state, false);
            holder.setGone(R.id.tv_msg_num, true);
        } else {
            holder.setGone(R.id.tv_read_state, true);
            holder.setGone(R.id.tv_msg_num, false);
            if (chatSession.getUnReadCount() > 99) {
                holder.setText(R.id.tv_msg_num, "99+");
            } else {
                holder.setText(R.id.tv_msg_num, String.valueOf(chatSession.getUnReadCount()));
            }
        }
    }
}
