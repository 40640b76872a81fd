/*
 * Shows watermark thumbnails as selectable cells and draws a coloured frame around the cell whose
 * position equals selPos. Changing the selection redraws every row, so the old frame is cleared.
 */
package com.belrerio.mema.adapter;

import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.utils.GlideUtils;

/**
 * Watermark styles to choose from, one thumbnail each; the chosen one is framed.
 */
public class WaterMarkAdapter extends BaseQuickAdapter<LevelAward, BaseViewHolder> {

    /**
     * Starts at 0, so the first item is framed until setSelPos is called.
     */
    private int selPos;

    public WaterMarkAdapter() {
        super(R.layout.item_image_select);
    }

    public void setSelPos(int selPos) {
        this.selPos = selPos;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LevelAward item) {
        GlideUtils.loadImageUrl(helper.getView(R.id.iv_pic), item.getAwardUrl());
        if (getItemPosition(item) == selPos) {
            GradientDrawable frame = new GradientDrawable();
            // The stroke is 2 dp converted to pixels; at a density of 3.0 that is 6 px.
            frame.setStroke((int) (2 * getContext().getResources().getDisplayMetrics().density),
                    ContextCompat.getColor(getContext(), R.color.main_color));
            helper.getView(R.id.view_sel).setBackground(frame);
        } else {
            // The background is cleared because a recycled view may still carry the frame from an
            // earlier selected row.
            helper.getView(R.id.view_sel).setBackground(null);
        }
    }
}
