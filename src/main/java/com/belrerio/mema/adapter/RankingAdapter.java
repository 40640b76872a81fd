/*
 * Binds RankingInfo entries for the main ranking list. Ranks 1 to 3 get a medal image and a
 * matching avatar border colour, and other ranks show the number as text with a neutral border
 * colour. The border is dropped whenever the entry has a pendant URL. Nickname, flag, ranked
 * distance, an optional pendant image and certificate icons are then filled in. The metric shown
 * is always distance.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.RankingInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class RankingAdapter extends BaseQuickAdapter<RankingInfo, BaseViewHolder> {

    private final Context context;
    /**
     * Avatar border width: 2dp, converted to pixels once at construction and reused for every row.
     */
    private final int borderWith ;

    public RankingAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
        borderWith = AppUtils.dipToPx(context,2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RankingInfo item) {
        CircleImageView ivUrl = helper.getView(R.id.iv_url);
         // Each branch sets the visibility of both position views and the border explicitly,
         // because a recycled holder may still carry another rank's state.
         if(item.getRank() == 1){
             helper.setImageResource(R.id.iv_position, R.drawable.icon_rankinglist_first);
             helper.setVisible(R.id.iv_position,true);
             helper.setVisible(R.id.tv_position,false);
             // A non-empty pendant URL means a frame is drawn over the avatar, so the coloured
             // border is set to zero width.
             if(TextUtils.isEmpty(item.getPendantUrl())){
                 ivUrl.setBorderColor(context.getResources().getColor(R.color.rank_1));
                 ivUrl.setBorderWidth(borderWith);
             } else {
                 ivUrl.setBorderWidth(0);
             }
             GlideUtils.loadImgAvatarUrl(context,ivUrl, item.getHeaderUrl());
         }else if(item.getRank() == 2){
             helper.setImageResource(R.id.iv_position, R.drawable.icon_rankinglist_second);
             helper.setVisible(R.id.iv_position,true);
             helper.setVisible(R.id.tv_position,false);
             if(TextUtils.isEmpty(item.getPendantUrl())) {
                 ivUrl.setBorderColor(context.getResources().getColor(R.color.rank_2));
                 ivUrl.setBorderWidth(borderWith);
             } else {
                 ivUrl.setBorderWidth(0);
             }
             GlideUtils.loadImgAvatarUrl(context,ivUrl, item.getHeaderUrl());
         }else if(item.getRank() == 3){
             helper.setImageResource(R.id.iv_position, R.drawable.icon_rankinglist_third);
             helper.setVisible(R.id.iv_position,true);
             helper.setVisible(R.id.tv_position,false);
             if(TextUtils.isEmpty(item.getPendantUrl())) {
                 ivUrl.setBorderColor(context.getResources().getColor(R.color.rank_3));
                 ivUrl.setBorderWidth(borderWith);
             } else {
                 ivUrl.setBorderWidth(0);
             }
             GlideUtils.loadImgAvatarUrl(context,ivUrl, item.getHeaderUrl());
         }else{
             helper.setVisible(R.id.iv_position,false);
             helper.setVisible(R.id.tv_position,true);
             if(TextUtils.isEmpty(item.getPendantUrl())) {
                 ivUrl.setBorderColor(context.getResources().getColor(R.color.rank_no));
                 ivUrl.setBorderWidth(borderWith);
             } else {
                 ivUrl.setBorderWidth(0);
             }
             // Ranks from 4 on are shown unpadded, e.g. rank 7 shows "7".
             helper.setText(R.id.tv_position,String.valueOf(item.getRank()));
             GlideUtils.loadImgAvatarUrl(context,ivUrl, item.getHeaderUrl());
         }


        ImageView ivNationalFlag = helper.getView(R.id.iv_national_flag);
        helper.setText(R.id.tv_name, item.getNickName());
        GlideUtils.loadImgByUrl(context,ivNationalFlag, item.getNationalFlag());


        UnitBean distanceBean = UnitConversionUtil.rankDistanceSetting(item.getDistance());
        helper.setText(R.id.tv_distance, distanceBean.getValue());
        helper.setText(R.id.tv_unit, distanceBean.getUnit());

        helper.setVisible(R.id.iv_national_flag_border,!TextUtils.isEmpty(item.getNationalFlag()));


        ImageView ivPendant = helper.getView(R.id.iv_pendant);
        // The pendant is hidden when there is no URL or when the URL starts with
        // Constant.defaultPendant. The border test above only checks for an empty URL, so a
        // default pendant both removes the border and shows no pendant.
        if(item.getPendantUrl() == null || item.getPendantUrl().startsWith(Constant.defaultPendant)){
            ivPendant.setVisibility(View.INVISIBLE);
        } else {
            ivPendant.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivPendant, item.getPendantUrl());
        }

        LinearLayout viewCer = helper.getView(R.id.view_cer);
        if(item.getCertifiUrl() == null || item.getCertifiUrl().size() <= 0){
            viewCer.setVisibility(View.INVISIBLE);
        } else {
            viewCer.setVisibility(View.VISIBLE);
            // Old certificate icons are cleared first, because the holder may be reused from
            // another entry.
            viewCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView cerImage = new ImageView(context);
                // Each certificate icon is 20dp square with an 8dp left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 20), AppUtils.dipToPx(context, 20));
                layoutParams.setMargins(AppUtils.dipToPx(context, 8), 0, 0, 0);
                cerImage.setLayoutParams(layoutParams);
                cerImage.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context, cerImage, item.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(cerImage);
            }
        }

    }

}
