/*
 * Shows ride records grouped under month headers and lets the user pick records by tapping them.
 * Header rows show monthly totals. Item rows show one record's figures, an optional route picture
 * and a check icon. Selected records live in selList and are matched by their rows-bean id.
 * addSelItem toggles a record, enforces a count cap and a total-distance cap, reports the result
 * through CallBack and then redraws every row.
 */
package com.belrerio.mema.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectRecordAdapter extends BaseSectionQuickAdapter<CyclingRecord, BaseViewHolder> {

    /**
     * Selected records in the order they were tapped, compared by rows-bean id rather than by
     * object identity.
     */
    private final List<CyclingRecord> selList = new ArrayList<>();

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public SelectRecordAdapter(List<CyclingRecord> data) {
        super(R.layout.item_header_select_record, data);
        // Rides with (1) and without (0) a route picture share item_select_record; a type 0 row
        // hides its iv_route.
        this.addItemType(1, R.layout.item_select_record);
        this.addItemType(0, R.layout.item_select_record);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CyclingRecord cyclingRecord) {
        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvDate = helper.getView(R.id.tv_date);
        ImageView ivItemType = helper.getView(R.id.iv_item_type);
        TextView tvDistance = helper.getView(R.id.tv_distance);
        TextView tvItemSpeed = helper.getView(R.id.tv_item_speed);
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvDistanceUnit = helper.getView(R.id.tv_distance_unit);
        TextView tvSpeedUnit = helper.getView(R.id.tv_speed_unit);

        ivItemType.setImageResource(cyclingRecord.getRecordTypeRes());
        tvTitle.setText(cyclingRecord.getRecordTitle());
        tvDate.setText(cyclingRecord.getRecordDate());
        tvDistance.setText(cyclingRecord.getDistance());
        tvDistanceUnit.setText(cyclingRecord.getDistanceUnit());
        tvTime.setText(cyclingRecord.getActiveTime());
        tvItemSpeed.setText(cyclingRecord.getSpeed());
        tvSpeedUnit.setText(cyclingRecord.getSpeedUnit());

        // Only type 1 rows show iv_route and load a route image; type 0 rows hide it.
        helper.setGone(R.id.iv_route, cyclingRecord.getItemType() != 1);
        if (cyclingRecord.getItemType() == 1) {
            ImageView ivRoute = helper.getView(R.id.iv_route);
            GlideUtils.loadImageUrl(ivRoute, cyclingRecord.getRouteImageUrl());
        }

        ImageView ivSelect = helper.getView(R.id.iv_select);

        // The check icon is shown as selected when this record's id is already in selList.
        if (hasItem(cyclingRecord)) {
            ivSelect.setImageResource(R.drawable.ic_check_select);
        } else {
            ivSelect.setImageResource(R.drawable.ic_check_normal);
        }

        // The listener is replaced on every bind, so a tap always toggles the record currently
        // bound to this holder.
        helper.getView(R.id.view_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelItem(cyclingRecord);
            }
        });


        View viewLine = helper.getView(R.id.view_line);

        // Looks at the following row: the divider is visible only when that row has view type 1,
        // and invisible when it is a header or a type 0 item.
        int pos = getItemPosition(cyclingRecord) + 1;
        if (getItemViewType(pos) == 1) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.INVISIBLE);
        }

        ImageView ivMerge = helper.getView(R.id.iv_merge);
        // mergeData equal to 1 shows iv_merge on the record.
        if (cyclingRecord.getRowsBean().getMergeData() == 1) {
            ivMerge.setVisibility(View.VISIBLE);
        } else {
            ivMerge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder helper, CyclingRecord cyclingRecord) {
        if (cyclingRecord.isHeader()) {
            View itemLine = helper.getView(R.id.view_line);
            int pos = getItemPosition(cyclingRecord);
            // The header at position 0 has no line above it.
            if (pos == 0) {
                itemLine.setVisibility(View.GONE);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }
            TextView tvSumMotion = helper.getView(R.id.tv_sumMotion);
            TextView tvSumDistance = helper.getView(R.id.tv_sumDistance);
            TextView tvSumTime = helper.getView(R.id.tv_sumTime);
            TextView tvMonthTitle = helper.getView(R.id.tv_month_title);
            TextView tvSumDistanceUnit = helper.getView(R.id.tv_sumDistance_unit);

            tvMonthTitle.setText(cyclingRecord.getMonthTitle());
            tvSumMotion.setText(String.valueOf(cyclingRecord.getSumC()));
            // Total time is formatted by timeToHM. Total distance goes through distanceSetting,
            // which supplies both the number and its unit label.
            tvSumTime.setText(UnitConversionUtil.timeToHM(cyclingRecord.getSumT()));
            UnitBean distance = UnitConversionUtil.distanceSetting((cyclingRecord.getSumD()));
            tvSumDistance.setText(distance.getValue());
            tvSumDistanceUnit.setText(distance.getUnit());
        }
    }

    /**
     * A linear search by id; Objects.equals also lets two null ids match.
     */
    private boolean hasItem(CyclingRecord cyclingRecord) {
        for (int i = 0; i < selList.size(); i++) {
            if (Objects.equals(selList.get(i).getRowsBean().getId(), cyclingRecord.getRowsBean().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles one record. Removing is always allowed. Adding is refused when it would make 51
     * selections or push the summed distance past 20000000.
     */
    private void addSelItem(CyclingRecord cyclingRecord) {
        int index = -1;
        for (int i = 0; i < selList.size(); i++) {
            if (Objects.equals(selList.get(i).getRowsBean().getId(), cyclingRecord.getRowsBean().getId())) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            // For example, with 50 already selected, 50 + 1 > 50, so onOutCount fires and nothing
            // is added.
            if (selList.size() + 1 > 50) {
                if (callBack != null) {
                    callBack.onOutCount();
                }
            } else {
                double allDistance = 0;
                for (int i = 0; i < selList.size(); i++) {
                    allDistance += selList.get(i).getRowsBean().getDistance();
                }
                Log.e("SelectRecord","distanceTotal=="+allDistance);
                // For example, 19,990,000 already selected plus a 20,000 ride gives 20,010,000, so
                // onOutDistance fires and nothing is added.
                if (allDistance + cyclingRecord.getRowsBean().getDistance() > 20000000) {
                    if (null != callBack) {
                        callBack.onOutDistance();
                    }
                } else {
                    selList.add(cyclingRecord);
                    if (callBack != null) {
                        // onSel receives selList itself, the same list the adapter keeps changing.
                        callBack.onSel(selList);
                    }
                }
            }
        } else {
            selList.remove(index);
            if (callBack != null) {
                callBack.onSel(selList);
            }
        }
        // Runs even after a refused add, redrawing every check icon from selList.
        notifyDataSetChanged();
    }

    /**
     * Reports selection results: onOutCount for the count cap, onOutDistance for the distance cap,
     * and onSel after each accepted add or removal.
     */
    public interface CallBack {
        void onOutCount();
        void onOutDistance();
        void onSel(List<CyclingRecord> selList);
    }
}
