/*
 * Shows one row per recorded motion session: a type icon and title, the date, distance, active
 * time and average speed with their units, and a route thumbnail when one exists.
 * UnitConversionUtil turns the stored values into display strings and units. Tapping the row opens
 * DetailsHomeActivity with the session's ID, name, type, competition flag, merge flag and the date
 * text shown in the row.
 */
package com.belrerio.mema.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class ItemCyclingDataAdapter extends BaseQuickAdapter<MotionInfoEntity, BaseViewHolder> {

    public ItemCyclingDataAdapter(List<MotionInfoEntity> motionInfoEntityList) {
        super(R.layout.item_cyclininfo_record, motionInfoEntityList);
    }

    @Override
    protected void convert(BaseViewHolder holder, MotionInfoEntity item) {
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvDate = holder.getView(R.id.tv_date);
        ImageView imageView = holder.getView(R.id.iv_item_type);
        TextView tvItemDistance = holder.getView(R.id.tv_distance);
        TextView tvItemSpeed = holder.getView(R.id.tv_item_speed);
        TextView tvTitle = holder.getView(R.id.tv_title);
        LinearLayout llCommon = holder.getView(R.id.ll_common);

        ImageView ivRoute = holder.getView(R.id.iv_route);

        TextView tvDistUnit = holder.getView(R.id.tv_distance_unit);
        TextView tvSpeedUnit = holder.getView(R.id.tv_speed_unit);

        // Reused for distance and then for speed; each result is read before the variable is
        // overwritten.
        UnitBean unitBean;

        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), AppUtils.getMotionTypeIcon(item.getMotionType())));
        // The type name is the default title, and a non-empty motion name replaces it.
        tvTitle.setText(getContext().getResources().getString(AppUtils.getMotionTypeName(item.getMotionType())));
        if (item.getMotionName() != null && !item.getMotionName().isEmpty()) {
            tvTitle.setText(item.getMotionName());
        }

        // Time type "0" is formatted with timeToString and pattern 1; any other value, null
        // included, uses zeroTimeToString with pattern 2. Calling equals on the literal lets a
        // null time type fall through to the second branch.
        String dateStr = "0".equals(item.getTimeType()) ? AppUtils.timeToString(item.getMotionDate(), Config.TIME_PATTERN_1) : AppUtils.zeroTimeToString(item.getMotionDate(), Config.TIME_PATTERN_2);
        tvDate.setText(dateStr);
        unitBean = UnitConversionUtil.distanceSetting(item.getDistance());
        tvItemDistance.setText(unitBean.getValue());
        tvDistUnit.setText(unitBean.getUnit());
        // The active time is shown as hours, minutes and seconds.
        tvTime.setText(UnitConversionUtil.timeToHMS(item.getActiveTime()));

        // The average speed is stored in tenths. The cast keeps the fraction in the division, so a
        // stored 253 becomes 25.3 rather than 25.
        unitBean = UnitConversionUtil.speedSetting((double) item.getAvgSpeed() / 10);
        tvItemSpeed.setText(unitBean.getValue());
        tvSpeedUnit.setText(unitBean.getUnit());

        llCommon.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
            intent.putExtra("motionId", item.getId());
            intent.putExtra("title", item.getMotionName());
            intent.putExtra("type", item.getMotionType());
            intent.putExtra("isCompetition", item.getIsCompetition());
            // A mergeData value of 1 is sent as true, and any other value as false.
            intent.putExtra("isMerge", item.getMergeData() == 1);
            // Sends the date string already formatted above, so the detail screen gets the same
            // text the row shows.
            intent.putExtra("server_date", dateStr);
            getContext().startActivity(intent);
        });

        View viewPic = holder.getView(R.id.view_pic);
        // With no route image the whole picture area is GONE. Otherwise the merge marker inside it
        // shows only for merged data, and INVISIBLE keeps its place.
        if (item.getRouteImg() != null && !item.getRouteImg().isEmpty()) {
            viewPic.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivRoute, item.getRouteImg());

            View viewMerge = holder.getView(R.id.view_merge);
            if (item.getMergeData() == 1) {
                viewMerge.setVisibility(View.VISIBLE);
            } else {
                viewMerge.setVisibility(View.INVISIBLE);
            }
        } else {
            viewPic.setVisibility(View.GONE);
        }
    }
}
