/*
 * Shows routes with a name, a converted distance and a check icon that reflects two id lists held
 * by the caller. hasImportList holds route ids as strings and takes priority: its rows get the
 * "none" icons whatever their selection. Other rows show the selected or normal check depending on
 * whether selectList has a route with the same id. Ids are compared as strings, so the numeric id
 * 42 matches the entry "42".
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.StravaRouteInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class StravaRouteAdapter extends BaseQuickAdapter<StravaRouteInfo, BaseViewHolder> {

    /**
     * Public and changed either directly or through removeRoute; neither path refreshes the list,
     * so the caller must notify after a change.
     */
    public List<StravaRouteInfo> selectList = new ArrayList<>();
    public List<String> hasImportList = new ArrayList<>();

    public StravaRouteAdapter(int layoutResId, @Nullable List<StravaRouteInfo> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, StravaRouteInfo item) {
        helper.setText(R.id.tv_name, item.getName());
        UnitBean disUnitBean = UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, getContext().getResources().getString(R.string.distance) + disUnitBean.getValue() + disUnitBean.getUnit());
        ImageView ivCheck = helper.getView(R.id.iv_check);
        ImageView ivType = helper.getView(R.id.iv_type);

        if (hasImportList.contains(String.valueOf(item.getId()))) {
            ivCheck.setImageResource(R.drawable.ic_check_route_none);
            ivType.setImageResource(R.drawable.ic_strava_select_none);
        } else {
            ivType.setImageResource(R.drawable.ic_auth_strava_1);
            boolean has = hasRoute(String.valueOf(item.getId()));
            if (has) {
                ivCheck.setImageResource(R.drawable.ic_check_route_select);
            } else {
                ivCheck.setImageResource(R.drawable.ic_check_route_normal);
            }
        }
    }

    public boolean hasRoute(String id) {

        // Linear scan over the selection, comparing the string form of each id, that stops at the
        // first match.
        for (StravaRouteInfo info : selectList) {
            if (id.equals(String.valueOf(info.getId()))) {
                return true;
            }
        }
        return false;
    }

    public void removeRoute(String id) {

        // Removes only the first route with a matching id; an id that is absent leaves the list
        // unchanged.
        int index = -1;
        for (int i = 0; i < selectList.size(); i++) {
            if (id.equals(String.valueOf(selectList.get(i).getId()))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectList.remove(index);
        }
    }
}
