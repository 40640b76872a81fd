/*
 * Lists GPS mode choices by name and country. The row whose mode equals selectMode is highlighted
 * with a tinted background and a selected sensor icon.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.GpsModeInfo;

import java.util.List;

public class GpsModeAdapter extends BaseQuickAdapter<GpsModeInfo, BaseViewHolder> {

    /**
     * -1 marks no choice, so no row is highlighted until setSelectMode is given a mode that is
     * present in the data.
     */
    private int selectMode = -1;

    public GpsModeAdapter(List<GpsModeInfo> data) {
        super(R.layout.item_gps_mode, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GpsModeInfo item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_country, item.getCountry());

        ImageView ivSelect = holder.getView(R.id.iv_select);
        if (item.getMode() == selectMode) {
            holder.setBackgroundColor(R.id.view_root, getContext().getResources().getColor(R.color.color_B2EDD6));
            ivSelect.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sensor_select));
        } else {
            holder.setBackgroundColor(R.id.view_root, getContext().getResources().getColor(R.color.white));
            ivSelect.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sensor_normal));
        }

        // An empty or null country hides the country line as GONE, so the name can take its space.
        holder.setGone(R.id.tv_country, TextUtils.isEmpty(item.getCountry()));
    }

    /**
     * Only stores the value; rows keep their old highlight until the caller refreshes the adapter.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
