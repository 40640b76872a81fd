/*
 * Binds PrizeInfo cells in a prize grid, showing either the normal or the selected box and content
 * images. Selection is held in sparseArray, keyed by adapter position, and any non-null entry
 * marks that position as selected. Callers get the array through getSparseArray, change it, then
 * refresh the adapter so convert redraws the cells.
 */
package com.belrerio.mema.adapter;

import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.PrizeInfo;

import java.util.List;

public class LotteryAdapter extends BaseQuickAdapter<PrizeInfo, BaseViewHolder> {

    private SparseArray<PrizeInfo> sparseArray = new SparseArray<>();

    public LotteryAdapter(int layoutResId, @Nullable List<PrizeInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrizeInfo item) {

        ImageView ivBox = helper.getView(R.id.iv_box);
        ImageView ivContent = helper.getView(R.id.iv_content);

        // Selection is keyed by the item's index in the adapter data, not by the item itself.
        // Reordering the data therefore moves the highlight to whatever item now sits at that
        // index.
        int position = getItemPosition(item);
        if (sparseArray.get(position,null) == null) {
            ivBox.setImageResource(R.drawable.bg_prize_box);
            ivContent.setImageResource(R.drawable.ic_prize_normal);
        }else {
            ivBox.setImageResource(R.drawable.bg_prize_box_sel);
            ivContent.setImageResource(R.drawable.ic_prize_sel);
        }
    }

    /**
     * Returns the adapter's own array, so a caller's changes show on the next bind.
     */
    public SparseArray<PrizeInfo> getSparseArray() {
        return sparseArray;
    }
}
