/*
 * Lists SearchAddress results with name and address, and shows a check icon on at most one row,
 * the one whose position equals selectPos. The selection is held by position, not by item, so it
 * must be reset by the caller if the list changes.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SearchAddress;

import java.util.List;

public class SearchAddressAdapter extends BaseQuickAdapter<SearchAddress, BaseViewHolder> {


    /**
     * -1 selects no row, since no list position is negative.
     */
    private int selectPos = -1;

    public SearchAddressAdapter(int layoutResId) {
        super(layoutResId);
    }

    public SearchAddressAdapter(int layoutResId, @Nullable List<SearchAddress> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SearchAddress item) {
        // Looked up in the data list on each bind and compared with selectPos below.
        int itemPosition = getItemPosition(item);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvAddress = helper.getView(R.id.tv_address);

        tvName.setText(item.getName());
        tvAddress.setText(item.getAddress());

        ImageView ivSelect = helper.getView(R.id.iv_select);

        if (selectPos == itemPosition) {
            ivSelect.setVisibility(View.VISIBLE);
        }else{
            ivSelect.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        // Full refresh, so the previously checked row is also rebound and hides its icon.
        this.notifyDataSetChanged();
    }

    public int getSelectPos() {
        return selectPos;
    }
}
