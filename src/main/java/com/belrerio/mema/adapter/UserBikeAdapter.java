/*
 * Binds the user's bikes, showing a photo loaded through GlideUtils, the bike name, and one label
 * that joins brand and model.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.UserBikeInfo;
import com.belrerio.mema.utils.GlideUtils;

/**
 * The user's bikes: photo, name, and brand with model.
 */
public class UserBikeAdapter extends BaseQuickAdapter<UserBikeInfo, BaseViewHolder> {

    public UserBikeAdapter() {
        super(R.layout.item_user_bike);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserBikeInfo item) {
        GlideUtils.loadImageUrl(helper.getView(R.id.iv_bike), item.getBicycleImg());
        helper.setText(R.id.tv_name, item.getBicycleName());
        String brand = item.getBicycleBrand() == null ? "" : item.getBicycleBrand();
        String model = item.getBicycleModel() == null ? "" : item.getBicycleModel();
        // Null parts become empty strings and trim drops the leftover space. So a brand alone
        // shows just the brand, and with neither part the label is empty.
        helper.setText(R.id.tv_desc, (brand + " " + model).trim());
    }
}
