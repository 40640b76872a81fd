/*
 * Binds join-request rows. The agree and reject buttons show only while a request is open, and a
 * closed request shows its outcome text instead. A row's look depends only on the item's state.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

/**
 * Join requests: avatar, nickname, and agree and reject buttons while the request is open
 * (state 0). An agreed (1) or rejected (2) request shows its result (tv_state) instead.
 */
public class TeamPeopleReviewAdapter extends BaseQuickAdapter<TeamPeopleReviewEntity, BaseViewHolder> {

    public TeamPeopleReviewAdapter(int layoutResId) {
        super(layoutResId);
    }

    public TeamPeopleReviewAdapter(int layoutResId, List<TeamPeopleReviewEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamPeopleReviewEntity item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getAvatar());
        helper.setText(R.id.tv_name, item.getNickName());
        boolean open = item.getState() == 0;
        helper.setGone(R.id.tv_agree, !open);
        helper.setGone(R.id.tv_reject, !open);
        // tv_state is looked up with getViewOrNull, so layouts without it still bind; in that case
        // only the buttons change.
        TextView tvState = helper.getViewOrNull(R.id.tv_state);
        if (tvState != null) {
            tvState.setVisibility(open ? View.GONE : View.VISIBLE);
            // Any closed state other than 1 shows the rejected text, so state 2 and any unknown
            // nonzero state both read as rejected.
            tvState.setText(item.getState() == 1 ? R.string.views_agreed : R.string.views_rejected);
        }
    }
}
