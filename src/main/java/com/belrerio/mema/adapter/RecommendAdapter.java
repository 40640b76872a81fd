/*
 * Binds RecommendInfo entries into item_recommend: avatar with an optional pendant overlay,
 * nickname, national flag, a follow button and a row of certificate icons. The follow button's
 * text, background and text colour reflect followStatus. The button is hidden on the entry whose
 * user id equals the signed-in id from UserInfoHelper.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.RecommendInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecommendAdapter extends BaseQuickAdapter<RecommendInfo, BaseViewHolder> {

    public RecommendAdapter() {
        super(R.layout.item_recommend);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecommendInfo item) {
        // 头像
        CircleImageView ivAvatar = helper.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl1(getContext(),ivAvatar, item.getHeaderUrl());

        ImageView ivAvatarPendant = helper.getView(R.id.iv_avatar_pendant);
        // A missing pendant, or one whose URL starts with Constant.defaultPendant, leaves the
        // overlay INVISIBLE, which keeps the avatar area's layout.
        if(item.getPendantUrl() == null || item.getPendantUrl().startsWith(Constant.defaultPendant)){
            ivAvatarPendant.setVisibility(View.INVISIBLE);
        } else {
            ivAvatarPendant.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivAvatarPendant, item.getPendantUrl());
        }

        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getNickName());

        ImageView ivNationalFlag = helper.getView(R.id.iv_national_flag);
        GlideUtils.loadImageUrl(ivNationalFlag,item.getNationalFlag());

        TextView tvFocus = helper.getView(R.id.tv_focus);
        // The follow button is hidden on the signed-in user's own entry, so the list never offers
        // to follow oneself.
        if (UserInfoHelper.getInstance().getUserId() == item.getUserId()) {
            tvFocus.setVisibility(View.INVISIBLE);
        } else {

            tvFocus.setVisibility(View.VISIBLE);
            // Only status 0 counts as not followed; every other value shows the followed label and
            // style.
            if (item.getFollowStatus() == 0) {
                tvFocus.setText(R.string.follow);
                tvFocus.setBackgroundResource(R.drawable.bg_follow);
                tvFocus.setTextColor(getContext().getResources().getColor(R.color.main_color));
            } else {
                tvFocus.setText(R.string.has_focus);
                tvFocus.setBackgroundResource(R.drawable.bg_un_follow);
                tvFocus.setTextColor(getContext().getResources().getColor(R.color.black_3_80));
            }
        }



        LinearLayout viewCer = helper.getView(R.id.view_cer);
        if(item.getCertifiUrl() == null || item.getCertifiUrl().size() <= 0){
            viewCer.setVisibility(View.INVISIBLE);
        } else {
            viewCer.setVisibility(View.VISIBLE);
            // Previous certificate icons are removed first because the holder is recycled across
            // entries; each new icon is 20dp square with an 8dp left margin.
            viewCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView cerImage = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(),20), AppUtils.dipToPx(getContext(),20));
                layoutParams.setMargins(AppUtils.dipToPx(getContext(),8),0,0,0);
                cerImage.setLayoutParams(layoutParams);
                cerImage.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(),cerImage, item.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(cerImage);
            }
        }

    }
}
