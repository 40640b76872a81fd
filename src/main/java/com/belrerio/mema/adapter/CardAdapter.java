/*
 * Shows selectable card backgrounds, loading each card's image resource and marking the row whose
 * position equals the stored selected position. Callers change the choice through setSelPos, which
 * redraws every row.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CardInfo;
import com.belrerio.mema.utils.GlideUtils;

public class CardAdapter extends BaseQuickAdapter<CardInfo, BaseViewHolder> {

    /**
     * Starts at 0, so the first card is marked before any choice is made; a value outside the list
     * marks no row.
     */
    private int selPos = 0;

    public CardAdapter() {
        super(R.layout.item_card);
    }

    @Override
    protected void convert(BaseViewHolder holder, CardInfo cardItem) {

        ImageView ivBg = holder.getView(R.id.iv_bg);
        GlideUtils.loadRes(getContext(), ivBg, cardItem.getRes());

        int pos = getItemPosition(cardItem);
        View viewSel = holder.getView(R.id.view_sel);

        if (pos == selPos) {
            viewSel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
            // lay out the same.
            viewSel.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelPos(int selPos) {
        this.selPos = selPos;
        // Both the old and the new selected rows need rebinding, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public int getSelPos() {
        return selPos;
    }
}
