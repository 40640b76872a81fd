/*
 * A photo picker grid. An item with an empty path acts as the take-picture tile, and every other
 * item is a photo numbered in the order it was selected. Selections are kept in selList, matched
 * by path and capped at max. A click toggles the photo, tells the listener, and refreshes every
 * row with a payload, which redraws only the number badge and the overlay. max starts at 0, so
 * nothing can be selected until setMax raises it.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class PicSelectAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

    private int max;
    /**
     * Its order sets the numbering, and getSelList hands out this same list.
     */
    private final List<Image> selList = new ArrayList<>();

    public void setMax(int max) {
        this.max = max;
    }

    public PicSelectAdapter() {
        super(R.layout.item_pic_select);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Image item) {
        View view_take_pic = helper.getView(R.id.view_take_pic);
        // A null or empty path marks the camera tile. The method returns early, so the photo views
        // are not bound for it.
        if (TextUtils.isEmpty(item.getPath())) {
            view_take_pic.setVisibility(View.VISIBLE);
            view_take_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onTakePic();
                    }
                }
            });
            return;
        }
        view_take_pic.setVisibility(View.INVISIBLE);
        View view_item = helper.getView(R.id.view_item);
        ImageView iv_pic = helper.getView(R.id.iv_pic);
        TextView tv_num = helper.getView(R.id.tv_num);

        // A selected photo shows its 1-based place, for example the third pick shows "3".
        int index = getPositionIndex(item);
        if (getPositionIndex(item) != -1) {
            tv_num.setText(String.valueOf(index + 1));
            tv_num.setBackgroundResource(R.drawable.bg_pic_select);
            view_item.setVisibility(View.INVISIBLE);
            tv_num.setVisibility(View.VISIBLE);
        } else {
            tv_num.setText("");
            tv_num.setBackgroundResource(R.drawable.bg_pic_normal);
            // Once the limit is reached, for example 9 of 9 with max 9, unselected photos show the
            // view_item overlay and hide their badge.
            if (selList.size() >= max) {
                view_item.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.INVISIBLE);
            } else {
                view_item.setVisibility(View.INVISIBLE);
                tv_num.setVisibility(View.VISIBLE);
            }
        }
        GlideUtils.loadLocal(getContext(), iv_pic, item.getPath());
        // The index is looked up at click time, not at bind time, because the selection may have
        // changed since this row was bound.
        iv_pic.setOnClickListener(v -> {
            int index1 = getPositionIndex(item);
            if (index1 != -1) {
                // Removing a pick shifts every later number down by one, which is why all rows are
                // refreshed below.
                selList.remove(index1);
                if (onItemClickListener != null) {
                    onItemClickListener.onRemove(index1);
                }
            } else {
                if (selList.size() >= max) {
                    // A click past the limit is ignored without any callback.
                    return;
                }
                selList.add(item);
                if (onItemClickListener != null) {
                    onItemClickListener.onAdd();
                }
            }
            // A non-empty payload sends each row to the payload convert, so images are not
            // reloaded.
            notifyItemRangeChanged(0, getItemCount(), "111");
        });

    }

    /**
     * A linear search by path equality, so two items with the same path count as one selection.
     */
    private int getPositionIndex(Image item) {
        for (int i = 0; i < selList.size(); i++) {
            if (selList.get(i).getPath().equals(item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Image item, @NonNull List<?> payloads) {
        super.convert(helper, item, payloads);
        View view_item = helper.getView(R.id.view_item);
        TextView tv_num = helper.getView(R.id.tv_num);
        int index = getPositionIndex(item);
        if (getPositionIndex(item) != -1) {
            tv_num.setText(String.valueOf(index + 1));
            tv_num.setBackgroundResource(R.drawable.bg_pic_select);
            view_item.setVisibility(View.INVISIBLE);
            tv_num.setVisibility(View.VISIBLE);
        } else {
            tv_num.setText("");
            tv_num.setBackgroundResource(R.drawable.bg_pic_normal);
            if (selList.size() >= max) {
                view_item.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.INVISIBLE);
            } else {
                view_item.setVisibility(View.INVISIBLE);
                tv_num.setVisibility(View.VISIBLE);
            }
        }
    }


    public List<Image> getSelList() {
        return selList;
    }

    private onItemClickListener onItemClickListener;

    public void setOnOpListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onRemove receives the removed item's former index in the selection list.
     */
    public interface onItemClickListener {
        void onTakePic();

        void onAdd();

        void onRemove(int position);
    }

}
