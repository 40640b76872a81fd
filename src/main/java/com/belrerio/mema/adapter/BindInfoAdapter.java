/*
 * Renders each linked account as a row with a platform icon, a platform name and an action label.
 * All three are picked from the entry's registration type and bind state. The six supported types
 * each repeat the same two-way choice, so adding a platform means adding a branch with both icon
 * variants.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.BindInfo;

import java.util.List;

public class BindInfoAdapter extends BaseQuickAdapter<BindInfo, BaseViewHolder> {

    public BindInfoAdapter(List<BindInfo> data) {
        super(R.layout.item_bind_info, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BindInfo bindInfo) {
        ImageView ivBind = holder.getView(R.id.iv_bind);
        TextView tvBind = holder.getView(R.id.tv_bind);
        TextView tvBindState = holder.getView(R.id.tv_bind_state);

        // Registration types are compared as strings: "3" shows 微信, "4" QQ, "6" Facebook, "5"
        // Google, "8" Strava and "9" TrainingPeaks. equals is called on the literal, so a null or
        // unlisted type matches no branch and none of the row's views are set.
        if ("3".equals(bindInfo.getRegType())) {
            tvBind.setText("微信");

            // A bind state of exactly 1 means linked: the icon uses its "_ok" variant and the
            // action reads unbind. Every other value, including 0, shows the plain icon and offers
            // bind.
            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_wx_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_wx);
                tvBindState.setText(R.string.bind);
            }
        } else if ("4".equals(bindInfo.getRegType())) {
            tvBind.setText("QQ");

            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_qq_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_qq);
                tvBindState.setText(R.string.bind);
            }
        } else if ("6".equals(bindInfo.getRegType())) {
            tvBind.setText("Facebook");

            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_facebook_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_facebook);
                tvBindState.setText(R.string.bind);
            }
        } else if ("5".equals(bindInfo.getRegType())) {
            tvBind.setText("Google");

            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_google_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_google);
                tvBindState.setText(R.string.bind);
            }
        } else if ("8".equals(bindInfo.getRegType())) {
            tvBind.setText("Strava");

            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_strava_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_strava);
                tvBindState.setText(R.string.bind);
            }
        } else if ("9".equals(bindInfo.getRegType())) {
            tvBind.setText("TrainingPeaks");

            if (bindInfo.getBindState() == 1) {
                ivBind.setImageResource(R.drawable.ic_bind_tp_ok);
                tvBindState.setText(R.string.unbind);
            } else {
                ivBind.setImageResource(R.drawable.ic_bind_tp);
                tvBindState.setText(R.string.bind);
            }
        }
    }
}
