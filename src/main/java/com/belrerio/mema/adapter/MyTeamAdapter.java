/*
 * Binds one team per row of a layout the caller chooses, which must contain iv_avatar, tv_name,
 * tv_count and tv_address.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.utils.GlideUtils;

/**
 * The teams the user belongs to: logo, name, member count and city.
 */
public class MyTeamAdapter extends BaseQuickAdapter<TeamInfo, BaseViewHolder> {

    public MyTeamAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamInfo item) {
        GlideUtils.loadImgWhitPlaceHolderNoAnim(getContext(), helper.getView(R.id.iv_avatar), item.getTeamLogo());
        helper.setText(R.id.tv_name, item.getTeamName());
        // The count is formatted into the people_unit string resource, so the wording around the
        // number follows the app language.
        helper.setText(R.id.tv_count, getContext().getString(R.string.people_unit, item.getPersonNum()));
        helper.setText(R.id.tv_address, item.getTeamCity());
    }
}
