/*
 * Binds pendant entries into a single-layout list, loading each image from its URL and labelling
 * it with its level, or with a default label at level 0. Each row is marked in use, locked or
 * plain by comparing its URL and level with the user's current pendant URL and level from
 * UserInfoHelper. The first row counts as in use when the user has no pendant URL. A
 * position-keyed SparseBooleanArray, filled by callers through its getter, marks selected rows.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.List;

public class PendantAdapter extends BaseQuickAdapter<PendantInfoEntity, BaseViewHolder> {
    /**
     * Holds the selection by adapter position. convert only reads it, so callers must change it
     * and refresh the list themselves.
     */
    private final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    public PendantAdapter(List<PendantInfoEntity> list) {
        super(R.layout.item_pendant, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, PendantInfoEntity pendantInfo) {
        RelativeLayout viewDef = holder.getView(R.id.view_def);
        TextView tvLev = holder.getView(R.id.tv_lev);
        // A null entry, or one without a URL, shows as an empty cell with the image frame and
        // level label hidden.
        if (pendantInfo == null || TextUtils.isEmpty(pendantInfo.getUrl())) {
            viewDef.setVisibility(View.INVISIBLE);
            tvLev.setVisibility(View.INVISIBLE);
        } else {
            viewDef.setVisibility(View.VISIBLE);
            tvLev.setVisibility(View.VISIBLE);
            int position = getItemPosition(pendantInfo);
            Log.e("PendantAdapter", "position==" + position);
            ImageView ivState = holder.getView(R.id.iv_state);
            ImageView ivImg = holder.getView(R.id.iv_pendant);
            GlideUtils.loadImgByUrl(getContext(), ivImg, pendantInfo.getUrl());
            if (pendantInfo.getLevelId().longValue() == 0L) {
                tvLev.setText(R.string.default_pendant);
            } else {
                tvLev.setText("Lv." + pendantInfo.getLevelId());
            }
            TextView tvBg1 = holder.getView(R.id.tv_bg1);
            // Positions never stored in the array read as false.
            if (sparseBooleanArray.get(position, false)) {
                tvBg1.setBackgroundResource(R.drawable.bg_pendant_sel);
            } else {
                tvBg1.setBackgroundResource(0);
            }
            TextView tvBg = holder.getView(R.id.tv_bg);
            // The first entry stands for the default. It shows as in use unless the user has a
            // non-empty pendant URL that differs from its own.
            if (position == 0) {
                if (!TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl()) && !pendantInfo.getUrl().equals(UserInfoHelper.getInstance().getPendantUrl())) {
                    ivState.setVisibility(View.INVISIBLE);
                    tvBg.setBackgroundResource(0);
                } else {
                    ivState.setVisibility(View.VISIBLE);
                    ivState.setImageResource(R.drawable.ic_pendant_use);
                    // size() counts every stored key, including keys set to false, so the selected
                    // background appears on the in-use item only while the array is empty.
                    if (sparseBooleanArray.size() == 0) {
                        tvBg.setBackgroundResource(R.drawable.bg_pendant_sel);
                    } else {
                        tvBg.setBackgroundResource(R.drawable.bg_pendant_use);
                    }
                }
            } else {
                if (pendantInfo.getUrl().equals(UserInfoHelper.getInstance().getPendantUrl())) {
                    ivState.setVisibility(View.VISIBLE);
                    ivState.setImageResource(R.drawable.ic_pendant_use);
                    if (sparseBooleanArray.size() == 0) {
                        tvBg.setBackgroundResource(R.drawable.bg_pendant_sel);
                    } else {
                        tvBg.setBackgroundResource(R.drawable.bg_pendant_use);
                    }
                } else {
                    // A pendant above the user's level gets a lock icon, for example at user level
                    // 3 and level id 5; equal levels count as unlocked.
                    if (UserInfoHelper.getInstance().getLevel() < pendantInfo.getLevelId()) {
                        ivState.setVisibility(View.VISIBLE);
                        ivState.setImageResource(R.drawable.ic_pendant_lock);
                    } else {
                        ivState.setVisibility(View.INVISIBLE);
                    }
                    tvBg.setBackgroundResource(0);
                }
            }
        }
    }

    public SparseBooleanArray getSparseBooleanArray() {
        return sparseBooleanArray;
    }
}
