/*
 * Binds RouteListInfo to item_road_book rows: name, distance, route number, creation time, route
 * type, ascent, average slope, cover, distance from the start, certification icons and a source
 * badge. Values with units go through UnitConversionUtil, which returns a UnitBean. Its value and
 * unit fill two separate TextViews. One route can be marked as checked through setSelectRouteNo,
 * and each bind compares the item's routeNo with that string.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.RouteListInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.text.ParseException;

public class LinkRoadBookAdapter extends BaseQuickAdapter<RouteListInfo, BaseViewHolder> {

    /**
     * Route number of the checked row. While it is null, every row shows the normal check icon.
     */
    private String selectRouteNo;

    public LinkRoadBookAdapter() {
        super(R.layout.item_road_book);
    }

    @Override
    protected void convert(BaseViewHolder helper, RouteListInfo item) {

        helper.setText(R.id.tv_name, item.getName());

        UnitBean distance = UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, distance.getValue());
        helper.setText(R.id.tv_distance_unit, distance.getUnit());

        helper.setText(R.id.tv_route_no, "#" + item.getRouteNo());

        // createDate holds epoch milliseconds as a string and is shown in the format "yyyy-MM-dd
        // HH:mm". If longToString throws ParseException, date stays null and the time text is set
        // from null.
        String date = null;
        try {
            date = DateUtils.longToString(Long.parseLong(item.getCreateDate()), "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_time, date);
        // A routeType of 1 picks ic_route_type_1; every other value falls through to
        // ic_route_type_2.
        if (item.getRouteType() == 1) {
            helper.setImageResource(R.id.iv_route_type, R.drawable.ic_route_type_1);
        } else {
            helper.setImageResource(R.id.iv_route_type, R.drawable.ic_route_type_2);
        }

        UnitBean altitude = UnitConversionUtil.altitudeSetting1(item.getAscent());
        helper.setText(R.id.tv_ascent, altitude.getValue());
        helper.setText(R.id.tv_ascent_unit, altitude.getUnit());
        // avgUpSlope is divided by 100 to one decimal place and shown with a separate "%" unit, so
        // 520 displays as 5.2 %.
        helper.setText(R.id.tv_avg_slope, String.valueOf(BigDecimalUtils.div(item.getAvgUpSlope(), 100, 1)));
        helper.setText(R.id.tv_avg_slope_unit, "%");

        // equals is called on the item's routeNo, so a null selectRouteNo simply compares false.
        if (item.getRouteNo().equals(selectRouteNo)) {
            helper.setImageResource(R.id.iv_collect, R.drawable.ic_check_select);
        } else {
            helper.setImageResource(R.id.iv_collect, R.drawable.ic_check_normal);
        }

        ImageView ivRoute = helper.getView(R.id.iv_route);
        String cover = item.getCover();
        GlideUtils.loadImageUrl(ivRoute, cover);

        // With no start distance the "distance from me" block is hidden. Otherwise the value is
        // cut to an int before formatting, so 1234.9 is formatted as 1234.
        if (item.getStartDist() == null) {
            helper.setVisible(R.id.view_distance_me, false);
        } else {
            helper.setVisible(R.id.view_distance_me, true);
            UnitBean distanceMe = UnitConversionUtil.distanceSetting(item.getStartDist().intValue());
            helper.setText(R.id.tv_distance_me, distanceMe.getValue());
            helper.setText(R.id.tv_distance_me_unit, distanceMe.getUnit());
        }

        // Same certification-icon logic as the like list: clear old icons, then add one 20dp icon
        // with an 8dp left margin per entry, or hide the container when there are none.
        LinearLayout llCer = helper.getView(R.id.view_cer);
        if (item.getCertifiUrl() != null && item.getCertifiUrl().size() > 0) {
            llCer.setVisibility(View.VISIBLE);
            llCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView certIv = new ImageView(getContext());
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        AppUtils.dipToPx(getContext(), 20),
                        AppUtils.dipToPx(getContext(), 20));
                lp1.setMargins(AppUtils.dipToPx(getContext(), 8),0,0,0); //4个参数按顺序分别是左上右下
                certIv.setLayoutParams(lp1);
                certIv.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(),certIv,item.getCertifiUrl().get(i).getCertifiImg());
                llCer.addView(certIv);
            }
        }else {
            llCer.setVisibility(View.INVISIBLE);
        }

        // Only source values 4 and 5 show a badge, each with its own drawable. Null and every
        // other value collapse the badge with GONE.
        if (item.getSource() == null) {
            helper.setGone(R.id.iv_source,true);
        } else if (item.getSource() == 4){
            helper.setGone(R.id.iv_source,false);
            helper.setImageResource(R.id.iv_source,R.drawable.ic_auth_strava_1);
        } else if (item.getSource() == 5) {
            helper.setGone(R.id.iv_source,false);
            helper.setImageResource(R.id.iv_source,R.drawable.ic_auth_komoot);
        } else {
            helper.setGone(R.id.iv_source,true);
        }
    }

    /**
     * Only stores the value. Rows already on screen keep their old check icon until they are bound
     * again.
     */
    public void setSelectRouteNo(String selectRouteNo) {
        this.selectRouteNo = selectRouteNo;
    }
}
