/*
 * Binds RankingInfo entries for a ranking detail list: a medal image or a padded number for the
 * position, avatar, nickname, flag, a value that is either distance or climb, and a row of
 * certificate icons. Images are loaded through GlideUtils with the Context passed in. convert
 * reads dataType on every row, so setDataType should be called before the list is bound; a later
 * change shows only on rows that are redrawn.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.RankingInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class RankDetailAdapter extends BaseQuickAdapter<RankingInfo, BaseViewHolder> {

    private final Context context;

    public RankDetailAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
    }


    /**
     * Selects the metric shown: 1 shows distance, and any other value, including the default 0,
     * shows ascent.
     */
    private int dataType;

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RankingInfo item) {
        CircleImageView ivUrl = helper.getView(R.id.iv_url);
        ImageView ivPosition = helper.getView(R.id.iv_position);
        TextView tvPosition = helper.getView(R.id.tv_position);

        // Both position views are hidden first and exactly one is shown again below, so a recycled
        // row that held a medal never also shows a number.
        ivPosition.setVisibility(View.GONE);
        tvPosition.setVisibility(View.GONE);
        if (item.getRank() == 1) {
            ivPosition.setVisibility(View.VISIBLE);
            ivPosition.setImageResource(R.drawable.ic_rank_first_1);
        } else if (item.getRank() == 2) {
            ivPosition.setVisibility(View.VISIBLE);
            ivPosition.setImageResource(R.drawable.ic_rank_second);
        } else if (item.getRank() == 3) {
            ivPosition.setVisibility(View.VISIBLE);
            ivPosition.setImageResource(R.drawable.ic_rank_third);
        } else {
            tvPosition.setVisibility(View.VISIBLE);
            // Single-digit ranks are padded to two characters: rank 7 shows "07", and rank 12
            // shows "12".
            if(item.getRank() < 10){
                tvPosition.setText("0"+item.getRank());
            } else {
                tvPosition.setText(String.valueOf(item.getRank()));
            }
        }
        GlideUtils.loadImgAvatarUrl(context,ivUrl, item.getHeaderUrl());

        ImageView ivNationalFlag = helper.getView(R.id.iv_national_flag);
        helper.setText(R.id.tv_name, item.getNickName());
        GlideUtils.loadImgByUrl(context,ivNationalFlag, item.getNationalFlag());

        if (dataType == 1) {
            UnitBean distanceBean = UnitConversionUtil.rankDistanceSetting(item.getDistance());
            helper.setText(R.id.tv_distance, distanceBean.getValue());
            helper.setText(R.id.tv_unit, distanceBean.getUnit());
        } else {
            UnitBean distanceBean = UnitConversionUtil.altitudeSetting(item.getAscent());
            helper.setText(R.id.tv_distance, distanceBean.getValue());
            helper.setText(R.id.tv_unit, distanceBean.getUnit());
        }


        // The flag border is shown only when a flag URL is present.
        helper.setVisible(R.id.iv_national_flag_border, !TextUtils.isEmpty(item.getNationalFlag()));


        LinearLayout viewCer = helper.getView(R.id.view_cer);
        // INVISIBLE keeps the row's spacing when there are no certificates.
        if(item.getCertifiUrl() == null || item.getCertifiUrl().size() <= 0){
            viewCer.setVisibility(View.INVISIBLE);
        } else {
            viewCer.setVisibility(View.VISIBLE);
            // Holders are recycled, so icons from the previous entry are removed before this
            // entry's icons are added.
            viewCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView cerImage = new ImageView(context);
                // Each icon is 20dp square with an 8dp left gap, converted to pixels for this
                // device.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 20), AppUtils.dipToPx(context, 20));
                layoutParams.setMargins(AppUtils.dipToPx(context, 8), 0, 0, 0);
                cerImage.setLayoutParams(layoutParams);
                cerImage.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context, cerImage, item.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(cerImage);
            }
        }

    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
