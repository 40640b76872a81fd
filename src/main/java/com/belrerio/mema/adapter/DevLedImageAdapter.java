/*
 * Binds a grid of LED images in which an entry with a negative id is an "add" tile rather than an
 * image. Each tile shows a position label "n/total", and the total leaves out the add tile. A
 * delete icon appears only in edit mode and only when the list holds more than one entry.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.DevLedImageInfo;
import com.belrerio.mema.utils.GlideUtils;

public class DevLedImageAdapter extends BaseQuickAdapter<DevLedImageInfo,BaseViewHolder> {

    private boolean  isEdit;

    public DevLedImageAdapter(int layout) {
        super(layout);
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void convert(BaseViewHolder holder, DevLedImageInfo devLedImageInfo) {
        ImageView ivLed = holder.getView(R.id.iv_led);
        View viewLed = holder.getView(R.id.view_led);
        View viewAdd = holder.getView(R.id.view_add);
        TextView tvNo = holder.getView(R.id.tv_no);
        int pos = getItemPosition(devLedImageInfo);
        // A negative id marks the add placeholder, which hides the image area and the label.
        if(devLedImageInfo.getId() < 0){
            viewLed.setVisibility(View.GONE);
            viewAdd.setVisibility(View.VISIBLE);
            tvNo.setVisibility(View.GONE);
        }else{
            viewLed.setVisibility(View.VISIBLE);
            viewAdd.setVisibility(View.GONE);
            tvNo.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivLed,devLedImageInfo.getImgUrl());
        }
        // Example: three images plus the add tile give 4 items, so the labels read "1/3" to "3/3".
        // The add tile's own label is computed but stays hidden.
        if(hasAdd()){
            tvNo.setText((pos+1)+ "/" + (getDefItemCount()-1));
        }else {
            tvNo.setText((pos+1)+ "/" + getDefItemCount());
        }
        ImageView ivDel = holder.getView(R.id.iv_del);
        if(isEdit){
            // The size includes the add tile, so one image plus the add tile still shows the
            // delete icon.
            if(getData().size() <= 1){
                ivDel.setVisibility(View.INVISIBLE);
            }else{
                ivDel.setVisibility(View.VISIBLE);
            }
        }else{
            ivDel.setVisibility(View.INVISIBLE);
        }

        viewLed.setBackgroundResource(R.drawable.shape_f678_r8);

    }

    /**
     * Scans the whole list on every bind and returns true as soon as any entry has a negative id.
     */
    private boolean hasAdd() {
        for (DevLedImageInfo info : getData()) {
            if (info.getId() < 0){
                return true;
            }
        }
        return false;
    }
}
