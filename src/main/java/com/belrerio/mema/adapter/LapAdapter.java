/*
 * The constructor builds the number list once from the count; each cell shows its number with the
 * unit text cleared.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed left column of the lap table: the lap numbers 1 to count, in the same cell layout as the
 * value grid so the rows line up.
 */
public class LapAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public LapAdapter(int count) {
        super(R.layout.item_lap_details, numbers(count));
    }

    /**
     * A count of zero or less gives an empty list; a count of 3 gives 1, 2, 3.
     */
    private static List<Integer> numbers(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(i);
        }
        return list;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setText(R.id.tv_value, String.valueOf(item));
        // Blank, since a lap number has no unit.
        helper.setText(R.id.tv_unit, "");
    }
}
