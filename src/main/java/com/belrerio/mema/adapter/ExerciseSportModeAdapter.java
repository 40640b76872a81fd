/*
 * Shows sport modes as tiles with a name and an icon. The tile whose mode equals selMode gets a
 * background specific to that mode, and the others fall back to a gray shape. setSelMode stores
 * the choice and rebinds the whole list, so a single call moves the highlight.
 */
package com.belrerio.mema.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SportsPage;

public class ExerciseSportModeAdapter extends BaseQuickAdapter<SportsPage, BaseViewHolder> {

    /**
     * -1 means no tile is selected at start.
     */
    private int selMode = -1;

    public ExerciseSportModeAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, SportsPage sportsPage) {
        holder.setText(R.id.tv_name, sportsPage.getName());
        holder.setImageResource(R.id.iv_type, sportsPage.getRes());
        // Modes 0 to 7 each map to their own background; a selected mode outside that range sets
        // no background in this branch.
        if (sportsPage.getMode() == selMode) {
            switch (selMode) {
                case 0://电助力
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_e_bike);
                    break;
                case 1://公路
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_road);
                    break;
                case 2://山地
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_mountain);
                    break;
                case 3://城际
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_commuting);
                    break;
                case 4://绿道
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_tour);
                    break;
                case 5://室内
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_indoor);
                    break;
                case 6://竞赛
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_competition);
                    break;
                case 7://砾石
                    holder.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_gravel);
                    break;
            }
        } else {
            holder.setBackgroundResource(R.id.view_item, R.drawable.shape_gray_10);
        }
    }

    public void setSelMode(int mode) {
        selMode = mode;
        // A full refresh is used because both the previously selected tile and the newly selected
        // one change.
        notifyDataSetChanged();
    }
}
