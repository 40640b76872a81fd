/*
 * Binds each linked-platform entry to an icon, a name and an optional tip line, and chooses all
 * three from the platform type alone.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.AuthorEntity;

import java.util.List;

/**
 * Rows for linked platforms, keyed by platform type: 1 Strava, 2 Komoot, 4 the training platform.
 * Type 5 is Google Fit, without a tip line like type 4.
 * Any other type sets nothing, so a recycled row keeps its earlier content.
 */
public class AuthAdapter extends BaseQuickAdapter<AuthorEntity, BaseViewHolder> {

    /**
     * Every row uses the fixed item_auth layout, and the given list becomes the initial data.
     */
    public AuthAdapter(List<AuthorEntity> authorEntityList) {
        super(R.layout.item_auth, authorEntityList);
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthorEntity item) {
        ImageView ivType = helper.getView(R.id.iv_type);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvTip = helper.getView(R.id.tv_tip);
        // Types 1 and 2 set the tip text and make it visible again, because a recycled row that
        // last showed type 4 or 5 would still have its tip GONE.
        if (item.getPlatformType() == 1) {
            ivType.setImageResource(R.drawable.ic_auth_strava);
            tvName.setText(getContext().getResources().getString(R.string.strava));
            tvTip.setText(getContext().getResources().getString(R.string.strava_not));
            tvTip.setVisibility(View.VISIBLE);
        } else if (item.getPlatformType() == 2) {
            ivType.setImageResource(R.drawable.share_kom);
            tvName.setText(getContext().getResources().getString(R.string.komoot));
            tvTip.setText(getContext().getResources().getString(R.string.komoot_not));
            tvTip.setVisibility(View.VISIBLE);
        } else if (item.getPlatformType() == 4) {
            ivType.setImageResource(R.drawable.ic_auth_tp);
            tvName.setText(getContext().getResources().getString(R.string.training));
            tvTip.setVisibility(View.GONE);
        } else if (item.getPlatformType() == 5) {
            ivType.setImageResource(R.drawable.ic_bind_google);
            tvName.setText(getContext().getResources().getString(R.string.google_fit));
            tvTip.setVisibility(View.GONE);
        }
    }
}
