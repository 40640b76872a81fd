/*
 * Supplies PrizeInfo items to rows inflated from a caller-given layout.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.bean.PrizeInfo;

import java.util.List;

public class PrizeAdapter extends BaseQuickAdapter<PrizeInfo, BaseViewHolder> {

    public PrizeAdapter(int layoutResId, @Nullable List<PrizeInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PrizeInfo item) {
    }
}
