/*
 * Binds CompetitionInfo items to item_competition rows, showing the cover, title, date range, up
 * to three participant avatars, the participant count and a status badge. The isMy flag, set
 * through setMy, switches every row between two modes: the user's rank in a personal list, or the
 * signed-up label. Each view whose visibility depends on the item is reset to GONE before the
 * branches run, so a reused row never keeps a badge from its previous item.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;

public class CompetitionAdapter extends BaseQuickAdapter<CompetitionInfo, BaseViewHolder> {

    /**
     * Chooses rank mode in convert; setMy does not rebind, so the flag only affects rows bound
     * after the call.
     */
    private boolean isMy;

    public CompetitionAdapter() {
        super(R.layout.item_competition);
    }

    public void setMy(boolean my) {
        isMy = my;
    }
    @Override
    protected void convert(BaseViewHolder helper, CompetitionInfo item) {
        LinearLayout llRank = helper.getView(R.id.view_rank);
        TextView tvMyRank = helper.getView(R.id.tv_my_rank);


        ImageView ivPic = helper.getView(R.id.iv_pic);
        GlideUtils.loadImgByUrl(getContext(),ivPic,item.getCoverUrl());
        helper.setText(R.id.tv_title,item.getActivityTitle());

        ImageView ivAvatar1 = helper.getView(R.id.iv_avatar_1);
        ImageView ivAvatar2 = helper.getView(R.id.iv_avatar_2);
        ImageView ivAvatar3 = helper.getView(R.id.iv_avatar_3);
        // All three avatar slots start hidden and only the slots filled below are shown, so an
        // empty or null header list shows none.
        ivAvatar1.setVisibility(View.GONE);
        ivAvatar2.setVisibility(View.GONE);
        ivAvatar3.setVisibility(View.GONE);

        helper.setText(R.id.tv_date, DateUtils.longToString1(item.getActivityStartTime(), DateUtils.format24_2)
                + "-"
                +DateUtils.longToString1( item.getActivityEndTime(), DateUtils.format24_2));
        // One or two headers fill that many slots; three or more fill all three slots with the
        // first three entries and ignore the rest.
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
        TextView tvCompetitionState = helper.getView(R.id.tv_competition_state);
        tvJoinState.setVisibility(View.GONE);
        tvCompetitionState.setVisibility(View.GONE);
        llRank.setVisibility(View.GONE);

        // In rank mode the rank strip shows only when getRanking is non-null, and the joined label
        // stays hidden.
        if (isMy){
            if (item.getRanking()==null){
                llRank.setVisibility(View.GONE);
            }
            else {
                llRank.setVisibility(View.VISIBLE);
                // Ranking 0 and any value of 100 or more show 99+ at 14 sp; other values below 10
                // show at 18 sp and values from 10 to 99 at 16 sp. So 7 shows at 18 sp, 42 shows
                // at 16 sp and 150 becomes 99+.
                if (item.getRanking()==0){
                    tvMyRank.setText("99+");
                    tvMyRank.setTextSize(14);
                }
                else if (item.getRanking()<10){
                    tvMyRank.setText(String.valueOf(item.getRanking()));
                    tvMyRank.setTextSize(18);
                }
                else if (item.getRanking()<100){
                    tvMyRank.setText(String.valueOf(item.getRanking()));
                    tvMyRank.setTextSize(16);
                }
                else {
                    tvMyRank.setText("99+");
                    tvMyRank.setTextSize(14);
                }
            }
        }
        else {
            // Outside rank mode the joined label appears only for registStatus 1; any other value
            // keeps it hidden.
            if (item.getRegistStatus()==1){//已报名
                tvJoinState.setText(getContext().getResources().getString(R.string.entered_nama));
                tvJoinState.setVisibility(View.VISIBLE);
            }
            else {
                tvJoinState.setText(getContext().getResources().getString(R.string.no_sign_up));
                tvJoinState.setVisibility(View.GONE);
            }
        }

        //活动状态 1-待报名,2-报名即将开始,3-正在报名,4-正在举行,5-已结束
        if (item.getActivityStatus()==5){//已结束
            tvCompetitionState.setVisibility(View.VISIBLE);
            tvCompetitionState.setText(getContext().getResources().getString(R.string.has_end));
            tvCompetitionState.setBackgroundResource(R.drawable.shape_d4_r_40);
            tvCompetitionState.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        else if (item.getActivityStatus()==4){//正在举行
            tvCompetitionState.setVisibility(View.VISIBLE);
            tvCompetitionState.setText(getContext().getResources().getString(R.string.hold_ing));
            // The running status uses a white background with main-color text; the other states
            // use white text on a filled shape.
            tvCompetitionState.setBackgroundResource(R.drawable.shape_white_main_1);
            tvCompetitionState.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }
        else if (item.getActivityStatus()==3){//正在报名
            tvCompetitionState.setVisibility(View.VISIBLE);
            tvCompetitionState.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvCompetitionState.setBackgroundResource(R.drawable.shape_main_40);
            tvCompetitionState.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        else if (item.getActivityStatus()==2){//报名即将开始
            tvCompetitionState.setVisibility(View.VISIBLE);
            tvCompetitionState.setText(getContext().getResources().getString(R.string.sign_up_ing));
            tvCompetitionState.setBackgroundResource(R.drawable.shape_main_40);
            tvCompetitionState.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        else if (item.getActivityStatus()==1){//待报名
            tvCompetitionState.setVisibility(View.VISIBLE);
            tvCompetitionState.setText(getContext().getResources().getString(R.string.wait_sign_up));
            tvCompetitionState.setBackgroundResource(R.drawable.shape_d4_r_40);
            tvCompetitionState.setTextColor(getContext().getResources().getColor(R.color.white));
        }

    }

}
