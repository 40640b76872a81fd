/*
 * Binds RouteListInfo entries into route cards: name, distance, route number, creation time,
 * route-type icon, ascent, average up slope, collection state, cover image, distance from the
 * start to the user, certificate icons and a source badge. Numeric fields go through
 * UnitConversionUtil, so each value comes with its unit text. Every optional part is explicitly
 * shown or hidden on each bind, because holders are reused between routes.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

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

public class RoadBookAdapter extends BaseQuickAdapter<RouteListInfo, BaseViewHolder> {

    public RoadBookAdapter() {
        super(R.layout.item_road_book);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, RouteListInfo item) {
        helper.setText(R.id.tv_name, item.getName());
        //距离
        UnitBean distanceBean = UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, distanceBean.getValue());
        helper.setText(R.id.tv_distance_unit, distanceBean.getUnit());
        helper.setText(R.id.tv_route_no, "#"+item.getRouteNo());

        // createDate is parsed as a long and formatted as "yyyy-MM-dd HH:mm". If formatting throws
        // ParseException, date stays null and the time view is set with null.
        String date = null;
        try {
            date = DateUtils.longToString(Long.parseLong(item.getCreateDate()), "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_time, date);
        // Route type 1 gets the first icon; any other value gets the second.
        if(item.getRouteType() == 1){
            helper.setImageResource(R.id.iv_route_type,R.drawable.ic_route_type_1);
        }else {
            helper.setImageResource(R.id.iv_route_type,R.drawable.ic_route_type_2);
        }
        // 爬升高度
        UnitBean altitudeBean = UnitConversionUtil.altitudeSetting1(item.getAscent());
        helper.setText(R.id.tv_ascent, altitudeBean.getValue());
        helper.setText(R.id.tv_ascent_unit, altitudeBean.getUnit());
        // avgUpSlope is divided by 100 to one decimal place, e.g. 350 shows as 3.5, followed by
        // "%".
        helper.setText(R.id.tv_avg_slope,String.valueOf(BigDecimalUtils.div(item.getAvgUpSlope(),100,1)));
        helper.setText(R.id.tv_avg_slope_unit,"%");

        // Only the value 1 shows the collected icon.
        if(item.getCollection() == 1){
            helper.setImageResource(R.id.iv_collect,R.drawable.ic_has_collect);
        } else {
            helper.setImageResource(R.id.iv_collect,R.drawable.ic_collect_normal);
        }
        // 路线缩略图
        GlideUtils.loadImageUrl(helper.getView(R.id.iv_route), item.getCover());

        // 起点离我的距离
        if (item.getStartDist() == null) {
            // With no start distance, the whole distance-to-me block is hidden rather than showing
            // zero.
            helper.setVisible(R.id.view_distance_me, false);
        } else {
            helper.setVisible(R.id.view_distance_me, true);
            UnitBean distanceBean1 = UnitConversionUtil.distanceSetting(item.getStartDist());
            helper.setText(R.id.tv_distance_me, distanceBean1.getValue());
            helper.setText(R.id.tv_distance_me_unit, distanceBean1.getUnit());
        }


        LinearLayout viewCer = helper.getView(R.id.view_cer);
        if(item.getCertifiUrl() == null || item.getCertifiUrl().size() <= 0) {
            viewCer.setVisibility(View.INVISIBLE);
        } else {
            viewCer.setVisibility(View.VISIBLE);
            // Icons from the previous route are cleared before this route's 20dp icons, each with
            // an 8dp left margin, are added.
            viewCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView cerImage = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                layoutParams.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                cerImage.setLayoutParams(layoutParams);
                cerImage.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(), cerImage, item.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(cerImage);
            }
        }


        // Source badge: null, and every value other than 4 or 5, hides the badge with GONE; 4 and
        // 5 each show their own icon.
        if (item.getSource() == null) {
            helper.setGone(R.id.iv_source, true);
        } else {
            if (item.getSource() == 4) {
                helper.setGone(R.id.iv_source, false);
                helper.setImageResource(R.id.iv_source, R.drawable.ic_auth_strava_1);
            } else if (item.getSource() == 5) {
                helper.setGone(R.id.iv_source, false);
                helper.setImageResource(R.id.iv_source, R.drawable.ic_auth_komoot);
            } else {
                helper.setGone(R.id.iv_source, true);
            }
        }
    }
}
