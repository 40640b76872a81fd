/*
 * Binds each LikeInfo to an item_like row: avatar, optional pendant, nickname, national flag, a
 * follow control and a row of certification icons. Beyond the item, the only outside input is the
 * logged-in user id from UserInfoHelper, which decides whether the follow control appears. Rows
 * are recycled, so every optional element has its visibility set in both branches. This stops a
 * reused row from keeping the pendant, follow state or icons of the item it last showed.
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
import com.belrerio.mema.network.bean.LikeInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class LikeAdapter extends BaseQuickAdapter<LikeInfo, BaseViewHolder> {

    /**
     * Kept from the constructor and used to build and size the certification ImageViews and load
     * their images; the other image loads use the adapter's getContext().
     */
    private final Context context;

    public LikeAdapter(Context context) {
        super(R.layout.item_like);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LikeInfo item) {

        CircleImageView imageView = helper.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl1(getContext(), imageView, item.getHeaderUrl());

        ImageView ivPendant = helper.getView(R.id.iv_avatar_pendant);
        // The pendant shows only when a URL exists and does not start with
        // Constant.defaultPendant. Otherwise it is INVISIBLE, not GONE, so it keeps its space and
        // the avatar layout does not shift.
        if (item.getPendantUrl() != null && !item.getPendantUrl().startsWith(Constant.defaultPendant)) {
            ivPendant.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(ivPendant, item.getPendantUrl());
        } else {
            ivPendant.setVisibility(View.INVISIBLE);
        }

        helper.setText(R.id.tv_name, item.getNickName());

        ImageView ivNationalFlag = helper.getView(R.id.iv_national_flag);
        GlideUtils.loadImageUrl(ivNationalFlag, item.getNationalFlag());

        LinearLayout llFocus = helper.getView(R.id.ll_focus);
        TextView tvFollow = helper.getView(R.id.tv_focus);

        // On the user's own row the follow control is INVISIBLE, so the row keeps the same layout
        // width as other rows.
        if (UserInfoHelper.getInstance().getUserId() == item.getUserId()) {
            llFocus.setVisibility(View.INVISIBLE);
        } else {
            llFocus.setVisibility(View.VISIBLE);
            // A followStatus of 0 gets the follow text, bg_follow and main_color. Any other value
            // gets the has_focus text, bg_un_follow and black_3_80.
            if (item.getFollowStatus() == 0) {
                tvFollow.setText(R.string.follow);
                llFocus.setBackgroundResource(R.drawable.bg_follow);
                tvFollow.setTextColor(getContext().getResources().getColor(R.color.main_color));
            } else {
                tvFollow.setText(R.string.has_focus);
                llFocus.setBackgroundResource(R.drawable.bg_un_follow);
                tvFollow.setTextColor(getContext().getResources().getColor(R.color.black_3_80));
            }
        }

        LinearLayout llCer = helper.getView(R.id.view_cer);
        if (item.getCertifiUrl() != null && item.getCertifiUrl().size() > 0) {
            llCer.setVisibility(View.VISIBLE);
            // Removes icons added for the item this recycled row showed before. Without this,
            // icons would pile up on every rebind.
            llCer.removeAllViews();
            for (int i = 0; i < item.getCertifiUrl().size(); i++) {
                // Each entry adds a 20dp-square icon with an 8dp left margin, so three entries
                // give three icons spaced 8dp apart, each with its own generated id.
                ImageView certIv = new ImageView(context);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        AppUtils.dipToPx(context, 20),
                        AppUtils.dipToPx(context, 20));
                lp1.setMargins(AppUtils.dipToPx(context, 8),0,0,0); //4个参数按顺序分别是左上右下
                certIv.setLayoutParams(lp1);
                certIv.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context,certIv,item.getCertifiUrl().get(i).getCertifiImg());
                llCer.addView(certIv);
            }
        }else {
            // An empty or null list hides the icon container but keeps its space. Any old child
            // views stay inside it, unseen.
            llCer.setVisibility(View.INVISIBLE);
        }
    }
}
