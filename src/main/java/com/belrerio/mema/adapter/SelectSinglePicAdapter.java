/*
 * Shows local pictures: each Image's file path is loaded into iv_pic through GlideUtils.loadLocal
 * with the adapter's context, in a row layout given at construction.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.utils.GlideUtils;

public class SelectSinglePicAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {
    public SelectSinglePicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Image item) {
        ImageView ivPic = helper.getView(R.id.iv_pic);
        GlideUtils.loadLocal(getContext(), ivPic, item.getPath());
    }
}
