/*
 * Binds a country list where each row shows the country name in Chinese or English, depending on
 * AppUtils.isChinese(). A section title above a row shows the group initial only when that initial
 * differs from the row before it. In Chinese the initial comes from getCnFirst(); in English it is
 * the first character of the English name. Grouping depends on the order of the list given to
 * setData, since each row compares itself only with its direct predecessor.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.CountryInfo;
import com.belrerio.mema.utils.AppUtils;

import java.util.List;
import java.util.Objects;

public class CountryAdapter extends BaseQuickAdapter<CountryInfo, BaseViewHolder> {

    public CountryAdapter() {
        super(R.layout.item_country);
    }

    /**
     * Replaces the whole list through setList, which also refreshes the views; headers group
     * correctly only when items with equal initials sit next to each other.
     */
    public void setData(List<CountryInfo> data) {
        setList(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CountryInfo countryInfo) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvContent = holder.getView(R.id.tv_content);
        // Index within the data list, used to look up the previous item.
        int pos = getItemPosition(countryInfo);
        if (AppUtils.isChinese()) {
            tvContent.setText(countryInfo.getCnName());
            if (pos == 0) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(countryInfo.getCnFirst());
            } else {
                // Objects.equals is null-safe, so two null initials count as the same group and
                // hide the title.
                if (Objects.equals(countryInfo.getCnFirst(), getData().get(pos - 1).getCnFirst())) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(countryInfo.getCnFirst());
                }
            }
        } else {
            tvContent.setText(countryInfo.getEnName());
            if (pos == 0) {
                tvTitle.setVisibility(View.VISIBLE);
                // An empty or null English name still shows the title, just with empty text.
                tvTitle.setText(TextUtils.isEmpty(countryInfo.getEnName()) ? "" : countryInfo.getEnName().substring(0, 1));
            } else {
                // If either name is empty there is no initial to compare, so the title is hidden.
                if (TextUtils.isEmpty(countryInfo.getEnName()) || TextUtils.isEmpty(getData().get(pos - 1).getEnName())) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    // Example: "Belgium" after "Austria" compares "B" with "A" and shows "B";
                    // "Bhutan" after "Belgium" hides it. The comparison is case-sensitive.
                    if (countryInfo.getEnName().substring(0, 1).equals(getData().get(pos - 1).getEnName().substring(0, 1))) {
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(countryInfo.getEnName().substring(0, 1));
                    }
                }
            }
        }
    }
}
