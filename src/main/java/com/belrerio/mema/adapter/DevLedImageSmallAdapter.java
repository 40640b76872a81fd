/*
 * Shows a strip of LED images for a device, each with a 1-based "n/total" counter. The image whose
 * locat matches selPos gets a highlight background. That background depends on the play mode and,
 * in play mode 1, on the device's COB mode, which is read through LedController by MAC. The
 * setters do not refresh the list, so changes appear only after the caller triggers a rebind.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.utils.GlideUtils;

public class DevLedImageSmallAdapter extends BaseQuickAdapter<LedImageEntity,BaseViewHolder> {

    private String productNo;
    /**
     * No item is highlighted unless an item's locat equals -1.
     */
    private int selPos = -1;
    private int playMode;
    private String mac;

    public DevLedImageSmallAdapter(int layout) {
        super(layout);
    }


    public void setSelPos(int selPos) {
        this.selPos = selPos;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    protected void convert(BaseViewHolder holder, LedImageEntity devLedImageInfo) {
        View viewItem = holder.getView(R.id.view_item);
        ImageView ivLed = holder.getView(R.id.iv_led);
        GlideUtils.loadImageUrl(ivLed,devLedImageInfo.getImgUrl());
        // This compares locat, the image's own slot value, not its adapter position.
        if(devLedImageInfo.getLocat() == selPos){
            if(playMode == 1){
                // Without a MAC, the play mode 1 highlight falls back to bg_sel_led_image.
                if(mac != null){
                    // COB mode 11 gets bg_sel_led_image; any other COB mode, and any play mode
                    // other than 1, gets bg_sel_led_image_1.
                    if(LedController.getCobMode(mac)==11){
                        viewItem.setBackgroundResource(R.drawable.bg_sel_led_image);
                    }else{
                        viewItem.setBackgroundResource(R.drawable.bg_sel_led_image_1);
                    }
                }else{
                    viewItem.setBackgroundResource(R.drawable.bg_sel_led_image);
                }
            }else{
                viewItem.setBackgroundResource(R.drawable.bg_sel_led_image_1);
            }
        }else {
            viewItem.setBackgroundResource(R.drawable.shape_f9_r_8);
        }
        TextView tvNo = holder.getView(R.id.tv_no);
        int pos = getItemPosition(devLedImageInfo);
        // The counter is 1-based, so position 0 of 5 items reads "1/5".
        tvNo.setText((pos+1)+ "/" + getDefItemCount());

    }

}
