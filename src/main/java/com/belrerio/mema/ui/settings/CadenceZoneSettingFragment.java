/*
 * Lets the user view and edit five cadence zone boundaries stored per user. The zones are loaded
 * from the database on first visibility, shown in the text views, and each tap opens a ZoneDialog
 * whose limits are read back from those displayed texts. An accepted value is written into the
 * shared entity, saved, redrawn and then sent to the device over BLE, in that order. Zones 1 and 2
 * are linked so the second always starts one above the first, and each zone's end is derived as
 * the next start minus one. A restore dialog resets all five values to fixed defaults.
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
import com.belrerio.mema.ble.bean.CadenceZoneSetting;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.CadenceZoneEntity;
import com.belrerio.mema.dialog.RestoreDialog;
import com.belrerio.mema.dialog.ZoneDialog;

public class CadenceZoneSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The single copy of the user's zones that every edit changes; after each change it is saved
     * whole and sent whole to the device.
     */
    private CadenceZoneEntity cadenceZoneEntity;

    private TextView tvValue1, tvValue2, tvValue3, tvValue4, tvValue5;
    /**
     * These end labels are only derived for display by updateZoneUi and are never stored;
     * tvValueEnd5 is looked up but never given text here.
     */
    private TextView tvValueEnd2, tvValueEnd3, tvValueEnd4, tvValueEnd5;

    private TextView tvRestoreSetting;

    private ZoneDialog zoneDialog;
    private RestoreDialog restoreDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_cadence_zone_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        cadenceZoneEntity = DbUtils.queryCadenceZoneEntity(getUserId());
        updateZoneUi();

        // Listeners are attached only after the entity is loaded and the texts are filled, because
        // onClick parses those texts and writes into the entity.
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
                // The displayed text carries the less_equal prefix, so it must be removed before
                // parsing.
                int currentValue = Integer.parseInt(tvValue1.getText().toString().trim().replace(getString(R.string.less_equal), ""));
                // With the defaults the end of zone 2 shows 100, so zone 1 may go up to 98, which
                // keeps zone 2 at least two values wide (99 to 100).
                int maxValue = Integer.parseInt(tvValueEnd2.getText().toString().trim()) - 2;
                // Passes 1 where the other cases pass their lower limit.
                zoneDialog = new ZoneDialog(context, currentValue, maxValue, 1, getString(R.string.zone_1));
                zoneDialog.setZoneDialogListener(zoneValue -> {
                    // zone 2 always starts one above the end of zone 1
                    cadenceZoneEntity.setZoneValue1(zoneValue);
                    cadenceZoneEntity.setZoneValue2(zoneValue + 1);

                    DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_2:
                currentValue = Integer.parseInt(tvValue2.getText().toString().trim());
                // With the defaults this upper limit is 99, leaving zone 2 at least the single
                // value 100; 2 is passed as the lower limit.
                maxValue = Integer.parseInt(tvValueEnd2.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, currentValue, maxValue, 2, getString(R.string.zone_2));
                zoneDialog.setZoneDialogListener(zoneValue -> {
                    // Mirrors the zone 1 case: moving zone 2's start also moves zone 1's end to
                    // one below it.
                    cadenceZoneEntity.setZoneValue1(zoneValue - 1);
                    cadenceZoneEntity.setZoneValue2(zoneValue);

                    DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_3:
                currentValue = Integer.parseInt(tvValue3.getText().toString().trim());
                // With the defaults the zone 2 start is 71, so zone 3 must start at 73 or above
                // and end before 130, giving the range 73 to 129.
                int minValue = Integer.parseInt(tvValue2.getText().toString().trim()) + 2;
                maxValue = Integer.parseInt(tvValueEnd3.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, currentValue, maxValue, minValue, getString(R.string.zone_3));
                zoneDialog.setZoneDialogListener(zoneValue -> {
                    // Only zone 3's start changes; the ends of zones 2 and 3 follow from it the
                    // next time updateZoneUi runs.
                    cadenceZoneEntity.setZoneValue3(zoneValue);
                    DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_4:
                currentValue = Integer.parseInt(tvValue4.getText().toString().trim());
                // With the defaults this gives 103 to 159 for the start of zone 4.
                minValue = Integer.parseInt(tvValue3.getText().toString().trim()) + 2;
                maxValue = Integer.parseInt(tvValueEnd4.getText().toString().trim()) - 1;
                zoneDialog = new ZoneDialog(context, currentValue, maxValue, minValue, getString(R.string.zone_4));
                zoneDialog.setZoneDialogListener(zoneValue -> {
                    cadenceZoneEntity.setZoneValue4(zoneValue);
                    DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
                    updateZoneUi();
                    sendToDev();
                });
                zoneDialog.show();
                break;
            case R.id.tv_value_5:
                currentValue = Integer.parseInt(tvValue5.getText().toString().trim().replace(getString(R.string.greater_equal), ""));
                minValue = Integer.parseInt(tvValue4.getText().toString().trim()) + 2;
                // Zone 5 has no following zone, so its upper limit is the fixed 199; with the
                // defaults its lower limit is 133.
                zoneDialog = new ZoneDialog(context, currentValue, 199, minValue, getString(R.string.zone_5));
                zoneDialog.show();
                zoneDialog.setZoneDialogListener(zoneValue -> {
                    cadenceZoneEntity.setZoneValue5(zoneValue);
                    DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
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
     * The texts written here are what onClick parses for the next dialog's limits, so the prefixes
     * and plain numbers must stay in this form.
     */
    private void updateZoneUi() {
        String value1 = getString(R.string.less_equal) + cadenceZoneEntity.getZoneValue1();
        tvValue1.setText(value1);

        tvValue2.setText(String.valueOf(cadenceZoneEntity.getZoneValue2()));
        // The end of zone 2 is one below the start of zone 3, e.g. 101 gives 100.
        tvValueEnd2.setText(String.valueOf(cadenceZoneEntity.getZoneValue3() - 1));

        tvValue3.setText(String.valueOf(cadenceZoneEntity.getZoneValue3()));
        tvValueEnd3.setText(String.valueOf(cadenceZoneEntity.getZoneValue4() - 1));

        tvValue4.setText(String.valueOf(cadenceZoneEntity.getZoneValue4()));
        tvValueEnd4.setText(String.valueOf(cadenceZoneEntity.getZoneValue5() - 1));

        String value5 = getString(R.string.greater_equal) + cadenceZoneEntity.getZoneValue5();
        tvValue5.setText(value5);

    }

    private void showRestoreDialog() {
        restoreDialog = new RestoreDialog(context, getResString(R.string.restore_tip));
        restoreDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDialog.dismiss();

                // These defaults give zones ending at 70, 100, 130 and 160, with zone 5 from 161
                // up.
                cadenceZoneEntity.setZoneValue1(70);
                cadenceZoneEntity.setZoneValue2(71);

                cadenceZoneEntity.setZoneValue3(101);
                cadenceZoneEntity.setZoneValue4(131);
                cadenceZoneEntity.setZoneValue5(161);

                DbUtils.updateCadenceZoneEntity(cadenceZoneEntity);
                updateZoneUi();
                sendToDev();
            }
        });
        restoreDialog.show();
    }

    private void initView(View view) {
        tvValue1 = view.findViewById(R.id.tv_value_1);

        tvValue2 = view.findViewById(R.id.tv_value_2);
        tvValueEnd2 = view.findViewById(R.id.tv_value_end_2);

        tvValue3 = view.findViewById(R.id.tv_value_3);
        tvValueEnd3 = view.findViewById(R.id.tv_value_end_3);

        tvValue4 = view.findViewById(R.id.tv_value_4);
        tvValueEnd4 = view.findViewById(R.id.tv_value_end_4);

        tvValue5 = view.findViewById(R.id.tv_value_5);
        tvValueEnd5 = view.findViewById(R.id.tv_value_end_5);

        tvRestoreSetting = view.findViewById(R.id.tv_restore_setting);
    }

    /**
     * All five values are sent together, even when only one of them changed.
     */
    private void sendToDev() {
        CadenceZoneSetting cadenceZoneSetting = new CadenceZoneSetting();
        cadenceZoneSetting.setValue1(cadenceZoneEntity.getZoneValue1());
        cadenceZoneSetting.setValue2(cadenceZoneEntity.getZoneValue2());
        cadenceZoneSetting.setValue3(cadenceZoneEntity.getZoneValue3());
        cadenceZoneSetting.setValue4(cadenceZoneEntity.getZoneValue4());
        cadenceZoneSetting.setValue5(cadenceZoneEntity.getZoneValue5());

        BleClient.setCadenceZone(cadenceZoneSetting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either dialog field may still be null if that dialog was never opened; both are passed
        // to the inherited closeDialogSafety.
        closeDialogSafety(zoneDialog);
        closeDialogSafety(restoreDialog);
    }
}
