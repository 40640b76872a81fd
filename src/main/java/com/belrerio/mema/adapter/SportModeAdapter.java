/*
 * Shows a list of sport modes with name and icon, and highlights the row whose mode equals
 * selectMode with a background drawable chosen per mode. All other rows have their background
 * cleared. setSelectMode only stores the value, so the caller must refresh the adapter before the
 * new highlight appears.
 */
package com.belrerio.mema.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SportMode;

import java.util.List;

public class SportModeAdapter extends BaseQuickAdapter<SportMode, BaseViewHolder> {

    /**
     * Starts at -1; a row is highlighted only when its mode equals this value.
     */
    private int selectMode = -1;

    public SportModeAdapter(int layoutResId, @Nullable List<SportMode> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SportMode item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_type, item.getRes());
        int mode = item.getMode();

        View view_sport_mode = helper.getView(R.id.view_sport_mode);
        // Only modes 0–7 have a drawable; a matching mode outside that range falls through the
        // switch and leaves the view's current background unchanged.
        if (mode == selectMode) {
            switch (selectMode) {
                case 0:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_e_bike);
                    break;
                case 1:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_road);
                    break;
                case 2:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_mountain);
                    break;
                case 3:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_commuting);
                    break;
                case 4:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_tour);
                    break;
                case 5:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_indoor);
                    break;
                case 6:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_competition);
                    break;
                case 7:
                    view_sport_mode.setBackgroundResource(R.drawable.bg_sports_gravel);
                    break;
            }
        } else {
            // Resource id 0 removes the background, which clears any highlight left on a recycled
            // row.
            view_sport_mode.setBackgroundResource(0);
        }
    }

    /**
     * Does not notify the adapter; call notifyDataSetChanged or a similar method afterwards to
     * redraw.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
