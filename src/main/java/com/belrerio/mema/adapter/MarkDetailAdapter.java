/*
 * Binds MarkPointInfo to detail rows: point-type icon and type name, name, road, altitude with
 * unit, and distance from the current location. The type name comes from getSplit, which picks one
 * part of a comma-separated name based on Constant.isChinese. The distance block appears only when
 * LocationHelper has both current coordinates.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class MarkDetailAdapter extends BaseQuickAdapter<MarkPointInfo, BaseViewHolder> {
    public MarkDetailAdapter(int layoutResId, @Nullable List<MarkPointInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MarkPointInfo item) {

        ImageView ivType = helper.getView(R.id.iv_type);

        PointTypeEntity entity = item.getPointTypeEntity();
        if (entity != null) {
            GlideUtils.loadImageUrl(ivType,entity.getPointsTypeUrl());
            helper.setText(R.id.tv_type_name, getSplit(entity.getPointsName()));
        }else {
            // Resource 0 clears any icon left from the item this recycled row showed before, and
            // the type name is blanked to match.
            ivType.setImageResource(0);
            helper.setText(R.id.tv_type_name, "");
        }

        helper.setText(R.id.tv_name,item.getName());
        helper.setText(R.id.tv_road,item.getRoad());
        // The altitude value is shown as given, with the unit text from UnitConversionUtil
        // appended straight after it.
        helper.setText(R.id.tv_altitude,item.getAltitude() + UnitConversionUtil.getAltitudeUnit());

        // Both the longitude and the latitude must be present. If either is null, the distance is
        // hidden rather than worked out from a partial fix.
        if (LocationHelper.getInstance().getLongitude1() == null || LocationHelper.getInstance().getLatitude1() == null) {
            helper.setVisible(R.id.view_distance,false);
        }else {
            helper.setVisible(R.id.view_distance,true);
            // The point's lng/lat come first, then the current lng/lat. The value and unit are
            // joined into one TextView here, unlike the split value/unit views in other rows.
            double distance = MapUtils.getDistance(item.getLng(), item.getLat(), LocationHelper.getInstance().getLongitude1(), LocationHelper.getInstance().getLatitude1());
            UnitBean distanceBean = UnitConversionUtil.distanceSetting(distance);
            helper.setText(R.id.tv_distance,distanceBean.getValue() + distanceBean.getUnit());
        }
    }

    /**
     * Takes part 0 when Constant.isChinese is set and part 1 otherwise. For "A,B" that gives "A"
     * or "B". A name with no comma gives itself in the Chinese case and "" otherwise.
     */
    private String getSplit(String key) {
        String[] split = key.split(",");
        if (Constant.isChinese) {
            if (split.length > 0) {
                return split[0];
            }
            return "";
        }else {
            if (split.length > 1) {
                return split[1];
            }
            return "";
        }
    }
}
