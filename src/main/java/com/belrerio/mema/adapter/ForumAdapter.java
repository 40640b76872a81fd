/*
 * Binds forum post rows with an avatar, a nickname, the @-name, the post text and a time string
 * that DateUtils builds from the post date and the context.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ForumInfo;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ForumAdapter extends BaseQuickAdapter<ForumInfo, BaseViewHolder>  {

    /**
     * These fields hold the views of whichever row was bound last. They are shared by all rows,
     * not kept per holder.
     */
    private CircleImageView  ivAvatar;
    private TextView tvName;
    private TextView tvAtName;
    private ImageView ivMore;
    private TextView tvDesc;
    private TextView tvType;
    private TextView tvTime;

    public ForumAdapter() {
        super(R.layout.item_forum);
    }

    @Override
    protected void convert(BaseViewHolder holder, ForumInfo item) {
        // Must run first in every bind, because until then the fields still point at the previous
        // row's views.
        initView(holder);

        GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, item.getAvatarUrl());
        tvName.setText(item.getNickName());
        tvAtName.setText(item.getAtName());
        tvDesc.setText(item.getContent());
        tvTime.setText(DateUtils.convertTo(item.getDate(), getContext()));
    }

    /**
     * Looks up each view of the row layout. ivMore and tvType are looked up here but convert does
     * not fill them.
     */
    private void initView(BaseViewHolder holder) {
        ivAvatar = holder.getView(R.id.iv_avatar);
        tvName = holder.getView(R.id.tv_name);
        tvAtName = holder.getView(R.id.tv_at_name);
        ivMore = holder.getView(R.id.iv_more);
        tvDesc = holder.getView(R.id.tv_desc);
        tvType = holder.getView(R.id.tv_type);
        tvTime = holder.getView(R.id.tv_time);
    }
}
