/*
 * Binds each team member to a row showing the avatar, loaded through GlideUtils, and the nickname.
 * The caller supplies the row layout and the data.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.utils.GlideUtils;

/**
 * Team members in the team header: avatar and nickname.
 */
public class TeamPeopleAdapter extends BaseQuickAdapter<TeamPeopleEntity, BaseViewHolder> {

    /**
     * The layout passed here must contain iv_avatar and tv_name, because convert writes to both.
     */
    public TeamPeopleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamPeopleEntity item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getAvatar());
        helper.setText(R.id.tv_name, item.getNickName());
    }
}
