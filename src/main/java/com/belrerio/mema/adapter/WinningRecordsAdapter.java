/*
 * Binds the winners of one draw, showing the avatar, the user name and the prize name each in its
 * own view.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.WinRecordInfo;
import com.belrerio.mema.utils.GlideUtils;

/**
 * Winners of one lottery: avatar, name and prize.
 */
public class WinningRecordsAdapter extends BaseQuickAdapter<WinRecordInfo, BaseViewHolder> {

    /**
     * The row layout must contain iv_avatar, tv_name and tv_prize.
     */
    public WinningRecordsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WinRecordInfo item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getHeadUrl());
        helper.setText(R.id.tv_name, item.getUserName());
        helper.setText(R.id.tv_prize, item.getPrizeName());
    }
}
