/*
 * Shows the award tiers as rows, each with a tier label numbered from 1, a count, a probability
 * and a name.
 */
package com.belrerio.mema.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.AwardInfo;

public class AwardAdapter extends BaseQuickAdapter<AwardInfo, BaseViewHolder> {
    public AwardAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AwardInfo item) {
        // The tier number comes from the item's place in the data: position 0 is labelled with the
        // award_1 text plus "1".
        int position = getItemPosition(item);
        TextView tvNum = helper.getView(R.id.tv_num);
        TextView tvCount = helper.getView(R.id.tv_count);
        TextView tvP = helper.getView(R.id.tv_probability);
        tvNum.setText(getContext().getResources().getString(R.string.award_1) + (position + 1));
        TextView tvName = helper.getView(R.id.tv_name);
        // Null fields are set to "" rather than skipped, so a recycled row does not keep the
        // previous tier's values.
        if (item.getAwardNum() != null) {
            tvCount.setText(String.valueOf(item.getAwardNum()));
        } else {
            tvCount.setText("");
        }
        if (item.getProbability() != null) {
            // The percent sign is appended to the value as it is, so a probability of 20 shows
            // "20%".
            tvP.setText(item.getProbability() + "%");
        } else {
            tvP.setText("");
        }
        if (item.getAwardName() != null) {
            tvName.setText(item.getAwardName());
        } else {
            tvName.setText("");
        }
    }
}
