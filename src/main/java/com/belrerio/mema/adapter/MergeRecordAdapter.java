/*
 * Binds MergeRecordInfo to numbered rows showing a 1-based index, date, distance, active time,
 * average speed, route image and a merge marker. Formatting matches the merge list: timeType picks
 * the date pattern, and UnitConversionUtil turns distance and speed into value/unit pairs. Unlike
 * that list, there is no type icon or title, and the route image is always loaded without a
 * visibility check.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.MergeRecordInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class MergeRecordAdapter extends BaseQuickAdapter<MergeRecordInfo, BaseViewHolder> {
    public MergeRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MergeRecordInfo item) {
        TextView tvNum = helper.getView(R.id.tv_num);
        // The index comes from the item's place in the adapter data, plus one, so the first record
        // shows 1.
        int position = getItemPosition(item);
        tvNum.setText(String.valueOf(position + 1));

        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvDate = helper.getView(R.id.tv_date);
        TextView tvDis = helper.getView(R.id.tv_distance);
        TextView tvSp = helper.getView(R.id.tv_item_speed);
        TextView tvDisUnit = helper.getView(R.id.tv_distance_unit);
        TextView tvSpUnit = helper.getView(R.id.tv_speed_unit);

        UnitBean distance = UnitConversionUtil.distanceSetting(item.getDistance());
        // A timeType of "0" uses timeToString with TIME_PATTERN_1. Anything else, null included,
        // uses zeroTimeToString with TIME_PATTERN_2.
        if ("0".equals(item.getTimeType())) {
            tvDate.setText(AppUtils.timeToString(item.getMotionDate(), Config.TIME_PATTERN_1));
        } else {
            tvDate.setText(AppUtils.zeroTimeToString(item.getMotionDate(), Config.TIME_PATTERN_2));
        }
        tvDis.setText(distance.getValue());
        tvDisUnit.setText(distance.getUnit());
        tvTime.setText(UnitConversionUtil.timeToHMS(item.getActiveTime()));
        // avgSpeed is divided by 10d in floating point, so 253 becomes 25.3 before conversion.
        UnitBean speed = UnitConversionUtil.speedSetting(item.getAvgSpeed() / 10d);
        tvSp.setText(speed.getValue());
        tvSpUnit.setText(speed.getUnit());

        ImageView ivRoute = helper.getView(R.id.iv_route);
        GlideUtils.loadImageUrl(ivRoute, item.getRouteImg());

        ImageView view = helper.getView(R.id.iv_merge);
        // A mergeData of 1 shows the marker. Other values make it INVISIBLE so the row layout does
        // not shift.
        if (item.getMergeData() == 1) {
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.INVISIBLE);
        }
    }

}
