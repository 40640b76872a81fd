/*
 * A single-choice list: the tapped row is marked in a SparseBooleanArray keyed by position, drawn
 * in the main colour with its marker view shown, and its type number is passed to an optional
 * CallBack. The caller supplies the layout, which needs tv_item_name, rl_item and view_sel.
 */
package com.belrerio.mema.adapter;

import android.util.SparseBooleanArray;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ItemInfo;

import java.util.List;

public class ItemSelectAdapter extends BaseQuickAdapter<ItemInfo, BaseViewHolder> {

    /**
     * Clicks leave exactly one true entry here. getSparseBooleanArray exposes it so callers can
     * read or preset the choice.
     */
    private final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    private CallBack callBack;

    public ItemSelectAdapter(int layoutResId, List<ItemInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemInfo item) {
        // Captured at bind time and used by the click listener, so the marked position is the one
        // the row had when it was last bound.
        int itemPosition = getItemPosition(item);

        holder.setText(R.id.tv_item_name, item.getName());
        View viewItem = holder.getView(R.id.rl_item);

        if (sparseBooleanArray.get(itemPosition, false)) {
            holder.setTextColor(R.id.tv_item_name, getContext().getResources().getColor(R.color.main_color));
            holder.setVisible(R.id.view_sel, true);
        } else {
            holder.setTextColor(R.id.tv_item_name, getContext().getResources().getColor(R.color.black_3));
            holder.setVisible(R.id.view_sel, false);
        }

        viewItem.setOnClickListener(v -> {
            // The callback runs before the selection changes, so it fires even when the tapped row
            // is already selected.
            if (callBack != null) {
                callBack.onClick(item.getTypeNo());
            }
            // Clearing first keeps the choice single: tapping row 2 after row 0 leaves only 2
            // marked, and notifyDataSetChanged then redraws both rows.
            sparseBooleanArray.clear();
            sparseBooleanArray.put(itemPosition, true);
            notifyDataSetChanged();
        });
    }

    /**
     * Returns the field itself, not a copy; changes made through it show only after the adapter is
     * refreshed.
     */
    public SparseBooleanArray getSparseBooleanArray() {
        return sparseBooleanArray;
    }

    public interface CallBack {
        void onClick(int num);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
