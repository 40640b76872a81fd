/*
 * Before each row is drawn, it passes the poster's level, pendant and certificates to the parent's
 * setters. It then lets PersonalCommunityAdapter draw the row and finally sets the follow button.
 * The full bind and the payload bind both keep this order, so a partial update also uses the right
 * poster's values.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.List;

/**
 * Community feed rows of many users. Each row is drawn as a PersonalCommunityAdapter row with the
 * poster's own level, pendant and certificates, plus a follow button (ll_focus, tv_focus) that is
 * hidden on the user's own posts.
 */
public class NewsInfoAdapter extends PersonalCommunityAdapter {

    public NewsInfoAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * Called before the parent's convert in both binds, so the row is drawn with this poster's
     * values and not those set for the previous row.
     */
    private void bindUser(NewsInfo info) {
        setLev(info.getLevel());
        setPendantUrl(info.getPendantUrl());
        setCerInfoList(info.getCertifiUrl());
    }

    private void bindFollow(BaseViewHolder helper, NewsInfo info) {
        View llFocus = helper.getViewOrNull(R.id.ll_focus);
        TextView tvFocus = helper.getViewOrNull(R.id.tv_focus);
        // Layouts without the follow views are left unchanged.
        if (llFocus == null || tvFocus == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the button's space, so the user's own posts line up
        // with the others.
        if (UserInfoHelper.getInstance().getUserId() == info.getUserId()) {
            llFocus.setVisibility(View.INVISIBLE);
            return;
        }
        llFocus.setVisibility(View.VISIBLE);
        // Status 0 shows the follow prompt; any other value shows the followed style.
        if (info.getFollowStatus() == 0) {
            tvFocus.setText(R.string.follow);
            llFocus.setBackgroundResource(R.drawable.bg_follow);
            tvFocus.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else {
            tvFocus.setText(R.string.has_focus);
            llFocus.setBackgroundResource(R.drawable.bg_un_follow);
            tvFocus.setTextColor(getContext().getResources().getColor(R.color.black_3_80));
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsInfo info) {
        bindUser(info);
        super.convert(helper, info);
        bindFollow(helper, info);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsInfo info, @NonNull List<?> payloads) {
        bindUser(info);
        super.convert(helper, info, payloads);
        bindFollow(helper, info);
    }
}
