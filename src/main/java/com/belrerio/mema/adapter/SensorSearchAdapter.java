/*
 * Binds one row per sensor found by a scan, showing its link type, name, type icons and whether
 * the user has ticked it. Selection lives in selectList, a list of sensor keys toggled by
 * updateSelect, which then rebinds every row so convert can redraw each tick from that list.
 * Unlike the paired list, the icons never reflect a connection state: each type always uses its
 * plain drawable. getSelectList hands the live list to callers.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ScanSensorBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorSearchAdapter extends BaseQuickAdapter<ScanSensorBean, BaseViewHolder> {

    /**
     * The context passed in by the caller supplies strings and drawables here, in place of the
     * base adapter's own context.
     */
    private final Context mContext;
    /**
     * Holds the sensor keys currently ticked. It starts empty and holds each key at most once,
     * because updateSelect removes a key that is already present instead of adding it twice.
     */
    private final List<Integer> selectList;

    public SensorSearchAdapter(int layoutResId, Context context) {
        super(layoutResId);
        mContext = context;
        selectList = new ArrayList<>();
    }

    /**
     * Toggles one key: a linear scan finds its index, then a missing key is appended and a present
     * one is removed. Removing by the found index uses List.remove(int), which removes by
     * position. For example, with [5, 9], updateSelect(9) finds index 1 and leaves [5];
     * updateSelect(3) then gives [5, 3].
     */
    public void updateSelect(int sensorKey) {
        int index = -1;
        for (int i = 0; i < selectList.size(); i++) {
            if (sensorKey == selectList.get(i)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            selectList.add(sensorKey);
        } else {
            selectList.remove(index);
        }
        // The whole list is refreshed because any row's tick may have changed, and the adapter
        // does not track which row holds the key.
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads. Changes made through it alter the ticks
     * shown at the next bind, but do not trigger a rebind themselves.
     */
    public List<Integer> getSelectList() {
        return selectList;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ScanSensorBean sensor) {

        TextView tvTypeBle = baseViewHolder.getView(R.id.tv_type_ble);
        ImageView ivSelect = baseViewHolder.getView(R.id.iv_select);
        ImageView ivItem1 = baseViewHolder.getView(R.id.iv_item1);
        TextView tvTypeItem1 = baseViewHolder.getView(R.id.tv_type_item1);
        TextView tvSymbol = baseViewHolder.getView(R.id.tv_symbol);
        ImageView ivItem2 = baseViewHolder.getView(R.id.iv_item2);
        TextView tvTypeItem2 = baseViewHolder.getView(R.id.tv_type_item2);
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvWheel = baseViewHolder.getView(R.id.tv_wheel);
        ImageView ivB1 = baseViewHolder.getView(R.id.iv_b1);
        ImageView ivB2 = baseViewHolder.getView(R.id.iv_b2);

        if (sensor.isBle()) {
            tvTypeBle.setText(mContext.getResources().getString(R.string.ble));
        } else {
            tvTypeBle.setText(mContext.getResources().getString(R.string.ant));
        }

        tvName.setText(sensor.getName());

        // 已添加
        boolean isAdd = false;
        // A row is ticked when its sensor key appears anywhere in selectList; the scan stops at
        // the first match.
        for (Integer key : selectList) {
            if (sensor.getSensorKey() == key) {
                isAdd = true;
                break;
            }
        }
        if (isAdd) {
            ivSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_select));
        } else {
            ivSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_normal));
        }

        // 复合字段类型
        tvSymbol.setVisibility(View.GONE);
        // Holders are reused, so every optional view is hidden and ivItem1 is re-shown before the
        // switch turns on what the type needs.
        ivItem2.setVisibility(View.GONE);
        tvTypeItem2.setVisibility(View.GONE);
        tvWheel.setVisibility(View.GONE);
        ivB1.setVisibility(View.GONE);
        ivB2.setVisibility(View.GONE);
        ivItem1.setVisibility(View.VISIBLE);

        // A type outside 1 to 14 matches no case and leaves the previous icon and label of the
        // reused row.
        switch (sensor.getSensorType()) {
            case 1:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_speed));
                tvTypeItem1.setText(R.string.speed);
                tvWheel.setVisibility(View.VISIBLE);
                // The scan value is divided by 100 as a float before conversion, so 2650 becomes
                // 26.5f. It is then shown after "ws:" with the returned unit.
                UnitBean bean = UnitConversionUtil.wheelSetting(sensor.getValue() / 100f);
                tvWheel.setText("ws:" + bean.getValue() + bean.getUnit());
                break;
            case 2:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_cadence));
                tvTypeItem1.setText(R.string.cadence);
                break;
            case 3:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_heart));
                tvTypeItem1.setText(R.string.heart_rate);
                break;
            case 4:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_power));
                tvTypeItem1.setText(R.string.power);
                break;
            case 5:
                tvSymbol.setVisibility(View.VISIBLE);
                ivItem2.setVisibility(View.VISIBLE);
                tvTypeItem2.setVisibility(View.VISIBLE);
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_speed));
                ivItem2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_cadence));
                tvTypeItem1.setText(R.string.speed);
                tvTypeItem2.setText(R.string.cadence);
                tvWheel.setVisibility(View.VISIBLE);
                UnitBean bean2 = UnitConversionUtil.wheelSetting(sensor.getValue() / 100f);
                tvWheel.setText("ws:" + bean2.getValue() + bean2.getUnit());
                break;
            case 6:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_taillight));
                tvTypeItem1.setText(R.string.taillight);
                break;
            case 7:
                // The lock type shows one fixed drawable here, with no state-based variants.
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_lock_normal));
                tvTypeItem1.setText(R.string.sensor_lock);
                break;
            case 8:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_core_temp));
                tvTypeItem1.setText(R.string.core_heart_temp);
                break;
            case 9:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_di2));
                tvTypeItem1.setText(R.string.e_shifting);
                break;
            case 10:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_shifting));
                tvTypeItem1.setText(R.string.e_shifting);
                break;
            case 11:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_radar));
                tvTypeItem1.setText(R.string.radar);
                break;
            case 12:
                ivItem1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_bike_light));
                tvTypeItem1.setText(R.string.bike_light);
                break;
            // Types 13 and 14 hide ivItem1 and show their own image view instead.
            case 13:
                ivB1.setVisibility(View.VISIBLE);
                ivItem1.setVisibility(View.GONE);
                ivB1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_b1));
                tvTypeItem1.setText(R.string.smart_taillight);
                break;
            case 14:
                ivB2.setVisibility(View.VISIBLE);
                ivItem1.setVisibility(View.GONE);
                ivB2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sensor_b2));
                tvTypeItem1.setText(R.string.smart_taillight);
                break;
        }
    }
}
