/*
 * Shows cycling history as a sectioned list. Header items carry monthly totals and are bound by
 * convertHeader; all other items are single rides bound by convert. Rides of item type 1 use a
 * layout with a route picture and a merge marker, while type 0 uses a layout without them. Ride
 * values arrive preformatted on CyclingRecord, but the header's time and distance are formatted
 * here through UnitConversionUtil.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class CyclingRecordAdapter extends BaseSectionQuickAdapter<CyclingRecord, BaseViewHolder> {

    /**
     * Used for Glide image loads and string lookups, and held for the adapter's lifetime.
     */
    private final Context context;

    public CyclingRecordAdapter(Context context) {
        // The header layout goes to the section base class, and the two addItemType calls map a
        // record's item type to its row layout.
        super(R.layout.item_record_header);
        addItemType(1, R.layout.item_total_cycling_record);
        addItemType(0, R.layout.item_cycling_no_pic);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, CyclingRecord cyclingRecord) {
        // Both row layouts must contain all of these ids, because they are read before the item
        // type is checked.
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvDate = holder.getView(R.id.tv_date);
        ImageView ivItemType = holder.getView(R.id.iv_item_type);
        TextView tvDistance = holder.getView(R.id.tv_distance);
        TextView tvItemSpeed = holder.getView(R.id.tv_item_speed);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvDistanceUnit = holder.getView(R.id.tv_distance_unit);
        TextView tvSpeedUnit = holder.getView(R.id.tv_speed_unit);

        ivItemType.setImageResource(cyclingRecord.getRecordTypeRes());
        tvTitle.setText(cyclingRecord.getRecordTitle());
        tvDate.setText(cyclingRecord.getRecordDate());
        tvDistance.setText(cyclingRecord.getDistance());
        tvDistanceUnit.setText(cyclingRecord.getDistanceUnit());
        tvTime.setText(cyclingRecord.getActiveTime());
        tvItemSpeed.setText(cyclingRecord.getSpeed());
        tvSpeedUnit.setText(cyclingRecord.getSpeedUnit());

        // item type 1 has a route picture
        if (cyclingRecord.getItemType() == 1) {
            ImageView ivRoute = holder.getView(R.id.iv_route);
            GlideUtils.loadImgWhitPlaceHolder(context, ivRoute, cyclingRecord.getRouteImageUrl());
            View viewMerge = holder.getView(R.id.view_merge);
            // The marker is set in both branches because row views are reused; INVISIBLE keeps its
            // space so rows stay aligned. getRowsBean() must be non-null for type 1 records.
            if (cyclingRecord.getRowsBean().getMergeData() == 1) {
                viewMerge.setVisibility(View.VISIBLE);
            } else {
                viewMerge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void convertHeader(BaseViewHolder holder, CyclingRecord item) {
        // If a non-header item reaches this method, its view is left untouched.
        if (item.isHeader()) {
            TextView tvSumMotion = holder.getView(R.id.tv_sumMotion);
            TextView tvSumDistance = holder.getView(R.id.tv_sumDistance);
            TextView tvSumTime = holder.getView(R.id.tv_sumTime);
            TextView tvTotalMotionTip = holder.getView(R.id.tv_sumMotion_tip);
            TextView tvMonthTitle = holder.getView(R.id.tv_month_title);
            TextView tvSumDistanceUnit = holder.getView(R.id.tv_sumDistance_unit);
            tvMonthTitle.setText(item.getMonthTitle());
            tvSumMotion.setText(String.valueOf(item.getSumC()));
            String time = UnitConversionUtil.timeToHM(item.getSumT());
            // distanceSetting picks the value and the unit together, so the unit text follows the
            // user's distance setting.
            UnitBean unitBean = UnitConversionUtil.distanceSetting(item.getSumD());
            tvSumDistance.setText(unitBean.getValue());
            tvSumDistanceUnit.setText(unitBean.getUnit());
            tvSumTime.setText(time);
            tvTotalMotionTip.setText(context.getResources().getString(R.string.times_1));
        }
    }
}
