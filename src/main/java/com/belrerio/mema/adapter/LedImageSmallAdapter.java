/*
 * Shows LED frames as numbered thumbnails drawn by LedView, outlines the selected one, and offers
 * delete only while more than one frame exists.
 */
package com.belrerio.mema.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LedDataEntity;
import com.belrerio.mema.customview.LedView;

import java.util.List;

public class LedImageSmallAdapter extends BaseQuickAdapter<LedDataEntity, BaseViewHolder> {

    /**
     * Starts at 0, so the first frame is outlined until setSelPos is called.
     */
    private int selPos;

    public LedImageSmallAdapter(int layoutResId, @Nullable List<LedDataEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LedDataEntity txt) {
        // Index in the list, shown 1-based as the frame number and compared with selPos.
        int pos = getItemPosition(txt);
        helper.setText(R.id.tv_name, String.valueOf(pos+1));
        LedView view_led = helper.getView(R.id.view_led);
        view_led.setBackgroundTran();
        view_led.setAll160Data(txt.getData());
        View view_border=helper.getView(R.id.view_border);
        if(selPos==pos){
            view_border.setBackgroundResource(R.drawable.bg_led_image_sel_1);
        }else{
            view_border.setBackgroundResource(R.drawable.shape_e9_r_5);
        }
        // With a single frame the delete icon is hidden, so the last frame cannot be removed from
        // this row.
        if(getData().size()>1){
            helper.setVisible(R.id.iv_del, true);
        }else{
            helper.setVisible(R.id.iv_del, false);
        }
    }

    public void setSelPos(int selPos) {
        this.selPos=selPos;
        // Refreshes every row so the old outline is cleared and the new one is drawn.
        notifyDataSetChanged();
    }
}
