/*
 * Renders a chat conversation with four row layouts chosen by each message's item type: sent text,
 * received text, sent picture and received picture. For each message it loads the sender's avatar
 * and shows a timestamp when the gap from the previous message is large enough. It then either
 * sizes and loads a picture or fills the text view. Tapping a picture opens a full-screen viewer.
 * The fixed picture box sizes are converted from dp to pixels once in the constructor.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.ShowImageActivity;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.TimeFormat;

import java.util.ArrayList;

public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatMessageEntity, BaseViewHolder> {

    private Context mContext;
    private int screenWidth;
    private int screenHeight;
    private int dp250;
    private int dp200;
    private int dp150;

    public ChatAdapter(Context context, int screenWidth, int screenHeight, RecyclerView rv) {
        this.mContext = context;
        // item types: 1 sent text, 2 received text, 3 sent picture, 4 received picture
        addItemType(1, R.layout.item_chat_text_send);
        addItemType(2, R.layout.item_chat_text_rev);
        addItemType(3, R.layout.item_chat_send_pic);
        addItemType(4, R.layout.item_chat_rev_pic);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        // These three converted sizes are the only picture box dimensions used during binding.
        dp200 = AppUtils.dipToPx(mContext, 200);
        dp250 = AppUtils.dipToPx(mContext, 250);
        dp150 = AppUtils.dipToPx(mContext, 150);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatMessageEntity chatMessageEntity) {

        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, chatMessageEntity.getSendUserAvatar());

        // Only the received layouts, types 2 and 4, carry a sender-name view. The name shows when
        // the message's type is 1 and the sender is not the local user, and is hidden otherwise.
        if (chatMessageEntity.getItemType() == 2 || chatMessageEntity.getItemType() == 4) {
            TextView tvUserName = holder.getView(R.id.tv_user_name);
            if (chatMessageEntity.getType() == 1) {
                if (chatMessageEntity.getSendUserId() == chatMessageEntity.getLocalUserId()) {
                    tvUserName.setVisibility(View.GONE);
                } else {
                    tvUserName.setVisibility(View.VISIBLE);
                    tvUserName.setText(chatMessageEntity.getSendUserName());
                }
            } else {
                tvUserName.setVisibility(View.GONE);
            }
        }

        TextView tvTime = holder.getView(R.id.tv_time);
        // The first message always gets a timestamp. Later ones show it only when more than five
        // minutes (300000 ms) have passed since the previous message: 10:00:00 then 10:06:00
        // differ by 360000 ms and show it, while a gap of exactly five minutes stays hidden.
        if (getItemPosition(chatMessageEntity) == 0) {

            tvTime.setText(new TimeFormat(mContext, chatMessageEntity.getTime()).getDetailTime());
            tvTime.setVisibility(View.VISIBLE);
        } else {
            // The previous message is found by its position in the adapter data, so the gap only
            // means something if the list is in time order.
            ChatMessageEntity lastChatMessageEntity = getData().get(getItemPosition(chatMessageEntity) - 1);
            if (lastChatMessageEntity != null) {
                long lastTime = lastChatMessageEntity.getTime();
                long curTime = chatMessageEntity.getTime();
                if((curTime- lastTime) > (5*60*1000)){
                    tvTime.setText(new TimeFormat(mContext, curTime).getDetailTime());
                    tvTime.setVisibility(View.VISIBLE);
                }else{
                    tvTime.setVisibility(View.GONE);
                }
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }

        // Message type 1 is a picture and needs a layout with iv_pic, while any other value is
        // treated as text and needs tv_content, so msgType and itemType must agree.
        if (chatMessageEntity.getMsgType() == 1) {

            ImageView ivPic = holder.getView(R.id.iv_pic);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivPic.getLayoutParams();
            // Missing dimensions count as 0, so a picture with neither size known falls into the
            // square 200dp case.
            int imgWidth = chatMessageEntity.getPicWidth() == null ? 0 : chatMessageEntity.getPicWidth();
            int imgHeight = chatMessageEntity.getPicHeight() == null ? 0 : chatMessageEntity.getPicHeight();

            if (imgWidth==imgHeight){
                lp.height = dp200;
                lp.width = dp200;
                ivPic.setLayoutParams(lp);
            }else if (imgWidth>imgHeight){
                // Landscape pictures get a 4:3 box 250dp wide and portrait ones a 3:4 box 150dp
                // high. At 3 px per dp that is 750×562 px and 337×450 px, with fractions dropped
                // by the int cast.
                lp.height = (int) (dp250*0.75);
                lp.width = dp250;
                ivPic.setLayoutParams(lp);
            }else {
                lp.height = dp150;
                lp.width = (int) (dp150*0.75);
                ivPic.setLayoutParams(lp);
            }

            GlideUtils.loadImageUrl(ivPic, chatMessageEntity.getContent());
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives a one-element list holding this message's content and
                    // starts at index 0, so only this picture can be browsed.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(chatMessageEntity.getContent());

                    Intent intent = new Intent(mContext, ShowImageActivity.class);
                    intent.putStringArrayListExtra("imageList", list);
                    intent.putExtra("index", 0);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.setText(R.id.tv_content, chatMessageEntity.getContent());
        }
    }
}
