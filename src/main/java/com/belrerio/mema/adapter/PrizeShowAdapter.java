/*
 * Binds a list of PrizeInfo items into rows of the given layout, showing each prize's image and
 * name; the library adapter holds the list and calls convert once for each row it binds.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.PrizeInfo;

import java.util.List;

public class PrizeShowAdapter extends BaseQuickAdapter<PrizeInfo, BaseViewHolder> {

    public PrizeShowAdapter(int layoutResId, @Nullable List<PrizeInfo> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, PrizeInfo item) {
        ImageView ivProduct = helper.getView(R.id.iv_product);
        TextView tvProduct = helper.getView(R.id.tv_product);
        // getRes is used as a drawable resource id, so it must name a resource bundled with the
        // app, not an image URL.
        ivProduct.setImageResource(item.getRes());
        tvProduct.setText(item.getName());
    }
}
