/*
 * Binds each shared LED image card: its number, its name, a preview image and the uploader's
 * avatar and nickname loaded through GlideUtils, plus an icon showing whether the image is
 * collected.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class LedImageAdapter extends BaseQuickAdapter<LedImageInfo, BaseViewHolder> {

    public LedImageAdapter(int layoutResId, @Nullable List<LedImageInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LedImageInfo info) {
        // Shows the id with a leading #, so id 12 becomes #12.
        helper.setText(R.id.tv_no, "#"+info.getId());
        helper.setText(R.id.tv_name, info.getImgName());
        ImageView iv_led = helper.getView(R.id.iv_led);
        GlideUtils.loadImageUrl(iv_led, info.getImgUrl());
        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl(getContext(), iv_avatar, info.getHeaderUrl());
        helper.setText(R.id.tv_user_name, info.getNickName());

        ImageView iv_collect = helper.getView(R.id.iv_collect);
        // Any status above 0 counts as collected; 0 or below shows the gray icon.
        if(info.getCollectionStatus()>0){
            iv_collect.setImageResource(R.drawable.ic_collect_over);
        }else{
            iv_collect.setImageResource(R.drawable.ic_collect_gray);
        }
    }
}
