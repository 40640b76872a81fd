/*
 * Binds ActivitySummaryInfo records into a list row whose layout id is chosen by the caller. Each
 * row shows team, cover, title, city, sign-up count and start date, up to four overlapping
 * avatars, a registration label and a styled status button. All of it happens in convert, which
 * the base adapter calls for each bound holder. Holders are reused, so each call sets visibility,
 * text and style again instead of relying on what the previous row left behind.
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

/**
 * 线下活动
 */
public class OfflineEventAdapter extends BaseQuickAdapter<ActivitySummaryInfo, BaseViewHolder> {
    /**
     * mapType is handed to BaseQuickAdapter as the item layout resource, so that layout must
     * contain every view id read in convert.
     */
    public OfflineEventAdapter(int mapType) {
        super(mapType);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ActivitySummaryInfo info) {

        TextView tvTeamName = baseViewHolder.getView(R.id.tv_team_name);
        ImageView iVLogo = baseViewHolder.getView(R.id.iv_team_logo);

        tvTeamName.setText(info.getTeamName());
        GlideUtils.loadImageUrl(iVLogo, info.getTeamLogo());


        ImageView iVPic = baseViewHolder.getView(R.id.iv_pic);
        // A null or empty cover falls back to the bundled default drawable instead of a network
        // load.
        if (TextUtils.isEmpty(info.getCover())) {
            iVPic.setImageResource(R.drawable.bg_default_cover);
        } else {
            GlideUtils.loadImageUrl(iVPic, info.getCover());
        }

        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        tvTitle.setText(info.getActivityName());

        TextView tvAddress = baseViewHolder.getView(R.id.tv_address);
        tvAddress.setText(info.getActivityCity());

        // The sign_count string is used as a format pattern with peopleNumber as its only
        // argument.
        baseViewHolder.setText(R.id.tv_count, String.format(getContext().getResources().getString(R.string.sign_count), info.getPeopleNumber()));
        baseViewHolder.setText(R.id.tv_date, DateUtils.longToString1(info.getActivityStartTime(), DateUtils.format24_1));

        ImageView iv1 = baseViewHolder.getView(R.id.iv_avatar_1);
        ImageView iv2 = baseViewHolder.getView(R.id.iv_avatar_2);
        ImageView iv3 = baseViewHolder.getView(R.id.iv_avatar_3);
        ImageView iv4 = baseViewHolder.getView(R.id.iv_avatar_4);

        // All four avatars are hidden first, so a reused row that showed four keeps no extras when
        // rebound to a record with fewer or no avatars.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        iv4.setVisibility(View.GONE);

        // The number of avatar entries decides how many slots show and how far each later avatar
        // overlaps the one before: a 2 dp negative start margin for two, 5 dp for three and 8 dp
        // for four or more. With six entries the last branch runs and only indexes 0 to 3 are
        // loaded.
        if (info.getUserHeader() != null && info.getUserHeader().size() > 0) {
            if (info.getUserHeader().size() == 1) {
                iv1.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(),iv1, info.getUserHeader().get(0));
            } else if (info.getUserHeader().size() == 2) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                // Only iv2's params change in this branch, and the cast requires the avatars'
                // parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 2) * -1);
                iv2.setLayoutParams(layoutParams);

                GlideUtils.loadImgAvatarUrl(getContext(),iv1, info.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(),iv2, info.getUserHeader().get(1));
            } else if (info.getUserHeader().size() == 3) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);

                // One LayoutParams object, taken from iv2 and edited once, is set on both iv2 and
                // iv3, so the two views share the same margin instance.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 5) * -1);
                iv2.setLayoutParams(layoutParams);
                iv3.setLayoutParams(layoutParams);

                GlideUtils.loadImgAvatarUrl(getContext(),iv1, info.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(),iv2, info.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(),iv3, info.getUserHeader().get(2));
            } else {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);

                // As in the three-avatar case, iv2, iv3 and iv4 share one params object carrying
                // the 8 dp overlap, and entries past the fourth are never shown.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv2.getLayoutParams();
                layoutParams.setMarginStart(AppUtils.dipToPx(getContext(), 8) * -1);
                iv2.setLayoutParams(layoutParams);
                iv3.setLayoutParams(layoutParams);
                iv4.setLayoutParams(layoutParams);

                GlideUtils.loadImgAvatarUrl(getContext(),iv1, info.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(),iv2, info.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(),iv3, info.getUserHeader().get(2));
                GlideUtils.loadImgAvatarUrl(getContext(),iv4, info.getUserHeader().get(3));

            }
        }

        // For a row that is not registered this label is set INVISIBLE rather than GONE, so the
        // row keeps the same layout in both states.
        TextView tvState = baseViewHolder.getView(R.id.tv_person_state);
        //是否报名状态
        if (info.getRegistStatus() == 1) {
            tvState.setText(getContext().getResources().getString(R.string.entered_nama));
            tvState.setVisibility(View.VISIBLE);
        } else {
            tvState.setText(getContext().getResources().getString(R.string.no_sign_up));
            tvState.setVisibility(View.INVISIBLE);
        }
        // Each known status sets its text, background drawable and text colour together, because a
        // reused button would otherwise keep the previous row's styling.
        TextView tvJoin = baseViewHolder.getView(R.id.tv_join);

        //活动状态 2-报名中  3-等待开始  4-进行中  5-已结束
        if (info.getActivityStatus() == 5) {
            tvJoin.setText(getContext().getResources().getString(R.string.has_end));
            tvJoin.setBackgroundResource(R.drawable.shape_d4_r_40);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        }else if (info.getActivityStatus() == 4) {
            tvJoin.setText(getContext().getResources().getString(R.string.hold_ing));
            tvJoin.setBackgroundResource(R.drawable.shape_main_50_r_20);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        }else if (info.getActivityStatus() == 3) {
            tvJoin.setText(getContext().getResources().getString(R.string.wait_start));
            tvJoin.setBackgroundResource(R.drawable.shape_main_10_r20);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }  else if (info.getActivityStatus() == 2) {
            tvJoin.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvJoin.setBackgroundResource(R.drawable.shape_main_40);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            // Any status outside 2 to 5, such as 0 or 1, falls through to the wait_sign_up text on
            // the light background with main-colour text.
            tvJoin.setText(getContext().getResources().getString(R.string.wait_sign_up));
            tvJoin.setBackgroundResource(R.drawable.shape_f2f3f5_r_30);
            tvJoin.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }


    }
}
