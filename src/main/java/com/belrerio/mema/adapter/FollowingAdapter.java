/*
 * Binds rows of followed users with an avatar, an optional avatar pendant, a nickname, a national
 * flag, a follow button and a strip of certification badges. The follow button is hidden on the
 * signed-in user's own row, found by comparing IDs with UserInfoHelper, and is otherwise styled by
 * followStatus. Badge views are built in code on every bind from the item's certification list.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.FollowInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class FollowingAdapter extends BaseQuickAdapter<FollowInfo, BaseViewHolder> {
    private final Context context;

    public FollowingAdapter(Context context) {
        super(R.layout.item_following);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, FollowInfo item) {
        CircleImageView imageView = holder.getView(R.id.iv_avatar);
        ImageView ivAvatarPendant = holder.getView(R.id.iv_avatar_pendant);

        // A missing pendant URL, or one that starts with the default pendant prefix, hides the
        // pendant. INVISIBLE keeps its space so the avatar does not shift.
        if (item.getPendantUrl() == null || item.getPendantUrl().startsWith(Constant.defaultPendant)) {
            ivAvatarPendant.setVisibility(View.INVISIBLE);
        } else {
            ivAvatarPendant.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivAvatarPendant, item.getPendantUrl());
        }

        GlideUtils.loadImgAvatarUrl1(context, imageView, item.getHeaderUrl());
        holder.setText(R.id.tv_name, item.getNickName());
        ImageView ivNationalFlag = holder.getView(R.id.iv_national_flag);
        GlideUtils.loadImageUrl(ivNationalFlag, item.getNationalFlag());

        TextView textView = holder.getView(R.id.tv_focus);
        if (UserInfoHelper.getInstance().getUserId() == (item.getUserId())) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // Status 0 means the user is not followed and shows the follow label in the main
            // colour; any other value shows the followed label in a dimmed colour.
            if (item.getFollowStatus() == 0) {
                textView.setText(R.string.follow);
                textView.setBackgroundResource(R.drawable.bg_follow);
                textView.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                textView.setText(R.string.has_focus);
                textView.setBackgroundResource(R.drawable.bg_un_follow);
                textView.setTextColor(context.getResources().getColor(R.color.black_3_80));
            }
        }

        LinearLayout insetsLayout = holder.getView(R.id.view_cer);
        // A null or empty certification list hides the strip, and INVISIBLE keeps the row height
        // steady.
        if (item.getCertifiUrl() == null || item.getCertifiUrl().size() <= 0) {
            insetsLayout.setVisibility(View.INVISIBLE);
        }else {
            insetsLayout.setVisibility(View.VISIBLE);
            // A recycled holder still carries badges from an earlier item, so the strip is emptied
            // before the new badges are added.
            insetsLayout.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                ImageView insetsImg = new ImageView(context);
                // Each badge is 20dp square with an 8dp left margin, converted to pixels for the
                // screen density; three certificates take 3 × (20 + 8) = 84dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 20), AppUtils.dipToPx(context, 20));
                layoutParams.setMargins(AppUtils.dipToPx(context, 8),0,0,0);
                insetsImg.setLayoutParams(layoutParams);
                insetsImg.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context, insetsImg, item.getCertifiUrl().get(i).getCertifiImg());
                insetsLayout.addView(insetsImg);
            }
        }
    }

}
