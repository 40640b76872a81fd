/*
 * Shows LevelAward entries as background tiles. Each tile loads its award image, labels its level,
 * shows a lock when the user's level is below the award's, and marks the tile whose image is the
 * user's saved background. The level and saved URL are read from the UserInfoHelper singleton at
 * bind time, so a change to either shows only after the list is rebound.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

public class ZoneBgAdapter extends BaseQuickAdapter<LevelAward, BaseViewHolder> {

    public ZoneBgAdapter() {
        // The item_zone_bg layout must provide iv_bg, tv_info, iv_loc and iv_state.
        super(R.layout.item_zone_bg);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LevelAward levelAward) {
        ImageView ivBg = holder.getView(R.id.iv_bg);
        GlideUtils.loadImgByUrl(getContext(), ivBg, levelAward.getAwardUrl());
        //0级显示为classic
        TextView tvInfo = holder.getView(R.id.tv_info);
        if (levelAward.getLevelId() == 0) {
            tvInfo.setText(R.string.classic);
        } else {
            // For example, an award with level 5 reads "Lv.5 " followed by the bg_one string.
            tvInfo.setText("Lv." + levelAward.getLevelId() + " " + getContext().getResources().getString(R.string.bg_one));
        }
        ImageView ivLoc = holder.getView(R.id.iv_loc);
        //大于当前level则锁住图标显示
        if (UserInfoHelper.getInstance().getLevel() < levelAward.getLevelId()) {
            ivLoc.setVisibility(View.VISIBLE);
        } else {
            ivLoc.setVisibility(View.INVISIBLE);
        }

        ImageView ivState = holder.getView(R.id.iv_state);
        //背景Url为空则第一项选中显示，否则比较url是否一致 一致则选中
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getBackgroundUrl())) {
            // The position is looked up from the item itself, and only the tile at position 0 is
            // marked when no background is saved.
            if (getItemPosition(levelAward) == 0) {
                ivState.setVisibility(View.VISIBLE);
            } else {
                ivState.setVisibility(View.INVISIBLE);
            }
        } else {
            // Uses exact string equality, so an award with a null URL never matches.
            if (UserInfoHelper.getInstance().getBackgroundUrl().equals(levelAward.getAwardUrl()))
                ivState.setVisibility(View.VISIBLE);
            else
                ivState.setVisibility(View.INVISIBLE);
        }

    }

}
