/*
 * Binds team ranking rows: the rank number coloured by place, the avatar, the name and one ranked
 * figure formatted by UnitConversionUtil. The caller picks the figure with setCyclingDataType,
 * which affects only rows bound afterwards because it does not notify the adapter.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.TeamRankInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

/**
 * Team ranking rows: place, avatar, name and the ranked figure, which is a distance for data type
 * 2 and an ascent for type 1 (both in metres). The first three places are coloured.
 */
public class TeamRankAdapter extends BaseQuickAdapter<TeamRankInfo, BaseViewHolder> {

    /**
     * Indexed by rank minus one, so it covers ranks 1 to 3 only.
     */
    private static final int[] RANK_COLORS = {R.color.rank_1, R.color.rank_2, R.color.rank_3};
    private int cyclingDataType = 2;

    public TeamRankAdapter(int layoutResId) {
        super(layoutResId);
    }

    public TeamRankAdapter(int layoutResId, List<TeamRankInfo> data) {
        super(layoutResId, data);
    }

    public void setCyclingDataType(int cyclingDataType) {
        this.cyclingDataType = cyclingDataType;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamRankInfo item) {
        int rank = item.getRanking();
        helper.setText(R.id.tv_rank, String.valueOf(rank));
        // Example: rank 2 takes RANK_COLORS[1]. Rank 0, a negative rank or one above 3 falls back
        // to rank_no, which keeps the index in range.
        int color = rank >= 1 && rank <= 3 ? RANK_COLORS[rank - 1] : R.color.rank_no;
        helper.setTextColor(R.id.tv_rank, ContextCompat.getColor(getContext(), color));
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getHeadUrl());
        helper.setText(R.id.tv_name, item.getName());
        // Both branches read getDistance. Type 1 only switches the formatting to altitude, and
        // every other value is formatted as a distance.
        UnitBean value = cyclingDataType == 1 ? UnitConversionUtil.altitudeSetting(item.getDistance())
                : UnitConversionUtil.distanceSetting(item.getDistance());
        helper.setText(R.id.tv_value, value.getValue() + value.getUnit());
    }
}
