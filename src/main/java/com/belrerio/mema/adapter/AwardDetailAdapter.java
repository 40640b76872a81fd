/*
 * Binds AwardInfo items into rows showing a running number, the award name and a quantity, using a
 * row layout the caller chooses.
 */
package com.belrerio.mema.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.AwardInfo;

import java.util.List;

public class AwardDetailAdapter extends BaseQuickAdapter<AwardInfo, BaseViewHolder> {

    public AwardDetailAdapter(int layoutId, List<AwardInfo> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AwardInfo awardInfo) {
        int pos = getItemPosition(awardInfo);
        TextView tvNum = holder.getView(R.id.tv_num);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvCount = holder.getView(R.id.tv_count);

        // The number is the award_1 string followed by the row's 1-based position, so the third
        // item shows that text plus "3".
        tvNum.setText(getContext().getResources().getString(R.string.award_1)+(pos+1));
        tvName.setText(awardInfo.getAwardName());
        // The quantity gets an "x" prefix, so an award number of 2 reads "x2".
        tvCount.setText("x"+awardInfo.getAwardNum());
    }
}
