/*
 * Binds one slope segment per list row: a level badge, the segment's length, its climb, its
 * average gradient and its start and end positions. The level picks both the badge text and its
 * background drawable. Every distance is cut to whole units and passed through UnitConversionUtil,
 * and only the value part of the result is shown.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class SlopeAdapter extends BaseQuickAdapter<EleAnalysisResponseVo, BaseViewHolder> {

    public SlopeAdapter(int layoutResId, @Nullable List<EleAnalysisResponseVo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, EleAnalysisResponseVo item) {

        // Level 0 uses a separate view, tv_lev_0, and hides the numbered badge; every other level
        // hides tv_lev_0 and styles tv_lev instead.
        if (item.getLevel() == 0) {
            helper.setVisible(R.id.tv_lev_0, true);
            helper.setVisible(R.id.tv_lev, false);
        } else {
            helper.setVisible(R.id.tv_lev_0, false);
            helper.setVisible(R.id.tv_lev, true);
            if (item.getLevel() == 1) {
                helper.setText(R.id.tv_lev, "1");
                helper.setBackgroundResource(R.id.tv_lev, R.drawable.bg_lev_1);
            } else if (item.getLevel() == 2) {
                helper.setText(R.id.tv_lev, "2");
                helper.setBackgroundResource(R.id.tv_lev, R.drawable.bg_lev_2);
            } else if (item.getLevel() == 3) {
                helper.setText(R.id.tv_lev, "3");
                helper.setBackgroundResource(R.id.tv_lev, R.drawable.bg_lev_3);
            } else if (item.getLevel() == 4) {
                helper.setText(R.id.tv_lev, "4");
                helper.setBackgroundResource(R.id.tv_lev, R.drawable.bg_lev_4);
            } else {
                helper.setText(R.id.tv_lev, "");
                helper.setBackgroundResource(R.id.tv_lev, R.drawable.bg_lev_0);
            }
        }
        // The cast drops the fraction before conversion, so a distance of 1234.9 is converted as
        // 1234.
        UnitBean disUnitBean = UnitConversionUtil.distanceSetting((int) item.getDistance());
        helper.setText(R.id.tv_distance, disUnitBean.getValue());
        helper.setText(R.id.tv_slop_up, String.valueOf((int) item.getAscent()));
        // avgSlope is handled as a fraction: it is multiplied by 100 and shown with a percent
        // sign.
        helper.setText(R.id.tv_avg_altitude, BigDecimalUtils.mul(item.getAvgSlope(), 100.0, 2) + "%");
        helper.setText(R.id.tv_distance, disUnitBean.getValue());
        UnitBean sBean = UnitConversionUtil.distanceSetting((int) item.getStartDistance());
        UnitBean eBean = UnitConversionUtil.distanceSetting((int) item.getEndDistance());
        // Start and end are joined as "start/end" with no unit attached.
        helper.setText(R.id.tv_se_distance, sBean.getValue() + "/" + eBean.getValue());
    }
}
