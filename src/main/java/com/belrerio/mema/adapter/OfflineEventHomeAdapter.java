/*
 * Binds ActivitySummaryInfo records into a home-list row built from a caller-supplied layout. The
 * row shows cover, title, team, city, start date, head count, a status label and a registration
 * tag. Unlike the full event list it shows no avatars and styles no button; the status only
 * changes the label text.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

public class OfflineEventHomeAdapter extends BaseQuickAdapter<ActivitySummaryInfo, BaseViewHolder> {

    public OfflineEventHomeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ActivitySummaryInfo info) {

        ImageView iVAt = baseViewHolder.getView(R.id.iv_at);
        TextView tvState = baseViewHolder.getView(R.id.tv_at_state);
        TextView tvAddress = baseViewHolder.getView(R.id.tv_address);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_at_name);
        TextView tvOpenTime = baseViewHolder.getView(R.id.tv_date);
        TextView tvCount = baseViewHolder.getView(R.id.tv_people_count);
        TextView tvTeamName = baseViewHolder.getView(R.id.tv_team_name);
        ImageView iVTeamLogo = baseViewHolder.getView(R.id.iv_team_logo);

        // A null or empty cover uses the default cover drawable instead of a Glide load.
        if (TextUtils.isEmpty(info.getCover())) {
            iVAt.setImageResource(R.drawable.bg_default_cover);
        } else {
            GlideUtils.loadImageUrl(iVAt, info.getCover());
        }

        tvTitle.setText(info.getActivityName());
        tvTeamName.setText(info.getTeamName());
        GlideUtils.loadImageUrl(iVTeamLogo, info.getTeamLogo());
        tvAddress.setText(info.getActivityCity());
        // The start time goes through DateUtils.longToString1 with the shared format24_1 pattern,
        // the same as in the full event list.
        tvOpenTime.setText(DateUtils.longToString1(info.getActivityStartTime(), DateUtils.format24_1));
        //活动人数
        tvCount.setText(String.valueOf(info.getPeopleNumber()));

        //活动状态 2-报名中  3-等待开始  4-进行中  5-已结束
        if (info.getActivityStatus() == 5) {
            tvState.setText(getContext().getResources().getString(R.string.has_end));
        }else if (info.getActivityStatus() == 4) {
            tvState.setText(getContext().getResources().getString(R.string.hold_ing));
        }else if (info.getActivityStatus() == 3) {
            tvState.setText(getContext().getResources().getString(R.string.wait_start));
        }  else if (info.getActivityStatus() == 2) {
            tvState.setText(getContext().getResources().getString(R.string.sign_up_ing));
        } else {
            // Any status other than 2 to 5, such as 0 or 1, shows the wait_sign_up text.
            tvState.setText(getContext().getResources().getString(R.string.wait_sign_up));
        }

        // The registration tag is set on every bind: registStatus 1 shows it and any other value
        // hides it.
        TextView tvSignUp = baseViewHolder.getView(R.id.tv_sign_up);
        //是否报名状态
        if (info.getRegistStatus() == 1) {
            tvSignUp.setText(getContext().getResources().getString(R.string.entered_nama));
            tvSignUp.setVisibility(View.VISIBLE);
        } else {
            tvSignUp.setText(getContext().getResources().getString(R.string.no_sign_up));
            // GONE here, unlike the INVISIBLE used by the full event list, collapses the tag's
            // space when the user has not registered.
            tvSignUp.setVisibility(View.GONE);
        }
    }
}
