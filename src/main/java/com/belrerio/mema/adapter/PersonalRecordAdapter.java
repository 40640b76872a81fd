/*
 * Binds locally stored motion records (MotionInfoEntity) into item_person_record rows. Each row
 * shows the type icon and title, the date, distance, active time, average speed and an optional
 * route image with a merge marker.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class PersonalRecordAdapter extends BaseQuickAdapter<MotionInfoEntity, BaseViewHolder> {

    private final Context context;

    public PersonalRecordAdapter(Context context) {
        super(R.layout.item_person_record);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MotionInfoEntity item) {
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_date = helper.getView(R.id.tv_date);
        ImageView iv_item_type = helper.getView(R.id.iv_item_type);
        TextView tv_distance = helper.getView(R.id.tv_distance);
        TextView tv_item_speed = helper.getView(R.id.tv_item_speed);
        TextView tv_title = helper.getView(R.id.tv_title);
        ImageView iv_route = helper.getView(R.id.iv_route);
        TextView tv_distance_unit = helper.getView(R.id.tv_distance_unit);
        TextView tv_speed_unit = helper.getView(R.id.tv_speed_unit);

        // The icon and default title both come from the motion type. A non-empty custom motionName
        // then replaces the title.
        iv_item_type.setImageDrawable(ContextCompat.getDrawable(context, AppUtils.getMotionTypeIcon(item.getMotionType())));
        tv_title.setText(context.getResources().getString(AppUtils.getMotionTypeName(item.getMotionType())));
        if (item.getMotionName() != null && !item.getMotionName().isEmpty()) {
            tv_title.setText(item.getMotionName());
        }

        // timeType is compared as the string "0". Null or any other value takes the
        // zeroTimeToString branch with TIME_PATTERN_2.
        if ("0".equals(item.getTimeType())) {
            tv_date.setText(AppUtils.timeToString(item.getMotionDate(), Config.TIME_PATTERN_1));
        } else {
            tv_date.setText(AppUtils.zeroTimeToString(item.getMotionDate(), Config.TIME_PATTERN_2));
        }
        //距离
        UnitBean unitBean = UnitConversionUtil.distanceSetting(item.getDistance());
        // Value and unit come together from distanceSetting, so the number and its label always
        // match.
        tv_distance.setText(unitBean.getValue());
        tv_distance_unit.setText(unitBean.getUnit());
        tv_time.setText(UnitConversionUtil.timeToHMS(item.getActiveTime()));
        // The stored speed is in tenths, for example 84 becomes 8.4 before unit conversion.
        UnitBean speedUnitBean = UnitConversionUtil.speedSetting(item.getAvgSpeed() / 10.0);
        tv_item_speed.setText(speedUnitBean.getValue());
        tv_speed_unit.setText(speedUnitBean.getUnit());
        View view_pic = helper.getView(R.id.view_pic);
        // A null or empty route image hides the whole picture block. The merge marker is updated
        // only when a route is shown.
        if (item.getRouteImg() == null || item.getRouteImg().isEmpty()) {
            view_pic.setVisibility(View.GONE);
        } else {
            view_pic.setVisibility(View.VISIBLE);

            GlideUtils.loadImageUrl(iv_route, item.getRouteImg());
            View view = helper.getView(R.id.view_merge);
            // A mergeData of 1 shows the marker, and any other value makes it INVISIBLE.
            if (item.getMergeData() == 1) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
