/*
 * Shows a list of label chips, with a special row for the entry whose id is -1 and optional
 * highlighting of chosen labels. When hasSel is on, each chip is coloured by whether it is in
 * selInfoList, which callers reach through getSelInfoList.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LabelInfo;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends BaseQuickAdapter<LabelInfo, BaseViewHolder> {

    /**
     * Off by default; while off, convert never changes a chip's background or text colour.
     */
    private boolean hasSel;
    /**
     * Membership is tested with contains, so it relies on LabelInfo's equals.
     */
    private final List<LabelInfo> selInfoList = new ArrayList<>();

    public LabelAdapter(int layoutResId, @Nullable List<LabelInfo> data) {
        super(layoutResId, data);
    }

    public void setHasSel(boolean hasSel) {
        this.hasSel = hasSel;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, LabelInfo item) {
        TextView tv_content = helper.getView(R.id.tv_content);
        RelativeLayout view_label_custom = helper.getView(R.id.view_label_custom);
        // Id -1 marks the custom-label entry: it shows its own layout and hides the text chip.
        if (item.getId() == -1) {
            view_label_custom.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
        } else {
            view_label_custom.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
        }
        tv_content.setText(item.getContent());
        if(hasSel){
            if(selInfoList.contains(item)){
                tv_content.setBackgroundResource(R.drawable.shape_main_20);
                tv_content.setTextColor(getContext().getResources().getColor(R.color.white));
            }else{
                tv_content.setBackgroundResource(R.drawable.shape_f9_r_20);
                tv_content.setTextColor(getContext().getResources().getColor(R.color.color_605E5E));
            }
        }

    }

    /**
     * Returns the list itself, not a copy, so changes made through it decide the highlighting at
     * the next bind.
     */
    public List<LabelInfo> getSelInfoList(){
        return selInfoList;
    }
}
