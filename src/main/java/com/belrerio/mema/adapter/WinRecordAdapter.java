/*
 * Binds win records, showing the winner's avatar, one label with the winner's name and prize, and
 * the win date formatted by DateUtils.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.WinRecordInfo;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

/**
 * Win records: winner avatar, "winner prize" and the date.
 */
public class WinRecordAdapter extends BaseQuickAdapter<WinRecordInfo, BaseViewHolder> {

    public WinRecordAdapter(int layoutResId, List<WinRecordInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WinRecordInfo item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_pic), item.getHeadUrl());
        // Name and prize share one label, separated by two spaces.
        helper.setText(R.id.tv_name, item.getUserName() + "  " + item.getPrizeName());
        // The stored long date is formatted with the format24_1 pattern.
        helper.setText(R.id.tv_time, DateUtils.longToString1(item.getDate(), DateUtils.format24_1));
    }
}
