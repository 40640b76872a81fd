/*
 * Binds per-lap LapBean rows: a lap number taken from the list position, lap time, distance and
 * average speed. Each value is converted to display text and a unit by UnitConversionUtil, and
 * null fields are shown as zero.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.LapBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class RecordLapAdapter extends BaseQuickAdapter<LapBean, BaseViewHolder> {

    public RecordLapAdapter(@Nullable List<LapBean> data) {
        super(R.layout.item_record_lap, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LapBean item) {
        // The lap number is the item's index in the data list plus one, so the first lap reads 1.
        helper.setText(R.id.tv_record_lap_turns, String.valueOf(getItemPosition(item) +1));
        helper.setText(R.id.tv_record_lap_time, UnitConversionUtil.timeToHMS(item.getActivityTime()==null?0l:item.getActivityTime()));
        
        UnitBean distanceBean = UnitConversionUtil.distanceSetting(item.getDistance() == null ? 0 : item.getDistance());
        helper.setText(R.id.tv_record_lap_distance, distanceBean.getValue());
        helper.setText(R.id.tv_distance_unit, distanceBean.getUnit());


        // avgSpeed is divided by 10 before conversion, so 253 is passed as 25.3; a null value
        // becomes 0.
        UnitBean speedBean = UnitConversionUtil.speedSetting(item.getAvgSpeed() == null ? 0 : (double) item.getAvgSpeed() / 10);
        helper.setText(R.id.tv_record_lap_speed, speedBean.getValue());
        helper.setText(R.id.tv_speed_unit, speedBean.getUnit());


    }
}
