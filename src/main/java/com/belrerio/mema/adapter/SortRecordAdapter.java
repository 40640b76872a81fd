/*
 * Fills each row of a swipeable list of cycling records from fields that CyclingRecord already
 * holds as display strings and resources, and loads a route image only for item type 1. Every bind
 * installs a fresh swipe callback and a fresh delete listener tied to that row's record, so a
 * recycled row never acts on an earlier record. Tapping delete removes the record from the
 * adapter's data and then posts an UpdateSelectRecordEvent on the default EventBus.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.customview.SwipeMenuLayout;
import com.belrerio.mema.eventbus.UpdateSelectRecordEvent;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SortRecordAdapter extends BaseQuickAdapter<CyclingRecord, BaseViewHolder> {

    public SortRecordAdapter(int layoutResId, @Nullable List<CyclingRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CyclingRecord item) {
        TextView mime = helper.getView(R.id.tv_time);
        TextView tvRecordDate = helper.getView(R.id.tv_date);
        ImageView ivRecordType = helper.getView(R.id.iv_item_type);
        TextView tvDistance = helper.getView(R.id.tv_distance);
        TextView tvSpeed = helper.getView(R.id.tv_item_speed);

        TextView tvRecordTitle = helper.getView(R.id.tv_title);
        TextView tvDistanceUnit = helper.getView(R.id.tv_distance_unit);
        TextView tvSpeedUnit = helper.getView(R.id.tv_speed_unit);
        // Text and icons are set straight from the record with no formatting here, so distance,
        // speed and their units must arrive ready to show.
        ivRecordType.setImageResource(item.getRecordTypeRes());
        tvRecordTitle.setText(item.getRecordTitle());
        tvRecordDate.setText(item.getRecordDate());
        tvDistance.setText(item.getDistance());
        tvDistanceUnit.setText(item.getDistanceUnit());
        mime.setText(item.getActiveTime());
        tvSpeed.setText(item.getSpeed());
        tvSpeedUnit.setText(item.getSpeedUnit());
        // Only item type 1 carries a route image; other types hide the view, so a recycled row
        // shows no earlier record's image.
        helper.setGone(R.id.iv_route, item.getItemType() != 1);
        if (item.getItemType() == 1) {
            ImageView iv_route = helper.getView(R.id.iv_route);
            GlideUtils.loadImageUrl(iv_route, item.getRouteImageUrl());
        }
        View view_drag = helper.getView(R.id.view_drag);
        SwipeMenuLayout iv_delete = helper.getView(R.id.view_item);
        // Both swipe states hide the drag handle; they differ only in the row background, which is
        // white when closed and color_f8f9fd when open.
        iv_delete.setCallBack(new SwipeMenuLayout.CallBack() {
            @Override
            public void onClose() {
                iv_delete.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                view_drag.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onOpen() {
                iv_delete.setBackgroundColor(getContext().getResources().getColor(R.color.color_f8f9fd));
                view_drag.setVisibility(View.INVISIBLE);
            }
        });
        View view_delete = helper.getView(R.id.view_delete);
        view_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove(item) takes the record captured at bind time out of the adapter's list,
                // and the event is posted only after that, so the removal has already happened
                // when the event goes out.
                remove(item);
                EventBus.getDefault().post(new UpdateSelectRecordEvent());
            }
        });

        ImageView iv_merge = helper.getView(R.id.iv_merge);
        // A mergeData of 1 shows the merge icon; any other value uses INVISIBLE rather than GONE,
        // so the icon keeps its space and the row layout does not shift.
        if (item.getRowsBean().getMergeData() ==1) {
            iv_merge.setVisibility(View.VISIBLE);
        }else {
            iv_merge.setVisibility(View.INVISIBLE);
        }
    }
}
