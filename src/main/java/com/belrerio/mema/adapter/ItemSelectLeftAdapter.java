/*
 * Binds a list of item types in which one row can be highlighted. Each row shows the type's name,
 * or a string resource when the name is empty. A row is drawn selected when its adapter position
 * is marked true in a shared SparseBooleanArray. A tap first reports the item's type number to the
 * callback, then clears the array, marks that one position and redraws every row.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ItemTypeInfo;

import java.util.List;

public class ItemSelectLeftAdapter extends BaseQuickAdapter<ItemTypeInfo, BaseViewHolder> {
    /**
     * Keyed by adapter position. Positions never put here read as false, so rows start unselected
     * until a click or the caller marks one.
     */
    private final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    public ItemSelectLeftAdapter(int layoutResId, List<ItemTypeInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemTypeInfo itemInfo) {
        // The position is resolved once at bind time. The highlight check and the click handler
        // both use it as the key into the array.
        int pos = getItemPosition(itemInfo);
        if (TextUtils.isEmpty(itemInfo.getName())) {
            helper.setText(R.id.tv_item_name, getContext().getResources().getString(R.string.date_item));
        } else {
            helper.setText(R.id.tv_item_name, itemInfo.getName());
        }
        View view = helper.getView(R.id.rl_item);
        TextView tvItemName = helper.getView(R.id.tv_item_name);
        if (sparseBooleanArray.get(pos, false)) {
            tvItemName.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvItemName.setBackgroundResource(R.drawable.shape_left_20);
            helper.setVisible(R.id.view_line, true);
        } else {
            tvItemName.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvItemName.setBackgroundResource(0);
            helper.setVisible(R.id.view_line, false);
        }
        view.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onClick(itemInfo.getTypeNo());
            }
            // The array is cleared before the new mark, so a click leaves exactly one selected
            // position.
            sparseBooleanArray.clear();
            sparseBooleanArray.put(pos, true);
            notifyDataSetChanged();
        });
    }

    /**
     * Returns the adapter's own array, so callers can read or preset the selection. Changes only
     * show after the adapter is notified.
     */
    public SparseBooleanArray getSparseBooleanArray() {
        return sparseBooleanArray;
    }

    public interface CallBack {
        /**
         * Receives the tapped item's type number, not its position.
         */
        void onClick(int pos);
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
