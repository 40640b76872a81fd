/*
 * Lists areas with a letter header and highlights the selected one. A row shows its header only
 * when its first letter differs from that of the item just before it in the data, so the data has
 * to be grouped by letter for each letter to appear once. A row is drawn in the main colour when
 * its id equals selectId.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.AreaEntity;

import java.util.List;

public class AreaAdapter extends BaseQuickAdapter<AreaEntity, BaseViewHolder> {

    /**
     * Starts at -1, which matches no area unless one has that id, so nothing is highlighted at
     * first.
     */
    private int selectId = -1;

    /**
     * Holds the first letter of the row above the one being bound. A row shows its letter only
     * when it differs from that one, giving one header per group. Position 0 always shows its
     * letter.
     */
    private String lastFirst;

    public AreaAdapter(int layoutResId, @Nullable List<AreaEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaEntity item) {
        TextView tvFirst = helper.getView(R.id.tv_first);
        TextView tvName = helper.getView(R.id.tv_name);
        tvFirst.setText(item.getFirst());
        tvName.setText(item.getCountyName());
        // Example with first letters B, B, C: position 0 shows B, position 1 hides its letter, and
        // position 2 shows C. INVISIBLE rather than GONE keeps the letter column's width, so the
        // names stay aligned.
        if (getItemPosition(item) == 0) {
            tvFirst.setVisibility(View.VISIBLE);
            lastFirst = item.getFirst();
        } else {
            lastFirst = getData().get(getItemPosition(item) - 1).getFirst();
            if (lastFirst.equals(item.getFirst())) {
                tvFirst.setVisibility(View.INVISIBLE);
            } else {
                tvFirst.setVisibility(View.VISIBLE);
            }
            lastFirst = item.getFirst();
        }
        if (item.getId() == selectId) {
            tvName.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else {
            tvName.setTextColor(getContext().getResources().getColor(R.color.black_3));
        }
    }

    /**
     * Only stores the id; the highlight changes when rows are rebound, so the caller has to
     * refresh the list.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }
}
