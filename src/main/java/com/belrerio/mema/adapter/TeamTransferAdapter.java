/*
 * Binds each member the team can be handed over to, showing the avatar and nickname. convert sets
 * nothing on the transfer button, so it keeps whatever the row layout defines.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.utils.GlideUtils;

/**
 * Members the team can be handed over to: avatar, nickname and the transfer button (tv_confirm).
 */
public class TeamTransferAdapter extends BaseQuickAdapter<TeamPeopleEntity, BaseViewHolder> {

    public TeamTransferAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamPeopleEntity item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getAvatar());
        helper.setText(R.id.tv_name, item.getNickName());
    }
}
