/*
 * Lists POI search results. One flag switches the text color and location icon for every row
 * between the local-history style and the normal style.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.PoiSearchInfo;

import java.util.List;

public class PoiSearchAdapter extends BaseQuickAdapter<PoiSearchInfo, BaseViewHolder> {

    /**
     * When true, rows use the muted color and the history icon.
     */
    private boolean isLocalHistory;

    public PoiSearchAdapter(int layoutResId, @Nullable List<PoiSearchInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PoiSearchInfo item) {
        helper.setText(R.id.tv_content, item.getContent());
        if (isLocalHistory) {
            helper.setTextColor(R.id.tv_content, getContext().getResources().getColor(R.color.color_76777D));
        } else {
            helper.setTextColor(R.id.tv_content, getContext().getResources().getColor(R.color.black_3));
        }
        helper.setImageResource(R.id.ic_search_loc, isLocalHistory ? R.drawable.ic_search_record_loc : R.drawable.ic_search_loc);
    }


    /**
     * Changing the flag does not redraw any rows by itself, so the rows must be refreshed or
     * reloaded afterwards.
     */
    public void setLocalHistory(boolean isLocalHistory) {
        this.isLocalHistory = isLocalHistory;
    }
}
