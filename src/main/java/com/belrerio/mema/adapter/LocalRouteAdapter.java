/*
 * Binds one stored route to each row of the shared simple route layout, like the cloud list but
 * reading the entity's route name and its time string.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

/**
 * Routes kept on this phone: cover, type icon (1 drive, else ride), name, distance, creation
 * time and route number. The creation time is stored as milliseconds in a string; any other text
 * is shown as it is.
 */
public class LocalRouteAdapter extends BaseQuickAdapter<RouteInfoEntity, BaseViewHolder> {

    public LocalRouteAdapter() {
        super(R.layout.item_route_simple);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RouteInfoEntity item) {
        GlideUtils.loadImageUrl(helper.getView(R.id.iv_route), item.getCover());
        helper.setImageResource(R.id.iv_route_type, item.getRouteType() == 1 ? R.drawable.ic_route_type_1 : R.drawable.ic_route_type_2);
        helper.setText(R.id.tv_name, item.getRouteName());
        // The value and the unit come back separately from the user's unit setting and are joined
        // with no space.
        UnitBean distance = UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, distance.getValue() + distance.getUnit());
        // If parsing fails, the text is kept as it is; a null time also throws
        // NumberFormatException, so the row then gets null text.
        String date = item.getCreateDate();
        try {
            date = DateUtils.longToString1(Long.parseLong(date), DateUtils.format24_1);
        } catch (NumberFormatException ignored) {
            // not a millisecond value
        }
        helper.setText(R.id.tv_time, date);
        // The route number gets a leading #, so route 7 shows "#7".
        helper.setText(R.id.tv_route_no, "#" + item.getRouteNo());
    }
}
