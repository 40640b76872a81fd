/*
 * Binds MergeRecordInfo to activity rows: motion-type icon and title, date, distance, active time,
 * average speed, and an optional route picture with a merge marker. Distance and speed go through
 * UnitConversionUtil, whose UnitBean value and unit fill separate TextViews. The date format
 * depends on timeType. The picture block and the marker inside it depend on routeImg and
 * mergeData.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.MergeRecordInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class MergeAdapter extends BaseQuickAdapter<MergeRecordInfo, BaseViewHolder> {
    public MergeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MergeRecordInfo item) {

        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvDate = helper.getView(R.id.tv_date);
        ImageView ivType = helper.getView(R.id.iv_item_type);
        TextView tvDis = helper.getView(R.id.tv_distance);
        TextView tvSp = helper.getView(R.id.tv_item_speed);
        TextView tvTitle = helper.getView(R.id.tv_title);
        ImageView ivRoute = helper.getView(R.id.iv_route);
        TextView tvDisUnit = helper.getView(R.id.tv_distance_unit);
        TextView tvSpUnit = helper.getView(R.id.tv_speed_unit);

        ivType.setImageDrawable(ContextCompat.getDrawable(getContext(), AppUtils.getMotionTypeIcon(item.getMotionType())));
        // The title starts as the localized motion-type name and is replaced by motionName only
        // when that is non-empty.
        tvTitle.setText(getContext().getResources().getString(AppUtils.getMotionTypeName(item.getMotionType())));
        if (item.getMotionName() != null && !item.getMotionName().isEmpty()) {
            tvTitle.setText(item.getMotionName());
        }

        // A timeType of "0" uses timeToString with TIME_PATTERN_1. Any other value, null included,
        // uses zeroTimeToString with TIME_PATTERN_2.
        if ("0".equals(item.getTimeType())) {
            tvDate.setText(AppUtils.timeToString(item.getMotionDate(), Config.TIME_PATTERN_1));
        } else {
            tvDate.setText(AppUtils.zeroTimeToString(item.getMotionDate(), Config.TIME_PATTERN_2));
        }

        UnitBean distance = UnitConversionUtil.distanceSetting(item.getDistance());
        tvDis.setText(distance.getValue());
        tvDisUnit.setText(distance.getUnit());
        tvTime.setText(UnitConversionUtil.timeToHMS(item.getActiveTime()));
        // Dividing by 10d gives a floating-point result, so 253 becomes 25.3 rather than 25 before
        // unit conversion.
        UnitBean speed = UnitConversionUtil.speedSetting(item.getAvgSpeed() / 10d);
        tvSp.setText(speed.getValue());
        tvSpUnit.setText(speed.getUnit());

        View viewPic = helper.getView(R.id.view_pic);
        // With no route image, the whole picture block is GONE and collapses its space. The merge
        // marker is only updated when the block is shown.
        if (item.getRouteImg() == null || item.getRouteImg().isEmpty()) {
            viewPic.setVisibility(View.GONE);
        } else {
            viewPic.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivRoute, item.getRouteImg());

            View view = helper.getView(R.id.view_merge);
            // A mergeData of 1 shows the marker. Other values make it INVISIBLE, keeping its space
            // over the picture.
            if (item.getMergeData() == 1) {
                view.setVisibility(View.VISIBLE);
            }else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
