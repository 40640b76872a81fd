/*
 * Lets the user edit five speed zone boundaries that are stored per user in the database and
 * mirrored to the connected device. onFragmentFirstVisible loads the entity for getUserId and
 * draws it. Each zone tap opens a ZoneDialog bounded by the neighbouring zones. On confirm, the
 * entity is updated, saved with DbUtils, redrawn by updateZoneUi and pushed over BLE by sendToDev.
 * Dialog bounds are parsed back from the TextView text, so updateZoneUi must run before any click
 * is handled. Stored values are converted to display units by getSpeed and back by getSpeed1.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.bean.SpeedZoneSetting;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SpeedZoneEntity;
import com.belrerio.mema.dialog.RestoreDialog;
import com.belrerio.mema.dialog.ZoneDialog;
import com.belrerio.mema.utils.UnitConversionUtil;

public class SpeedZoneSettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvUnit, tvValue1, tvValue2, tvValueEnd2, tvValue3, tvValueEnd3, tvValue4, tvValueEnd4, tvValue5, tvValueEnd5, tvRestoreSetting;
    /**
     * Holds only the most recently created zone dialog, so onDestroyView can close whichever one
     * is still open.
     */
    private ZoneDialog zoneDialog;

    /**
     * Loaded in onFragmentFirstVisible; every click path and sendToDev dereference it, so it must
     * be set before the listeners are attached.
     */
    private SpeedZoneEntity speedZoneEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_speed_zone_setting, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        speedZoneEntity = DbUtils.querySpeedZoneEntity(getUserId());
        updateZoneUi();

        // Listeners are attached only after updateZoneUi has filled the views, because onClick
        // parses their text to get the current values and bounds.
        tvValue1.setOnClickListener(this);
        tvValue2.setOnClickListener(this);
        tvValue3.setOnClickListener(this);
        tvValue4.setOnClickListener(this);
        tvValue5.setOnClickListener(this);
        tvRestoreSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_value_1:
                // Removes the less_equal prefix that updateZoneUi adds; parseInt throws if the
                // remaining text is not a plain integer.
                int oldValue1 = Integer.parseInt(tvValue1.getText().toString().trim().replace(getString(R.string.less_equal), ""));
                // The cap is one below the start of zone 3, e.g. an end label of 25 gives 24.
                int maxValue1 = Integer.parseInt(tvValueEnd2.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, oldValue1, maxValue1, 1,
                        getString(R.string.zone_1));

                zoneDialog.setZoneDialogListener(value -> {
                    // Zone 1's upper bound and zone 2's start are one boundary kept in both
                    // fields, so editing either tile writes both with the same converted value.
                    speedZoneEntity.setZoneValue1(getSpeed1(value));
                    speedZoneEntity.setZoneValue2(getSpeed1(value));
                    DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_2:
                int oldValue2 = Integer.parseInt(tvValue2.getText().toString().trim());
                int maxValue2 = Integer.parseInt(tvValueEnd2.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, oldValue2, maxValue2, 2,
                        getString(R.string.zone_2));

                zoneDialog.setZoneDialogListener(value -> {
                    speedZoneEntity.setZoneValue1(getSpeed1(value));
                    speedZoneEntity.setZoneValue2(getSpeed1(value));
                    DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_3:
                int oldValue3 = Integer.parseInt(tvValue3.getText().toString().trim());
                // Zone 3 must sit at least two above zone 2's start and below zone 4's start: with
                // 18 and 30 shown, the values passed are 20 and 29.
                int minValue3 = Integer.parseInt(tvValue2.getText().toString().trim()) + 2;
                int maxValue3 = Integer.parseInt(tvValueEnd3.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, oldValue3, maxValue3, minValue3,
                        getString(R.string.zone_3));

                zoneDialog.setZoneDialogListener(value -> {
                    speedZoneEntity.setZoneValue3(getSpeed1(value));
                    DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_4:
                int oldValue4 = Integer.parseInt(tvValue4.getText().toString().trim());
                // Applies the same neighbour rule as zone 3, shifted up one zone.
                int minValue4 = Integer.parseInt(tvValue3.getText().toString().trim()) + 2;
                int maxValue4 = Integer.parseInt(tvValueEnd4.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, oldValue4, maxValue4, minValue4,
                        getString(R.string.zone_4));

                zoneDialog.setZoneDialogListener(value -> {
                    speedZoneEntity.setZoneValue4(getSpeed1(value));
                    DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_5:
                // Strips the '>' prefix written by updateZoneUi before parsing.
                int oldValue5 = Integer.parseInt(tvValue5.getText().toString().trim().replace(">", ""));
                int minValue5 = Integer.parseInt(tvValue4.getText().toString().trim()) + 2;
                // 支持最大的数为 199
                int maxValue5 = Integer.parseInt(getSpeed(199));
                zoneDialog = new ZoneDialog(context, oldValue5, maxValue5, minValue5,
                        getString(R.string.zone_5));

                zoneDialog.show();
                zoneDialog.setZoneDialogListener(value -> {
                    speedZoneEntity.setZoneValue5(getSpeed1(value));
                    DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                    updateZoneUi();
                    sendToDev();
                });
                break;
            case R.id.tv_restore_setting:
                showRestoreDialog();
                break;
        }
    }

    /**
     * Each zone's end label shows the next zone's start, so the boundaries read as contiguous
     * ranges. Zone 1 is prefixed with less_equal and zone 5 with '>', and onClick strips these
     * prefixes before parsing.
     */
    private void updateZoneUi() {
        String value1 = getString(R.string.less_equal) + getSpeed(speedZoneEntity.getZoneValue1());
        tvValue1.setText(value1);
        tvValue2.setText(getSpeed(speedZoneEntity.getZoneValue2()));
        tvValueEnd2.setText(getSpeed(speedZoneEntity.getZoneValue3()));
        tvValue3.setText(getSpeed(speedZoneEntity.getZoneValue3()));
        tvValueEnd3.setText(getSpeed(speedZoneEntity.getZoneValue4()));
        tvValue4.setText(getSpeed(speedZoneEntity.getZoneValue4()));
        tvValueEnd4.setText(getSpeed(speedZoneEntity.getZoneValue5()));
        String value5 = ">" + getSpeed(speedZoneEntity.getZoneValue5());
        tvValue5.setText(value5);
        tvUnit.setText(UnitConversionUtil.getSpeedUnit());
    }

    /**
     * 将存储的区间速度转换为显示单位的文本
     */
    private String getSpeed(int value) {
        return UnitConversionUtil.speedSetting1(value).getValue();
    }

    private RestoreDialog restoreDialog;

    private void showRestoreDialog() {
        this.restoreDialog = new RestoreDialog(context, getResString(R.string.restore_tip));
        restoreDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDialog.dismiss();
                // 重置为系统默认参数
                speedZoneEntity.setZoneValue1(18);
                speedZoneEntity.setZoneValue2(18);
                speedZoneEntity.setZoneValue3(25);
                speedZoneEntity.setZoneValue4(30);
                speedZoneEntity.setZoneValue5(35);
                // The defaults are saved, redrawn and sent in the same order as a single zone
                // edit.
                DbUtils.updateSpeedZoneEntity(speedZoneEntity);

                updateZoneUi();
                sendToDev();
            }
        });
        this.restoreDialog.show();
    }

    private void initView(View rootView) {
        tvValue1 = rootView.findViewById(R.id.tv_value_1);
        tvValue2 = rootView.findViewById(R.id.tv_value_2);
        tvValueEnd2 = rootView.findViewById(R.id.tv_value_end_2);
        tvValue3 = rootView.findViewById(R.id.tv_value_3);
        tvValueEnd3 = rootView.findViewById(R.id.tv_value_end_3);
        tvValue4 = rootView.findViewById(R.id.tv_value_4);
        tvValueEnd4 = rootView.findViewById(R.id.tv_value_end_4);
        tvValue5 = rootView.findViewById(R.id.tv_value_5);
        tvValueEnd5 = rootView.findViewById(R.id.tv_value_end_5);
        tvRestoreSetting = rootView.findViewById(R.id.tv_restore_setting);
        tvUnit = rootView.findViewById(R.id.tv_unit);
    }

    /**
     * Works as the inverse of getSpeed: it turns a value entered in display units back into the
     * stored unit by parsing the converter's string result as an integer.
     */
    private int getSpeed1(int value) {
        return Integer.parseInt(UnitConversionUtil.speedSettingReverse(value).getValue());
    }

    private void sendToDev() {
        // Copies all five stored values, so each edit sends the full zone table rather than just
        // the changed zone.
        SpeedZoneSetting setting = new SpeedZoneSetting();
        setting.setValue1(speedZoneEntity.getZoneValue1());
        setting.setValue2(speedZoneEntity.getZoneValue2());
        setting.setValue3(speedZoneEntity.getZoneValue3());
        setting.setValue4(speedZoneEntity.getZoneValue4());
        setting.setValue5(speedZoneEntity.getZoneValue5());

        BleClient.setSpeedZone(setting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dialog field keeps only the last instance created, and a field may never have been
        // assigned if that dialog was not opened.
        closeDialogSafety(zoneDialog);
        closeDialogSafety(restoreDialog);
    }
}
