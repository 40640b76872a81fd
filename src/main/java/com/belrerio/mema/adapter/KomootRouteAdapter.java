/*
 * Binds a list of routes for choosing which to import. Each row shows the route name and a
 * distance text built from the unit and value returned by UnitConversionUtil. Two public lists,
 * filled by the caller, pick the row's icons. Ids in hasImportList get disabled icons, and other
 * rows show a checked box when their id appears in selectList. Ids are compared as strings built
 * with String.valueOf(getId()).
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.KomootRoute;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class KomootRouteAdapter extends BaseQuickAdapter<KomootRoute, BaseViewHolder> {
    /**
     * Current selection, filled and read by the caller and trimmed by removeRoute. Nothing here
     * stops duplicates.
     */
    public List<KomootRoute> selectList = new ArrayList<>();

    /**
     * Route ids as strings, which must match String.valueOf of a route's getId to count as
     * imported.
     */
    public List<String> hasImportList = new ArrayList<>();

    public KomootRouteAdapter(int layoutResId, List<KomootRoute> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, KomootRoute item) {
        helper.setText(R.id.tv_name, item.getName());
        UnitBean bean = UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, getContext().getResources().getString(R.string.distance) + bean.getValue() + bean.getUnit());
        ImageView ivCheck = helper.getView(R.id.iv_check);
        ImageView ivType = helper.getView(R.id.iv_type);
        if (hasImportList.contains(String.valueOf(item.getId()))) {
            ivCheck.setImageResource(R.drawable.ic_check_route_none);
            ivType.setImageResource(R.drawable.ic_komoot_select_none);
            // Returning here skips the selection check, so an imported route never shows a checked
            // box even if it is also in selectList.
            return;
        }
        ivType.setImageResource(R.drawable.ic_auth_komoot);
        if (hasRoute(String.valueOf(item.getId()))) {
            ivCheck.setImageResource(R.drawable.ic_check_route_select);
        } else {
            ivCheck.setImageResource(R.drawable.ic_check_route_normal);
        }
    }

    /**
     * Linear scan of selectList by id, so an empty list always answers false.
     */
    public boolean hasRoute(String mapId) {
        for (KomootRoute info : selectList) {
            if (mapId.equals(String.valueOf(info.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with this id; an unknown id leaves the list unchanged. Rows are
     * not redrawn here, so the caller must notify the adapter.
     */
    public void removeRoute(String mapId) {
        int pos = -1;
        for (int i = 0; i < selectList.size(); i++) {
            KomootRoute info = selectList.get(i);
            if (mapId.equals(String.valueOf(info.getId()))) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            selectList.remove(pos);
        }
    }
}
