/*
 * Binds one row per paired sensor, choosing icons, labels and extra fields from the bean's numeric
 * type and its connection flag. convert first hides or resets every optional view. A switch on
 * getType then turns on only what that type needs. A shared block after it colours the labels and
 * toggles the connected and disconnected icons. A click on the row forwards the row's index to a
 * listener set through setSensorItemClickListener; with no listener set, the click does nothing.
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
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

public class SensorPairListAdapter extends BaseQuickAdapter<SensorValueBean, BaseViewHolder> {

    /**
     * Every row is inflated from item_sensor_pair, so each view id looked up in convert must exist
     * in that layout.
     */
    public SensorPairListAdapter() {
        super(R.layout.item_sensor_pair);
    }

    /**
     * The base adapter calls this each time a row is bound or rebound. Holders are reused, so
     * every view touched here must be set on every call, which is why the reset block runs before
     * the type switch.
     */
    @Override
    protected void convert(BaseViewHolder holder, SensorValueBean sensorValueBean) {
        Context context = getContext();
        // The position is looked up once at bind time and captured by the click lambda below. A
        // click therefore reports the index the item held when the row was last bound, not a fresh
        // lookup at click time.
        int position = getItemPosition(sensorValueBean);

        ImageView ivB1 = holder.getView(R.id.iv_b1);
        ImageView ivB2 = holder.getView(R.id.iv_b2);
        TextView tvTypeBle = holder.getView(R.id.tv_type_ble);
        ImageView ivItem1 = holder.getView(R.id.iv_item1);
        TextView tvTypeItem1 = holder.getView(R.id.tv_type_item1);
        TextView tvSymbol = holder.getView(R.id.tv_symbol);
        ImageView ivItem2 = holder.getView(R.id.iv_item2);
        TextView tvTypeItem2 = holder.getView(R.id.tv_type_item2);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvWheel = holder.getView(R.id.tv_wheel);
        ImageView ivConnected = holder.getView(R.id.iv_connected);
        ImageView ivDisconnect = holder.getView(R.id.iv_disconnect);

        BatteryView viewBattery = holder.getView(R.id.battery_view);
        TextView tvBattery = holder.getView(R.id.tv_battery);

        tvName.setText(sensorValueBean.getSensorName());

        // The protocol label is the ble string when isBle() is true and the ant string otherwise.
        if (sensorValueBean.isBle()) {
            tvTypeBle.setText(context.getResources().getString(R.string.ble));
        } else {
            tvTypeBle.setText(context.getResources().getString(R.string.ant));
        }

        // Reset to the plainest layout, where only ivItem1 and the first label stay visible. The
        // battery views use INVISIBLE rather than GONE, so they still take up their layout space;
        // the other optional views collapse.
        tvSymbol.setVisibility(View.GONE);
        ivItem2.setVisibility(View.GONE);
        tvTypeItem2.setVisibility(View.GONE);
        tvBattery.setVisibility(View.INVISIBLE);
        viewBattery.setVisibility(View.INVISIBLE);
        tvWheel.setVisibility(View.GONE);
        ivB1.setVisibility(View.GONE);
        ivItem1.setVisibility(View.VISIBLE);
        ivB2.setVisibility(View.GONE);

        // Each type from 1 to 14 picks its drawable by isConnect(). A type outside that range
        // matches no case, so ivItem1 keeps whatever drawable, and tvTypeItem1 whatever text, the
        // reused view last showed.
        switch (sensorValueBean.getType()) {
            case 1:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_speed_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_speed));
                }
                tvTypeItem1.setText(R.string.speed);
                tvWheel.setVisibility(View.VISIBLE);
                // The raw wheel value is divided by 100 as a float before conversion, so 2105
                // becomes 21.05f. The returned bean's value and unit are appended after the "ws:"
                // prefix.
                UnitBean bean = UnitConversionUtil.wheelSetting(sensorValueBean.getWheelValue() / 100f);
                tvWheel.setText("ws:" + bean.getValue() + bean.getUnit());
                break;
            case 2:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_cadence_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_cadence));
                }
                tvTypeItem1.setText(R.string.cadence);
                break;
            case 3:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_heart_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_heart));
                }
                tvTypeItem1.setText(R.string.heart_rate);
                break;
            case 4:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_power_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_power));
                }
                tvTypeItem1.setText(R.string.power);
                break;
            // Type 5 is the only combined row. It re-shows the second icon, the symbol between the
            // icons and the second label, and like type 1 it also shows the wheel setting.
            case 5:
                tvSymbol.setVisibility(View.VISIBLE);
                ivItem2.setVisibility(View.VISIBLE);
                tvTypeItem2.setVisibility(View.VISIBLE);
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_speed_on));
                    ivItem2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_cadence_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_speed));
                    ivItem2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_cadence));
                }
                tvTypeItem1.setText(R.string.speed);
                tvTypeItem2.setText(R.string.cadence);
                tvWheel.setVisibility(View.VISIBLE);
                UnitBean bean2 = UnitConversionUtil.wheelSetting(sensorValueBean.getWheelValue() / 100f);
                tvWheel.setText("ws:" + bean2.getValue() + bean2.getUnit());
                break;
            case 6:
                // The battery text and gauge appear only while the device is connected. The else
                // branch hides them again, so each branch leaves an explicit state.
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_taillight_on));
                    // getBattery() is shown as-is with a percent sign and passed unchanged to the
                    // gauge, so 75 gives "75%".
                    tvBattery.setText(sensorValueBean.getBattery() + "%");
                    viewBattery.setPower(sensorValueBean.getBattery());
                    tvBattery.setVisibility(View.VISIBLE);
                    viewBattery.setVisibility(View.VISIBLE);
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_taillight));
                    tvBattery.setVisibility(View.INVISIBLE);
                    viewBattery.setVisibility(View.INVISIBLE);
                }
                tvTypeItem1.setText(R.string.taillight);
                break;
            case 7:
                if (sensorValueBean.isConnect()) {
                    // The lock state chooses among three drawables, with coloured variants while
                    // connected and gray variants otherwise. A state other than 0, 1 or 2 sets no
                    // drawable and leaves the previous image.
                    switch (sensorValueBean.getLockState()) {
                        case 0:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_lock_open_green));
                            break;
                        case 1:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_locked));
                            break;
                        case 2:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_lock_warn_red));
                            break;
                    }
                } else {
                    switch (sensorValueBean.getLockState()) {
                        case 0:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_lock_open_gray));
                            break;
                        case 1:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_locked_gray));
                            break;
                        case 2:
                            ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_lock_warn_gray));
                            break;
                    }
                }
                tvTypeItem1.setText(R.string.sensor_lock);
                break;
            case 8:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_core_temp_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_core_temp));
                }
                tvTypeItem1.setText(R.string.core_heart_temp);
                break;
            case 9:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_di2_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_di2));
                }
                tvTypeItem1.setText(R.string.e_shifting);
                break;
            case 10:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_shift_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_shifting));
                }
                // Types 9 and 10 share the e_shifting label and differ only in their drawables.
                tvTypeItem1.setText(R.string.e_shifting);
                break;
            case 11:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_radar_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_radar));
                }
                tvTypeItem1.setText(R.string.radar);
                break;
            case 12:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_bike_light_on));
                } else {
                    ivItem1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_bike_light));
                }
                tvTypeItem1.setText(R.string.bike_light);
                break;
            // Types 13 and 14 swap ivItem1 for a dedicated image view, ivB1 or ivB2, and both
            // carry the smart_taillight label. The reset block hides both views again for every
            // other type.
            case 13:
                ivB1.setVisibility(View.VISIBLE);
                ivItem1.setVisibility(View.GONE);
                if (sensorValueBean.isConnect()) {
                    ivB1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_b1_on));
                } else {
                    ivB1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_b1));
                }
                tvTypeItem1.setText(R.string.smart_taillight);
                break;
            case 14:
                ivB2.setVisibility(View.VISIBLE);
                ivItem1.setVisibility(View.GONE);
                if (sensorValueBean.isConnect()) {
                    ivB2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_b2_on));
                } else {
                    ivB2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sensor_b2));
                }
                tvTypeItem1.setText(R.string.smart_taillight);
                break;
        }

        // Connection styling runs after the switch for every type. It shows exactly one of the two
        // status icons and colours both labels and the symbol: black_3 when connected, black_6
        // when not. This includes views the switch left hidden.
        if (sensorValueBean.isConnect()) {
            ivConnected.setVisibility(View.VISIBLE);
            ivDisconnect.setVisibility(View.GONE);
            tvTypeItem1.setTextColor(ContextCompat.getColor(context, R.color.black_3));
            tvTypeItem2.setTextColor(ContextCompat.getColor(context, R.color.black_3));
            tvSymbol.setTextColor(ContextCompat.getColor(context, R.color.black_3));
        } else {
            ivConnected.setVisibility(View.GONE);
            ivDisconnect.setVisibility(View.VISIBLE);
            tvTypeItem1.setTextColor(ContextCompat.getColor(context, R.color.black_6));
            tvTypeItem2.setTextColor(ContextCompat.getColor(context, R.color.black_6));
            tvSymbol.setTextColor(ContextCompat.getColor(context, R.color.black_6));
        }

        // The click listener is re-attached on each bind. The null check lets rows be clicked
        // before any listener has been set.
        holder.getView(R.id.view_item).setOnClickListener(view -> {
            if (mSensorItemClickListener != null) {
                mSensorItemClickListener.sensorItemClick(position);
            }
        });
    }

    /**
     * This is the single receiver for row clicks. A later set replaces the earlier one, and
     * setting null stops click forwarding.
     */
    private SensorItemClickListener mSensorItemClickListener;

    public void setSensorItemClickListener(SensorItemClickListener sensorItemClickListener) {
        mSensorItemClickListener = sensorItemClickListener;
    }

    /**
     * Receives the adapter index that was captured when the clicked row was last bound.
     */
    public interface SensorItemClickListener {
        void sensorItemClick(int position);
    }
}
