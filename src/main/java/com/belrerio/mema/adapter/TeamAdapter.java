/*
 * Binds team rows: logo, name, id, member count, description, city and up to three member avatars.
 * The avatar views are hidden at the start of every bind. Then only as many are shown as the user
 * header list has entries, capped at three, so a recycled row never keeps avatars from a different
 * team.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.utils.GlideUtils;

/**
 * 车队列表
 */
public class TeamAdapter extends BaseQuickAdapter<TeamInfo, BaseViewHolder> {

    public TeamAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamInfo item) {
        RoundedImageView ivPic = helper.getView(R.id.iv_pic);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvTeamId = helper.getView(R.id.tv_team_id);
        TextView tvTeamPeople = helper.getView(R.id.tv_team_people);
        TextView tvSummary = helper.getView(R.id.tv_summary);
        TextView tvAddress = helper.getView(R.id.tv_address);

        GlideUtils.loadImgWhitPlaceHolderNoAnim(getContext(), ivPic, item.getTeamLogo());
        tvName.setText(item.getTeamName());
        // Numeric fields go through String.valueOf because TextView.setText(int) would treat an
        // int as a string resource id.
        tvTeamId.setText(String.valueOf(item.getId()));
        tvSummary.setText(item.getTeamDesc());
        tvAddress.setText(item.getTeamCity());
        tvTeamPeople.setText(String.valueOf(item.getPersonNum()));
        ImageView avatar1 = helper.getView(R.id.iv_avatar_1);
        ImageView avatar2 = helper.getView(R.id.iv_avatar_2);
        ImageView avatar3 = helper.getView(R.id.iv_avatar_3);
        // All three are reset to GONE first for recycling: a row reused from a team with three
        // avatars would otherwise still show them.
        avatar1.setVisibility(View.GONE);
        avatar2.setVisibility(View.GONE);
        avatar3.setVisibility(View.GONE);
        // A null or empty list leaves every avatar hidden.
        if (item.getUserHeader() != null && item.getUserHeader().size() > 0) {
            if (item.getUserHeader().size() == 1) {
                avatar1.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
            } else if (item.getUserHeader().size() == 2) {
                avatar1.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar2, item.getUserHeader().get(1));
            } else {
                avatar1.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.VISIBLE);
                avatar3.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar2, item.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar3, item.getUserHeader().get(2));
            }
        }
    }
}
