/*
 * Lists the background images that unlock by level and marks both the locked ones and the one in
 * current use. Each row loads the award image and labels it with its level. It then compares that
 * level with the user's level from UserInfoHelper, and the award URL with the user's saved
 * background URL.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

public class LevBgAdapter extends BaseQuickAdapter<LevelAward, BaseViewHolder> {

    public LevBgAdapter(){
        super(R.layout.item_lev_bg);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LevelAward item) {
        ImageView iv_bg = helper.getView(R.id.iv_bg);
        GlideUtils.loadImgByUrl(getContext(), iv_bg, item.getAwardUrl() );

        // The label reads Lv., the level, a space and the bg_one string, so level 5 gives Lv.5
        // followed by that text.
        StringBuilder builder= new StringBuilder();
        builder.append("Lv.")
                .append(item.getLevelId()).append(" ").append(getContext().getResources().getString(R.string.bg_one));
        helper.setText(R.id.tv_info, builder.toString());

        ImageView iv_loc = helper.getView(R.id.iv_loc);
        // The lock shows when the user's level is below the award's, for example user level 3 and
        // award level 5; at equal levels it is hidden.
        if(UserInfoHelper.getInstance().getLevel()<item.getLevelId()){
            iv_loc.setVisibility(View.VISIBLE);
        }else{
            iv_loc.setVisibility(View.INVISIBLE);
        }

        ImageView iv_state = helper.getView(R.id.iv_state);
        // With no saved background (null or empty) no row is marked; otherwise only rows whose
        // award URL equals it exactly get the mark.
        if(TextUtils.isEmpty(UserInfoHelper.getInstance().getBackgroundUrl())){
            iv_state.setVisibility(View.INVISIBLE);
        }else{
            if(UserInfoHelper.getInstance().getBackgroundUrl().equals(item.getAwardUrl())){
                iv_state.setVisibility(View.VISIBLE);
            }else{
                iv_state.setVisibility(View.INVISIBLE);
            }
        }


    }
}
