/*
 * Binds each person who can be mentioned to a row: the avatar is loaded through GlideUtils from
 * the header URL, and the nickname and team name are set as text. All three views are set on every
 * bind.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.AtPeopleInfo;
import com.belrerio.mema.utils.GlideUtils;

public class AtPeopleAdapter extends BaseQuickAdapter<AtPeopleInfo, BaseViewHolder> {

    public AtPeopleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AtPeopleInfo item) {
        ImageView ivHead = helper.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl(getContext(), ivHead, item.getHeaderUrl());
        helper.setText(R.id.tv_name, item.getNickName());
        TextView tvTeam = helper.getView(R.id.tv_team_name);
        tvTeam.setText(item.getTeamName());
    }

}
