/*
 * Binds the saved sensors to rows showing the name, the connection state, the battery level and a
 * live reading. A row counts as connected when its status equals the view model's
 * SENSOR_STATUS_CONNECT, which picks the "on" icon and hides the not-connected text. The battery
 * level comes from batteryMap, keyed by MAC address. Readings come from the view model's single
 * mRealtimeBean rather than from the item, so all rows of one type show the same latest value, and
 * new readings appear only when rows are rebound.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.List;

public class AppSensorAdapter extends BaseQuickAdapter<SensorEntity, BaseViewHolder> {

    /**
     * Taken once per adapter from the ViewModelHelper singleton, so the adapter reads the same
     * state that other users of that view model update.
     */
    private ExerciseViewModel exerciseViewModel
            = ViewModelHelper.getInstance().getExerciseViewModel();

    public AppSensorAdapter(int layoutResId) {
        super(layoutResId);
    }

    public AppSensorAdapter(int layoutResId, @Nullable List<SensorEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SensorEntity item) {
        ImageView ivType = helper.getView(R.id.iv_type);
        TextView tvName = helper.getView(R.id.tv_name);
        View viewConnect = helper.getView(R.id.view_connect);
        BatteryView batteryView = helper.getView(R.id.battery_view);
        TextView tvBattery = helper.getView(R.id.tv_battery);
        TextView tvValue = helper.getView(R.id.tv_value);
        TextView tvValueUnit = helper.getView(R.id.tv_value_unit);
        TextView tvValue1 = helper.getView(R.id.tv_value_1);
        TextView tvValueUnit1 = helper.getView(R.id.tv_value_unit_1);
        TextView tvNotConnect = helper.getView(R.id.tv_not_connect);
        tvName.setText(item.getSensorName());
        // All four value fields are cleared first because some types fill fewer of them (type 3
        // sets only the first pair), and a recycled row would otherwise keep the old text.
        tvValue.setText("");
        tvValueUnit.setText("");
        tvValue1.setText("");
        tvValueUnit1.setText("");
        if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
            tvNotConnect.setVisibility(View.GONE);
            viewConnect.setVisibility(View.VISIBLE);
        } else {
            tvNotConnect.setVisibility(View.VISIBLE);
            viewConnect.setVisibility(View.GONE);
        }
        // A MAC address missing from the map hides both battery views with INVISIBLE, which keeps
        // their space. A value of 80 shows "80%" and draws the gauge at 80.
        Integer battery = exerciseViewModel.batteryMap.get(item.getMacAddress());
        if (battery == null) {
            batteryView.setVisibility(View.INVISIBLE);
            tvBattery.setVisibility(View.INVISIBLE);
        } else {
            batteryView.setVisibility(View.VISIBLE);
            tvBattery.setVisibility(View.VISIBLE);
            tvBattery.setText(battery + "%");
            batteryView.setPower(battery);
        }
        // 65535 means no reading is available
        switch (item.getSensorType()) {
            // Heart rate is shown as the raw number with the heart-rate unit.
            case 0:
                if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    ivType.setImageResource(R.drawable.ic_sensor_hrm_on);
                } else {
                    ivType.setImageResource(R.drawable.ic_sensor_hrm_off);
                }
                if (exerciseViewModel.mRealtimeBean.getHrm() != 65535) {
                    tvValue.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getHrm()));
                    tvValueUnit.setText(getContext().getResources().getString(R.string.heart_unit));
                } else {
                    tvValue.setText("--");
                    tvValueUnit.setText(getContext().getResources().getString(R.string.heart_unit));
                }
                break;
            // The combined sensor puts speed in the first value pair and cadence in the second.
            case 1:
                if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    ivType.setImageResource(R.drawable.ic_sensor_sc_on);
                } else {
                    ivType.setImageResource(R.drawable.ic_sensor_sc_off);
                }
                if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                    // Speed is stored in tenths: a raw 253 becomes 25.3 before speedSetting
                    // converts it into the value text and unit for the user's setting.
                    UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    tvValue.setText(unitBean.getValue());
                    tvValueUnit.setText(unitBean.getUnit());
                } else {
                    tvValue.setText("--");
                    // With no reading, the unit still follows the user's speed setting, so only
                    // the number changes to "--".
                    tvValueUnit.setText(UnitConversionUtil.getSpeedUnit());
                }
                if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                    tvValue1.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getCadence()));
                    tvValueUnit1.setText(getContext().getResources().getString(R.string.cadence_unit));
                } else {
                    tvValue1.setText("--");
                    tvValueUnit1.setText(getContext().getResources().getString(R.string.cadence_unit));
                }
                break;
            case 3:
                if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    ivType.setImageResource(R.drawable.ic_sensor_speed_on);
                } else {
                    ivType.setImageResource(R.drawable.ic_sensor_speed_off);
                }
                if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                    UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    tvValue.setText(unitBean.getValue());
                    tvValueUnit.setText(unitBean.getUnit());
                } else {
                    tvValue.setText("--");
                    tvValueUnit.setText(UnitConversionUtil.getSpeedUnit());
                }
                break;
            // Cadence is shown as the raw number with the cadence unit.
            case 2:
                if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    ivType.setImageResource(R.drawable.ic_sensor_cadence_on);
                } else {
                    ivType.setImageResource(R.drawable.ic_sensor_cadence_off);
                }
                if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                    tvValue.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getCadence()));
                    tvValueUnit.setText(getContext().getResources().getString(R.string.cadence_unit));
                } else {
                    tvValue.setText("--");
                    tvValueUnit.setText(getContext().getResources().getString(R.string.cadence_unit));
                }
                break;
            case 4:
                // A trainer shows speed in the first pair and power in the second, while a plain
                // power meter shows power in the first pair and leaves the second pair empty.
                if (item.getIsBikeTrainer()) {
                    if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                        ivType.setImageResource(R.drawable.ic_sensor_bike_trainer_on);
                    } else {
                        ivType.setImageResource(R.drawable.ic_sensor_bike_trainer_off);
                    }
                    if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
                        tvValue1.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getPower()));
                        tvValueUnit1.setText(getContext().getResources().getString(R.string.unit_w));
                    } else {
                        tvValue1.setText("--");
                        tvValueUnit1.setText(getContext().getResources().getString(R.string.unit_w));
                    }
                    if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                        UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                        tvValue.setText(unitBean.getValue());
                        tvValueUnit.setText(unitBean.getUnit());
                    } else {
                        tvValue.setText("--");
                        tvValueUnit.setText(UnitConversionUtil.getSpeedUnit());
                    }
                } else {
                    if (item.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                        ivType.setImageResource(R.drawable.ic_sensor_power_on);
                    } else {
                        ivType.setImageResource(R.drawable.ic_sensor_power_off);
                    }
                    if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
                        tvValue.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getPower()));
                        tvValueUnit.setText(getContext().getResources().getString(R.string.unit_w));
                    } else {
                        tvValue.setText("--");
                        tvValueUnit.setText(getContext().getResources().getString(R.string.unit_w));
                    }
                }
                break;
        }
    }
}
