/*
 * Shows and edits a user's power threshold and seven power zones, held in one PowerZoneEntity that
 * is loaded from the local database by user id. updatePowerUiData writes the entity into the text
 * views. The edit dialogs read their current values and bounds back out of those views, so the
 * views must always match the entity. After each confirmed edit, the entity is re-rendered, sent
 * to the device as a BLE command and uploaded to the server, with a timestamp kept in shared
 * preferences. Zone edits are also written to the database; threshold edits and restores replace
 * the entity through its modifyValue and resetPower methods.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.dialog.PowerZoneDialog;
import com.belrerio.mema.dialog.RestoreDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.PowerRequest;
import com.belrerio.mema.utils.SPUtils;

public class PowerZoneSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Label above the threshold value; its text is set from a string resource on first visibility.
     */
    private TextView tvThresholdPower;

    /**
     * Threshold as plain digits, parsed back when the threshold dialog opens.
     */
    private TextView tvPowerValue;
    /**
     * Zone 1 shows the less-equal prefix before zoneValue1, zones 2 to 6 show a start here and an
     * end in the matching End view, and zone 7 shows the greater-equal prefix before zoneValue7.
     */
    private TextView tvPowerValue1;
    private TextView tvPowerValue2;
    private TextView tvPowerValue3;
    private TextView tvPowerValue4;
    private TextView tvPowerValue5;
    private TextView tvPowerValue6;
    private TextView tvPowerValue7;
    /**
     * Each end label shows the next zone's start minus one, so neighbouring zones neither overlap
     * nor leave a gap; these views get no click listener.
     */
    private TextView tvPowerValueEnd2;
    private TextView tvPowerValueEnd3;
    private TextView tvPowerValueEnd4;
    private TextView tvPowerValueEnd5;
    private TextView tvPowerValueEnd6;
    private TextView tvRestoreSetting;
    private PowerZoneDialog powerZoneDialog;
    /**
     * Shared by every dialog callback: zone setters change it in place, while modifyValue and
     * resetPower replace it with the object they return.
     */
    private PowerZoneEntity mPowerZoneEntity;
    private RestoreDialog restoreDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_power_zone_settings, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Listeners and data are set up on first visibility, on the main thread, so no click can
        // be handled before the entity below has been loaded.
        tvRestoreSetting.setOnClickListener(this);

        tvPowerValue.setOnClickListener(this);
        tvPowerValue1.setOnClickListener(this);
        tvPowerValue2.setOnClickListener(this);
        tvPowerValue3.setOnClickListener(this);
        tvPowerValue4.setOnClickListener(this);
        tvPowerValue5.setOnClickListener(this);
        tvPowerValue6.setOnClickListener(this);
        tvPowerValue7.setOnClickListener(this);
        tvThresholdPower.setText(getString(R.string.threshold_power));
        // Every later method dereferences this entity, so this load must come before any edit.
        mPowerZoneEntity = DbUtils.queryPowerZoneEntity(getUserId());
        updatePowerUiData();
    }

    private void initView(View view) {
        tvThresholdPower = view.findViewById(R.id.tv_threshold_power);

        tvPowerValue = view.findViewById(R.id.tv_power_value);
        tvPowerValue1 = view.findViewById(R.id.tv_power_value_1);
        tvPowerValue2 = view.findViewById(R.id.tv_power_value_2);
        tvPowerValueEnd2 = view.findViewById(R.id.tv_power_value_end_2);
        tvPowerValue3 = view.findViewById(R.id.tv_power_value_3);
        tvPowerValueEnd3 = view.findViewById(R.id.tv_power_value_end_3);

        tvPowerValue4 = view.findViewById(R.id.tv_power_value_4);
        tvPowerValueEnd4 = view.findViewById(R.id.tv_power_value_end_4);

        tvPowerValue5 = view.findViewById(R.id.tv_power_value_5);
        tvPowerValueEnd5 = view.findViewById(R.id.tv_power_value_end_5);

        tvPowerValue6 = view.findViewById(R.id.tv_power_value_6);
        tvPowerValueEnd6 = view.findViewById(R.id.tv_power_value_end_6);

        tvPowerValue7 = view.findViewById(R.id.tv_power_value_7);

        tvRestoreSetting = view.findViewById(R.id.tv_restore_setting);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The threshold dialog offers 100 to 2000, titled with the threshold label.
        if (id == R.id.tv_power_value) {
            // Parsing the label rather than the entity only works because updatePowerUiData writes
            // plain digits here; any other text makes parseInt throw.
            int value_pace = Integer.parseInt(tvPowerValue.getText().toString().trim());
            powerZoneDialog = new PowerZoneDialog(context, value_pace, 2000, 100, getString(R.string.threshold_power));
            powerZoneDialog.setZoneDialogListener(value -> {
                // The UI is re-rendered before sending, so the next dialog reads bounds from the
                // new values.
                mPowerZoneEntity = mPowerZoneEntity.modifyValue(mPowerZoneEntity, value);
                updatePowerUiData();
                updatePowerZone();
                sendData2PowerDevice();
            });

            powerZoneDialog.show();
        } else if (id == R.id.tv_power_value_1) {
            modifyPowerZone1();
        } else if (id == R.id.tv_power_value_2) {
            modifyPowerZone2();
        } else if (id == R.id.tv_power_value_3) {
            modifyPowerZone3();
        } else if (id == R.id.tv_power_value_4) {
            modifyPowerZone4();
        } else if (id == R.id.tv_power_value_5) {
            modifyPowerZone5();
        } else if (id == R.id.tv_power_value_6) {
            modifyPowerZone6();
        } else if (id == R.id.tv_power_value_7) {
            modifyPowerZone7();
        } else if (id == R.id.tv_restore_setting) {
            showRestoreDialog();
        }
    }

    /**
     * Each end is the following zone's start minus one: with zoneValue3 = 150 and zoneValue4 =
     * 200, zone 2 ends at 149 and zone 3 shows 150 to 199.
     */
    private void updatePowerUiData() {
        String zoneValue = getString(R.string.less_equal) + mPowerZoneEntity.getZoneValue1();
        tvPowerValue.setText(String.valueOf(mPowerZoneEntity.getValue()));
        tvPowerValue1.setText(zoneValue);
        tvPowerValue2.setText(String.valueOf(mPowerZoneEntity.getZoneValue2()));
        tvPowerValueEnd2.setText(String.valueOf(mPowerZoneEntity.getZoneValue3() - 1));

        tvPowerValue3.setText(String.valueOf(mPowerZoneEntity.getZoneValue3()));
        tvPowerValueEnd3.setText(String.valueOf(mPowerZoneEntity.getZoneValue4() - 1));

        tvPowerValue4.setText(String.valueOf(mPowerZoneEntity.getZoneValue4()));
        tvPowerValueEnd4.setText(String.valueOf(mPowerZoneEntity.getZoneValue5() - 1));

        tvPowerValue5.setText(String.valueOf(mPowerZoneEntity.getZoneValue5()));
        tvPowerValueEnd5.setText(String.valueOf(mPowerZoneEntity.getZoneValue6() - 1));

        tvPowerValue6.setText(String.valueOf(mPowerZoneEntity.getZoneValue6()));
        tvPowerValueEnd6.setText(String.valueOf(mPowerZoneEntity.getZoneValue7() - 1));
        zoneValue = getString(R.string.greater_equal) + mPowerZoneEntity.getZoneValue7();
        tvPowerValue7.setText(zoneValue);
    }

    private void modifyPowerZone1() {
        // Zone 1's label carries the less-equal prefix, which must be stripped before parsing.
        int value = Integer.parseInt(tvPowerValue1.getText().toString().trim().replace(getString(R.string.less_equal), ""));
        // Capping at zone 2's end minus 2 keeps at least two values in zone 2: with zoneValue3 =
        // 150, the end is 149 and the cap is 147, so zone 2 starts at 148 at the latest and covers
        // 148 to 149.
        int max = Integer.parseInt(tvPowerValueEnd2.getText().toString().trim()) - 2;
        powerZoneDialog = new PowerZoneDialog(context, value, max, 1, getString(R.string.zone_1));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value1 -> {
            // Zone 1's upper bound and zone 2's start move together, keeping zoneValue2 =
            // zoneValue1 + 1 with no gap.
            mPowerZoneEntity.setZoneValue1(value1);
            mPowerZoneEntity.setZoneValue2(value1 + 1);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone2() {
        // This is the same boundary as in modifyPowerZone1, edited from the zone 2 side: minimum 2
        // keeps zone 1's bound at 1 or more.
        int value = Integer.parseInt(tvPowerValue2.getText().toString().trim());
        // The cap is zoneValue3 - 2, the same limit modifyPowerZone1 reaches via zoneValue1 + 1.
        int max = Integer.parseInt(tvPowerValueEnd2.getText().toString().trim()) - 1;
        powerZoneDialog = new PowerZoneDialog(context, value, max, 2, getString(R.string.zone_2));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value1 -> {
            // Zone 1's bound is set to the new start minus one, so the two values stay adjacent.
            mPowerZoneEntity.setZoneValue1(value1 - 1);
            mPowerZoneEntity.setZoneValue2(value1);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone3() {
        int value = Integer.parseInt(tvPowerValue3.getText().toString().trim());
        // Zones 3 to 6 share one rule: the minimum is the previous start plus 2 and the maximum is
        // the next start minus 2, so both neighbours keep at least two values. With zoneValue2 =
        // 100 and zoneValue4 = 200, zone 3 may start from 102 to 198.
        int min = Integer.parseInt(tvPowerValue2.getText().toString().trim()) + 2;
        int max = Integer.parseInt(tvPowerValueEnd3.getText().toString().trim()) - 1;
        powerZoneDialog = new PowerZoneDialog(context, value, max, min, getString(R.string.zone_3));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value12 -> {
            // Only this start is stored; the previous zone's end follows because updatePowerUiData
            // derives it.
            mPowerZoneEntity.setZoneValue3(value12);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone4() {
        int value = Integer.parseInt(tvPowerValue4.getText().toString().trim());
        // Same bounds rule as zone 3, shifted one zone up: the minimum comes from zone 3's start.
        int min = Integer.parseInt(tvPowerValue3.getText().toString().trim()) + 2;
        int max = Integer.parseInt(tvPowerValueEnd4.getText().toString().trim()) - 1;
        powerZoneDialog = new PowerZoneDialog(context, value, max, min, getString(R.string.zone_4));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value13 -> {
            mPowerZoneEntity.setZoneValue4(value13);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone5() {
        int value = Integer.parseInt(tvPowerValue5.getText().toString().trim());
        // The minimum comes from zone 4's start, the maximum from zone 5's end.
        int min = Integer.parseInt(tvPowerValue4.getText().toString().trim()) + 2;
        int max = Integer.parseInt(tvPowerValueEnd5.getText().toString().trim()) - 1;
        powerZoneDialog = new PowerZoneDialog(context, value, max, min, getString(R.string.zone_5));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value14 -> {
            mPowerZoneEntity.setZoneValue5(value14);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone6() {
        int value = Integer.parseInt(tvPowerValue6.getText().toString().trim());
        // The minimum comes from zone 5's start, the maximum from zone 6's end.
        int min = Integer.parseInt(tvPowerValue5.getText().toString().trim()) + 2;
        int max = Integer.parseInt(tvPowerValueEnd6.getText().toString().trim()) - 1;
        powerZoneDialog = new PowerZoneDialog(context, value, max, min, getString(R.string.zone_6));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value15 -> {
            mPowerZoneEntity.setZoneValue6(value15);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void modifyPowerZone7() {
        // Zone 7's label carries the greater-equal prefix, which must be stripped before parsing.
        int value = Integer.parseInt(tvPowerValue7.getText().toString().trim().replace(getString(R.string.greater_equal), ""));
        int min = Integer.parseInt(tvPowerValue6.getText().toString().trim()) + 2;
        // Zone 7 has no next zone, so its cap is twice the threshold; for example, a threshold of
        // 250 allows starts up to 500.
        int max = mPowerZoneEntity.getValue() * 2;
        powerZoneDialog = new PowerZoneDialog(context, value, max, min, getString(R.string.zone_7));
        powerZoneDialog.show();
        powerZoneDialog.setZoneDialogListener(value16 -> {
            mPowerZoneEntity.setZoneValue7(value16);
            updatePowerUiData();
            DbUtils.updatePowerZoneEntity(mPowerZoneEntity);
            sendData2PowerDevice();
        });
    }

    private void sendData2PowerDevice() {
        // Sends the threshold, then 0 as the lowest edge, then the end of zones 1 to 6 (each next
        // start minus one). For example, starts 101, 151, 201, 251, 301 and 351 are sent as 100,
        // 150, 200, 250, 300 and 350.
        sendCommandData(BleCommandManager.powerSettings(mPowerZoneEntity.getValue(), 0,
                mPowerZoneEntity.getZoneValue2() - 1,
                mPowerZoneEntity.getZoneValue3() - 1,
                mPowerZoneEntity.getZoneValue4() - 1,
                mPowerZoneEntity.getZoneValue5() - 1,
                mPowerZoneEntity.getZoneValue6() - 1,
                mPowerZoneEntity.getZoneValue7() - 1));
        // Every device send is followed by a server upload.
        updatePowerZone();
    }

    private void updatePowerZone() {
        // The local time is stamped before the request; a successful response overwrites it with
        // the Long the server returns, and a failure leaves the local stamp in place.
        SPUtils.putLong(SPUtils.POWERVALUE_TIMESTAMP, System.currentTimeMillis());
        Log.i("PowerResponse", "updatePowerValue System.currentTimeMillis()==" + SPUtils.getLong(SPUtils.POWERVALUE_TIMESTAMP));
        PowerRequest powerRequest = new PowerRequest();
        powerRequest.setPowerValue(String.valueOf(mPowerZoneEntity.getValue()));
        // The server gets the seven stored values as a comma-separated string, zoneValue1 first,
        // unlike the device command, which gets zone ends.
        String zone = mPowerZoneEntity.getZoneValue1() + "," + mPowerZoneEntity.getZoneValue2() + "," + mPowerZoneEntity.getZoneValue3()
                + "," + mPowerZoneEntity.getZoneValue4()
                + "," + mPowerZoneEntity.getZoneValue5()
                + "," + mPowerZoneEntity.getZoneValue6()
                + "," + mPowerZoneEntity.getZoneValue7();
        powerRequest.setPowerZone(zone);
        powerRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .updatePowerValue(powerRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Long>() {
                    @Override
                    public void onFailure(int code, int error) {

                    }

                    @Override
                    public void onSuccess(Long info) {
                        try {
                            SPUtils.putLong(SPUtils.POWERVALUE_TIMESTAMP, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Only the confirm button resets the entity, re-renders it, uploads it and sends it to the
     * device.
     */
    private void showRestoreDialog() {
        restoreDialog = new RestoreDialog(context, getResString(R.string.restore_tip));
        restoreDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDialog.dismiss();
                mPowerZoneEntity = mPowerZoneEntity.resetPower(mPowerZoneEntity);
                updatePowerUiData();
                updatePowerZone();
                sendData2PowerDevice();
            }
        });
        restoreDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either dialog field is still null if that dialog was never opened.
        closeDialogSafety(powerZoneDialog);
        closeDialogSafety(restoreDialog);
    }
}
