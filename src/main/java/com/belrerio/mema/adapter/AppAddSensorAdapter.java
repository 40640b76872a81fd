/*
 * Collects the sensors found by a scan into a checkable list. addSensor drops a device whose MAC
 * address matches a saved sensor (the list given to setSensorList) or one already listed, so each
 * address appears at most once. Tapping a row toggles its check flag, redraws the list and
 * notifies the CallBack, and getSelectedDevice then returns the checked entries in the order they
 * were found. Each row's label and icon come from its sensor type; type 4 is split into bike
 * trainer or power meter by its name.
 */
package com.belrerio.mema.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SensorScanBean;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class AppAddSensorAdapter extends BaseQuickAdapter<SensorScanBean, BaseViewHolder> {

    /**
     * Devices found so far, in order found; it is passed to setList each time it changes.
     */
    private final List<SensorScanBean> sensorScanList = new ArrayList<>();

    /**
     * Sensors the user already has; while this is null or empty, addSensor filters only against
     * devices already listed.
     */
    private List<SensorEntity> sensorEntityList;

    private final Context context;

    public AppAddSensorAdapter(Context context) {
        super(R.layout.item_app_add_sensor);
        this.context = context;
    }

    public void setSensorList(List<SensorEntity> sensorEntityList) {
        this.sensorEntityList = sensorEntityList;
    }

    /**
     * Example: saved sensors hold AA and the list holds BB; adding AA or BB changes nothing, while
     * adding CC appends it and redraws the rows.
     */
    public void addSensor(SensorScanBean sensorScanBean) {
        boolean sensorExist = false;
        if (this.sensorEntityList != null && this.sensorEntityList.size() > 0) {
            for (SensorEntity sensorEntity : this.sensorEntityList) {
                if (sensorEntity.getMacAddress().equals(sensorScanBean.getMacAddress())) {
                    sensorExist = true;
                    break;
                }
            }
        }
        if (!sensorExist) {
            boolean exist = false;
            for (SensorScanBean scanBean : sensorScanList) {
                if (scanBean.getMacAddress().equals(sensorScanBean.getMacAddress())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                sensorScanList.add(sensorScanBean);
                setList(sensorScanList);
            }
        }
    }

    /**
     * Only the listed scan results are cleared; the saved sensor list set by setSensorList is
     * kept.
     */
    public void clearSensor() {
        if (sensorScanList != null) {
            sensorScanList.clear();
            setList(sensorScanList);
        }
    }

    /**
     * Only entries whose isCheck equals 1 count as selected.
     */
    public List<SensorScanBean> getSelectedDevice() {
        List<SensorScanBean> selectDeviceList = new ArrayList<>();
        if (sensorScanList != null) {
            for (SensorScanBean sensorScanBean : sensorScanList) {
                if (sensorScanBean.getIsCheck() == 1) {
                    selectDeviceList.add(sensorScanBean);
                }
            }
        }
        return selectDeviceList;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SensorScanBean sensorScanBean) {
        ImageView ivSelect = baseViewHolder.getView(R.id.iv_select);
        ImageView ivSensor = baseViewHolder.getView(R.id.iv_sensor);
        TextView tvSensorType = baseViewHolder.getView(R.id.tv_sensor_type);
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        if (sensorScanBean.getIsCheck() == 1) {
            ivSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sel_sensor_secect));
        } else {
            ivSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sel_sensor_normal));
        }
        // Type codes: 0 heart rate, 1 speed and cadence, 2 cadence, 3 speed, 4 power or trainer.
        // Any other code sets neither label nor icon here, so a recycled row keeps the earlier
        // ones.
        switch (sensorScanBean.getSensorType()) {
            case 0:
                tvSensorType.setText(R.string.heart_rate);
                ivSensor.setImageResource(R.drawable.ic_sensor_hrm_off);
                break;
            case 1:
                tvSensorType.setText(context.getResources().getString(R.string.speed) + "&" + context.getResources().getString(R.string.cadence));
                ivSensor.setImageResource(R.drawable.ic_sensor_sc_off);
                break;
            case 3:
                tvSensorType.setText(R.string.speed);
                ivSensor.setImageResource(R.drawable.ic_sensor_speed_off);
                break;
            case 2:
                tvSensorType.setText(R.string.cadence);
                ivSensor.setImageResource(R.drawable.ic_sensor_cadence_off);
                break;
            case 4:
                // Sensor radio names are read from the database on every bind of a type 4 row.
                List<SensorRadioEntity> sensorRadioEntityList = DbUtils.getAllSensorRadio();
                // With no stored names, a scan name containing "Trainer" is treated as a bike
                // trainer; "Bike Trainer SP" also contains "Trainer", so that check adds no other
                // case.
                if (sensorRadioEntityList == null || sensorRadioEntityList.size() == 0) {
                    if (sensorScanBean.getSensorName() != null && (sensorScanBean.getSensorName().contains("Bike Trainer SP")
                            || sensorScanBean.getSensorName().contains("Trainer"))) {
                        tvSensorType.setText(R.string.bike);
                        ivSensor.setImageResource(R.drawable.ic_sensor_bike_trainer_off);
                    } else {
                        tvSensorType.setText(R.string.power);
                        ivSensor.setImageResource(R.drawable.ic_sensor_power_off);
                    }
                } else {
                    boolean isSensorRadio = false;
                    for (SensorRadioEntity sensorRadioEntity : sensorRadioEntityList) {
                        // Substring match: a scan name "Model Trainer 01" against a stored radio
                        // name "Trainer" marks the row as a bike trainer.
                        if (sensorScanBean.getSensorName() != null && sensorScanBean.getSensorName().contains(sensorRadioEntity.getRadioName())) {
                            isSensorRadio = true;
                            break;
                        }
                    }
                    if (isSensorRadio) {
                        tvSensorType.setText(R.string.bike);
                        ivSensor.setImageResource(R.drawable.ic_sensor_bike_trainer_off);
                    } else {
                        tvSensorType.setText(R.string.power);
                        ivSensor.setImageResource(R.drawable.ic_sensor_power_off);
                    }
                }
                break;
        }
        tvName.setText(sensorScanBean.getSensorName());
        // The listener holds this row's bean: 0 becomes 1 and any other value becomes 0.
        baseViewHolder.getView(R.id.view_item).setOnClickListener(v -> {
            if (sensorScanBean.getIsCheck() == 0) {
                sensorScanBean.setIsCheck(1);
            } else {
                sensorScanBean.setIsCheck(0);
            }
            // Redraws the rows so the check icon follows the new flag, then calls back, so the
            // caller already sees the change in getSelectedDevice.
            setList(sensorScanList);
            if (callBack != null) {
                callBack.onItemSelect();
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private CallBack callBack;

    public interface CallBack {
        void onItemSelect();
    }
}
