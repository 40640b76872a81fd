/*
 * Binds activity summary rows: cover image, title, address, sign-up count, start time, up to four
 * overlapping participant avatars, the user's registration label and a status badge. Avatars are
 * hidden first and then shown by count. A negative start margin grows with the count, so the faces
 * overlap more as more appear. The badge text, background and text color all come from
 * activityStatus: values 2 through 5 each have their own style, and every other value shares a
 * default.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

public class TeamAtAdapter extends BaseQuickAdapter<ActivitySummaryInfo, BaseViewHolder> {

    public TeamAtAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ActivitySummaryInfo item) {

        ImageView ivCover = helper.getView(R.id.iv_pic);
        // An empty or null cover uses the bundled default drawable instead of a network load.
        if (TextUtils.isEmpty(item.getCover())) {
            ivCover.setImageResource(R.drawable.bg_default_cover);
        } else {
            GlideUtils.loadImageUrl(ivCover, item.getCover());
        }
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvAddress = helper.getView(R.id.tv_address);
        tvTitle.setText(item.getActivityName());
        tvAddress.setText(item.getCollectionAddress());
        // sign_count is a format string filled with the people count through String.format.
        helper.setText(R.id.tv_count, String.format(getContext().getResources().getString(R.string.sign_count), item.getPeopleNumber()));
        helper.setText(R.id.tv_date, DateUtils.longToString1(item.getActivityStartTime(), DateUtils.format24_1));

        ImageView avatar1 = helper.getView(R.id.iv_avatar_1);
        ImageView avatar2 = helper.getView(R.id.iv_avatar_2);
        ImageView avatar3 = helper.getView(R.id.iv_avatar_3);
        ImageView avatar4 = helper.getView(R.id.iv_avatar_4);
        // All four are hidden first so a recycled row never keeps avatars from another activity; a
        // null or empty list leaves them all hidden.
        avatar1.setVisibility(View.GONE);
        avatar2.setVisibility(View.GONE);
        avatar3.setVisibility(View.GONE);
        avatar4.setVisibility(View.GONE);
        if (item.getUserHeader() != null && item.getUserHeader().size() > 0) {
            if (item.getUserHeader().size() == 1) {
                avatar1.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
            } else if (item.getUserHeader().size() == 2) {
                avatar1.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.VISIBLE);
                // Two avatars overlap by 2 dp: the dp value is converted to pixels and negated to
                // become avatar2's start margin.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatar2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 2.0f) * -1);
                avatar2.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar2, item.getUserHeader().get(1));

            } else if (item.getUserHeader().size() == 3) {
                avatar1.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.VISIBLE);
                avatar3.setVisibility(View.VISIBLE);
                // With three avatars, one LayoutParams instance with a -5 dp start margin is given
                // to both avatar2 and avatar3, so they share the same margin object.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatar2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 5.0f) * -1);
                avatar2.setLayoutParams(layoutParams);
                avatar3.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar2, item.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar3, item.getUserHeader().get(2));
            } else {
                avatar1.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.VISIBLE);
                avatar3.setVisibility(View.VISIBLE);
                avatar4.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatar2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 8.0f) * -1);
                avatar2.setLayoutParams(layoutParams);
                avatar3.setLayoutParams(layoutParams);
                avatar4.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), avatar1, item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar2, item.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar3, item.getUserHeader().get(2));
                GlideUtils.loadImgAvatarUrl(getContext(), avatar4, item.getUserHeader().get(3));
            }
        }

        TextView tvPersonState = helper.getView(R.id.tv_person_state);
        // Only registStatus 1 shows the label; other values set the no_sign_up text but keep the
        // view GONE.
        if (item.getRegistStatus() == 1) {
            tvPersonState.setText(getContext().getResources().getString(R.string.entered_nama));
            tvPersonState.setVisibility(View.VISIBLE);
        } else {
            tvPersonState.setText(getContext().getResources().getString(R.string.no_sign_up));
            tvPersonState.setVisibility(View.GONE);
        }

        TextView tvJoin = helper.getView(R.id.tv_join);
        // Statuses are checked from 5 down to 2, and any other value, including 0 or 1, falls to
        // the wait_sign_up style. Each branch sets text, background and color together, so a
        // recycled row never mixes two styles.
        if (item.getActivityStatus() == 5) {
            tvJoin.setText(getContext().getResources().getString(R.string.has_end));
            tvJoin.setBackgroundResource(R.drawable.shape_d4_r_40);
            // White text sits on the filled backgrounds for statuses 5, 4 and 2; status 3 and the
            // default use main_color.
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (item.getActivityStatus() == 4) {
            tvJoin.setText(getContext().getResources().getString(R.string.hold_ing));
            tvJoin.setBackgroundResource(R.drawable.shape_main_50_r_20);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (item.getActivityStatus() == 3) {
            tvJoin.setText(getContext().getResources().getString(R.string.wait_start));
            tvJoin.setBackgroundResource(R.drawable.shape_main_10_r20);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else if (item.getActivityStatus() == 2) {
            tvJoin.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvJoin.setBackgroundResource(R.drawable.shape_main_40);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            tvJoin.setText(getContext().getResources().getString(R.string.wait_sign_up));
            tvJoin.setBackgroundResource(R.drawable.shape_f2f3f5_r_30);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }
    }
}
