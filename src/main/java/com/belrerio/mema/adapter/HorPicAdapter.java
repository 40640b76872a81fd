/*
 * Shows a horizontal strip of local images by path and draws a border around the image at selPos.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class HorPicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first image has the border before setSelPos is ever called.
     */
    private int selPos;

    public HorPicAdapter(List<String> data) {
        super(R.layout.item_small_pic, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        ImageView imageView = holder.getView(R.id.iv_show);
        View viewBorder = holder.getView(R.id.view_border);
        GlideUtils.loadLocal(getContext(), imageView, item);
        // The position comes from looking up the path in the data, so if the same path appears
        // twice, both rows report the first index.
        if (getItemPosition(item) == selPos) {
            viewBorder.setVisibility(View.VISIBLE);
        } else {
            viewBorder.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Redraws the whole list so that both the old row and the new row update their border.
     */
    public void setSelPos(int pos) {
        selPos = pos;
        notifyDataSetChanged();
    }

    public int getSelPos() {
        return selPos;
    }
}
