/*
 * Loads each local image path into the layout's iv_pic view, using that view's own context.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.GlideUtils;

public class PoiPicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PoiPicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String path) {
        ImageView iv = helper.getView(R.id.iv_pic);
        GlideUtils.loadLocal(iv.getContext(), iv, path);
    }
}
