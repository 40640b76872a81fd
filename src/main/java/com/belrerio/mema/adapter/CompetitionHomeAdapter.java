/*
 * Binds CompetitionInfo items for the competition home list, using one of two row layouts per item
 * and filling the cover, title, date range, up to three avatars, participant count, joined label
 * and a status label. The binding matches the non-personal mode of CompetitionAdapter, except that
 * the status label is always shown and every status outside 2 to 5 falls back to the waiting
 * state.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

public class CompetitionHomeAdapter extends BaseMultiItemQuickAdapter<CompetitionInfo, BaseViewHolder> {

    public CompetitionHomeAdapter() {
        // BaseMultiItemQuickAdapter chooses the layout from each item's type: 0 uses
        // item_competition_home_1 and 1 uses item_competition_home, so both layouts must hold
        // every view id that convert looks up.
        addItemType(0, R.layout.item_competition_home_1);
        addItemType(1, R.layout.item_competition_home);
    }


    @Override
    protected void convert(BaseViewHolder helper, CompetitionInfo item) {
        ImageView ivPic = helper.getView(R.id.iv_pic);
        GlideUtils.loadImgByUrl(getContext(),ivPic,item.getCoverUrl());
        helper.setText(R.id.tv_title,item.getActivityTitle());

        ImageView ivAvatar1 = helper.getView(R.id.iv_avatar_1);
        ImageView ivAvatar2 = helper.getView(R.id.iv_avatar_2);
        ImageView ivAvatar3 = helper.getView(R.id.iv_avatar_3);
        // The avatar slots are hidden first, so a reused row shows only the slots filled for this
        // item; three or more headers fill all three slots from the first three entries.
        ivAvatar1.setVisibility(View.GONE);
        ivAvatar2.setVisibility(View.GONE);
        ivAvatar3.setVisibility(View.GONE);


        // The date range reads start-end, with both times formatted by DateUtils.longToString1
        // using format24_2.
        helper.setText(R.id.tv_date, DateUtils.longToString1(item.getActivityStartTime(), DateUtils.format24_2)
                +"-"
                +DateUtils.longToString1( item.getActivityEndTime(), DateUtils.format24_2));

        if (item.getUserHeader()!=null&&item.getUserHeader().size()>0){
            if (item.getUserHeader().size()==1){
                ivAvatar1.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar1,item.getUserHeader().get(0));
            }
            else if (item.getUserHeader().size()==2){
                ivAvatar1.setVisibility(View.VISIBLE);
                ivAvatar2.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar1,item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar2,item.getUserHeader().get(1));
            }
            else {
                ivAvatar1.setVisibility(View.VISIBLE);
                ivAvatar2.setVisibility(View.VISIBLE);
                ivAvatar3.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar1,item.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar2,item.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar3,item.getUserHeader().get(2));
            }
        }
        helper.setText(R.id.tv_people_count,String.format(getContext().getResources().getString(R.string.join_competition_people),item.getPeopleNumber()));

        TextView tvJoinState = helper.getView(R.id.tv_join_state);
        tvJoinState.setVisibility(View.GONE);
        // Only registStatus 1 shows the joined label; any other value keeps it hidden.
        if (item.getRegistStatus()==1){//已报名
            tvJoinState.setText(getContext().getResources().getString(R.string.entered_nama));
            tvJoinState.setVisibility(View.VISIBLE);
        }
        else {
            tvJoinState.setText(getContext().getResources().getString(R.string.no_sign_up));
            tvJoinState.setVisibility(View.GONE);
        }

        // This label is never hidden. Status 5 and the fallback use the end background, while 4, 3
        // and 2 use the active background, with 2 and 3 sharing the sign-up text; any value
        // outside 2 to 5, such as 0, shows the waiting text.
        TextView tvAtState = helper.getView(R.id.tv_at_state);
        //活动状态 1-待报名,2-报名即将开始,3-正在报名,4-正在举行,5-已结束
        if (item.getActivityStatus()==5){//已结束
            tvAtState.setText(getContext().getResources().getString(R.string.has_end));
            tvAtState.setBackgroundResource(R.drawable.bg_competition_at_state_end);
        }
        else if (item.getActivityStatus()==4){//正在举行
            tvAtState.setText(getContext().getResources().getString(R.string.hold_ing));
            tvAtState.setBackgroundResource(R.drawable.bg_competition_at_state);
        }
        else if (item.getActivityStatus()==3){//正在报名
            tvAtState.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvAtState.setBackgroundResource(R.drawable.bg_competition_at_state);
        }
        else if (item.getActivityStatus()==2){//报名即将开始
            tvAtState.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvAtState.setBackgroundResource(R.drawable.bg_competition_at_state);
        }
        else {//待报名
            tvAtState.setText(getContext().getResources().getString(R.string.wait_sign_up));
            tvAtState.setBackgroundResource(R.drawable.bg_competition_at_state_end);
        }
    }
}
