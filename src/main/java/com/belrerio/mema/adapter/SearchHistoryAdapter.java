/*
 * Shows saved search history entries, writing each entity's content into tv_content of a row
 * layout chosen by the caller at construction.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.SearchHistoryEntity;

public class SearchHistoryAdapter extends BaseQuickAdapter<SearchHistoryEntity, BaseViewHolder> {
    public SearchHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SearchHistoryEntity historyEntity) {
        holder.setText(R.id.tv_content, historyEntity.getContent());
    }
}
