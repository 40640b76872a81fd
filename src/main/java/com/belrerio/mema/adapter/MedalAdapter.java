/*
 * Binds MedalInfo to item_medal cells with a single image: the medal URL when its status is "1",
 * and the grey URL for any other status.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.utils.GlideUtils;

public class MedalAdapter extends BaseQuickAdapter<MedalInfo, BaseViewHolder> {

    private final Context context;

    public MedalAdapter(Context context) {
        super(R.layout.item_medal);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MedalInfo item) {
        ImageView ivMedal = helper.getView(R.id.iv_medal);
        // The constant is on the left, so a null status falls to the grey image and throws
        // nothing.
        if ("1".equals(item.getStatus())) {
            GlideUtils.loadImgByUrl(context,ivMedal,item.getMedalUrl());
        } else {
            GlideUtils.loadImgByUrl(context,ivMedal,item.getMedalGreyUrl());
        }
    }
}
