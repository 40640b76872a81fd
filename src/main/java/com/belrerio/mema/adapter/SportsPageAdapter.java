/*
 * Lists sport pages numbered from 1, each with a name and icon, highlighting the page whose mode
 * equals selMode and giving every other page a gray shape. isExercise hides the config icon on
 * every row. Unlike setSelMode, setExercise does not refresh the list, so it must be set before
 * rows are bound or be followed by a refresh.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SportsPage;

public class SportsPageAdapter extends BaseQuickAdapter<SportsPage, BaseViewHolder> {

    private int selMode = -1;

    private boolean isExercise;

    public SportsPageAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SportsPage item) {



        // The number is the item's index in the adapter data plus one, so the first page shows 1
        // and the third shows 3.
        helper.setText(R.id.tv_no, String.valueOf(getItemPosition(item) + 1));
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_type, item.getRes());
        helper.setVisible(R.id.iv_config, !isExercise);


        int mode = item.getMode();
        // Modes 0–7 map to the same drawables as SportModeAdapter; a matching mode outside that
        // range sets no background and keeps whatever the view had.
        if (mode == selMode) {
            switch (selMode) {
                case 0:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_e_bike);
                    break;
                case 1:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_road);
                    break;
                case 2:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_mountain);
                    break;
                case 3:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_commuting);
                    break;
                case 4:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_tour);
                    break;
                case 5:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_indoor);
                    break;
                case 6:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_competition);
                    break;
                case 7:
                    helper.setBackgroundResource(R.id.view_item, R.drawable.bg_sports_gravel);
                    break;
            }
        } else {
            helper.setBackgroundResource(R.id.view_item, R.drawable.shape_gray_10);
        }
    }

    /**
     * Refreshes every row so the old highlight is replaced by the gray shape and the new one is
     * drawn.
     */
    public void setSelMode(int selMode) {
        this.selMode = selMode;
        notifyDataSetChanged();
    }
    public void setExercise(boolean exercise) {
        isExercise = exercise;
    }
}
