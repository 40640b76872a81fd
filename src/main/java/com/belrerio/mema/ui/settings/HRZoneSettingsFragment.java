/*
 * Edits the user's HeartZoneEntity, which is loaded on first show and shared by every handler. The
 * mode-aware helpers (zones, setZones, maxValue) read and write only the mode chosen by select.
 * Every accepted dialog value, mode switch or restore ends in save, which redraws, stores the
 * entity, sends it to the device and uploads it.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.dialog.PowerZoneDialog;
import com.belrerio.mema.dialog.RestoreDialog;
import com.belrerio.mema.network.RxHelper;

/**
 * Heart rate zones, either from the maximum heart rate (select 0) or from the heart rate reserve
 * between resting and maximum heart rate (select 1). Each mode keeps five zone starts; zone 1 is
 * shown as its end, which is one below zone 2's start. Every change is stored, sent to the device
 * and uploaded.
 */
public class HRZoneSettingsFragment extends BaseFragment implements View.OnClickListener {
    /** Zone starts (zone 1: its end) as shares of the maximum or of the reserve, as in the defaults. */
    private static final double[] ZONE_SHARES = {0.6, 0.6, 0.7, 0.8, 0.9};

    private RadioButton rbMax;
    private RadioButton rbReserve;
    private TextView tvMaxValue;
    private View viewRest;
    private TextView tvRestValue;
    private final TextView[] tvZone = new TextView[5];
    /**
     * Only zones 2 to 4 show an end, because zone 1 is shown as "≤" its end and zone 5 as "≥" its
     * start.
     */
    private final TextView[] tvZoneEnd = new TextView[3];

    private HeartZoneEntity entity;
    private PowerZoneDialog zoneDialog;
    private RestoreDialog restoreDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_hr_zone_settings, container, false);
        rbMax = view.findViewById(R.id.rb_max);
        rbReserve = view.findViewById(R.id.rb_reserve);
        tvMaxValue = view.findViewById(R.id.tv_max_value);
        viewRest = view.findViewById(R.id.view_rest);
        tvRestValue = view.findViewById(R.id.tv_rest_value);
        int[] zoneIds = {R.id.tv_zone_1, R.id.tv_zone_2, R.id.tv_zone_3, R.id.tv_zone_4, R.id.tv_zone_5};
        int[] endIds = {R.id.tv_zone_end_2, R.id.tv_zone_end_3, R.id.tv_zone_end_4};
        for (int i = 0; i < 5; i++) {
            tvZone[i] = view.findViewById(zoneIds[i]);
            tvZone[i].setOnClickListener(this);
        }
        for (int i = 0; i < 3; i++) {
            tvZoneEnd[i] = view.findViewById(endIds[i]);
        }
        rbMax.setOnClickListener(this);
        rbReserve.setOnClickListener(this);
        tvMaxValue.setOnClickListener(this);
        tvRestValue.setOnClickListener(this);
        view.findViewById(R.id.tv_restore_setting).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The rest of the page assumes this query returns an entity.
        entity = DbUtils.queryHeartZoneEntity(getUserId());
        updateUi();
    }

    private boolean isReserve() {
        return entity.getSelect() == 1;
    }

    /**
     * Returns a new array each time, so changing it has no effect until setZones writes it back.
     */
    private int[] zones() {
        return isReserve()
                ? new int[]{entity.getReserveZoneValue1(), entity.getReserveZoneValue2(), entity.getReserveZoneValue3(), entity.getReserveZoneValue4(), entity.getReserveZoneValue5()}
                : new int[]{entity.getMaxZoneValue1(), entity.getMaxZoneValue2(), entity.getMaxZoneValue3(), entity.getMaxZoneValue4(), entity.getMaxZoneValue5()};
    }

    private void setZones(int[] z) {
        if (isReserve()) {
            entity.setReserveZoneValue1(z[0]);
            entity.setReserveZoneValue2(z[1]);
            entity.setReserveZoneValue3(z[2]);
            entity.setReserveZoneValue4(z[3]);
            entity.setReserveZoneValue5(z[4]);
        } else {
            entity.setMaxZoneValue1(z[0]);
            entity.setMaxZoneValue2(z[1]);
            entity.setMaxZoneValue3(z[2]);
            entity.setMaxZoneValue4(z[3]);
            entity.setMaxZoneValue5(z[4]);
        }
    }

    private int maxValue() {
        return isReserve() ? entity.getReserveMaxValue() : entity.getMaxValue();
    }

    /**
     * Zone starts of the current mode from its maximum (and, for the reserve, the resting rate).
     */
    private void computeZones() {
        // Maximum mode with max 190 gives 114, 114, 133, 152 and 171 before the fix below. Reserve
        // mode with rest 60 and max 190 uses a range of 130 and gives 138, 138, 151, 164 and 177.
        int base = isReserve() ? entity.getReserveValue() : 0;
        int range = maxValue() - base;
        int[] z = new int[5];
        for (int i = 0; i < 5; i++) {
            // Math.round on a double returns long, hence the cast.
            z[i] = (int) Math.round(base + range * ZONE_SHARES[i]);
        }
        // Zones 1 and 2 share the same share, so zone 2 is made to start one above zone 1's end,
        // e.g. 115 after 114.
        z[1] = z[0] + 1;
        setZones(z);
    }

    private void updateUi() {
        rbMax.setChecked(!isReserve());
        rbReserve.setChecked(isReserve());
        viewRest.setVisibility(isReserve() ? View.VISIBLE : View.GONE);
        tvMaxValue.setText(String.valueOf(maxValue()));
        tvRestValue.setText(String.valueOf(entity.getReserveValue()));
        int[] z = zones();
        // Zone 2's own start is shown by the loop below, while zone 1 shows only its end.
        tvZone[0].setText(getString(R.string.less_equal) + z[0]);
        for (int i = 1; i < 4; i++) {
            tvZone[i].setText(String.valueOf(z[i]));
            tvZoneEnd[i - 1].setText(String.valueOf(z[i + 1] - 1));
        }
        tvZone[4].setText(getString(R.string.greater_equal) + z[4]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_max || id == R.id.rb_reserve) {
            // Each mode keeps its own values, so switching only flips select, and save then shows
            // the other mode's stored zones.
            entity.setSelect(id == R.id.rb_max ? 0 : 1);
            save();
        } else if (id == R.id.tv_max_value) {
            // The maximum is limited to 100..240, and changing it recomputes all five zones of the
            // current mode, replacing any zones edited by hand.
            showDialog(maxValue(), 240, 100, getString(R.string.maximum_heart_rate), value -> {
                if (isReserve()) {
                    entity.setReserveMaxValue(value);
                } else {
                    entity.setMaxValue(value);
                }
                computeZones();
            });
        } else if (id == R.id.tv_rest_value) {
            // The resting rate is limited to 30..120 and feeds computeZones only in reserve mode,
            // where it is the base.
            showDialog(entity.getReserveValue(), 120, 30, getString(R.string.screens_rest_hr), value -> {
                entity.setReserveValue(value);
                computeZones();
            });
        } else if (id == R.id.tv_restore_setting) {
            showRestoreDialog();
        } else {
            // Every other click comes from one of the five zone rows.
            for (int i = 0; i < 5; i++) {
                if (v == tvZone[i]) {
                    editZone(i);
                }
            }
        }
    }

    /**
     * Every zone keeps at least two values: a start may move up to two below the next start and
     * down to two above the one before. Zone 1's end and zone 2's start move together.
     */
    private void editZone(int index) {
        int[] z = zones();
        int value = index == 0 ? z[0] : z[index];
        // With {114, 115, 133, 152, 171} and max 190, zone 1 ranges over 1..130, zone 2 over
        // 2..131, zone 3 over 117..150 and zone 5 over 154..190.
        int min = index <= 1 ? index + 1 : z[index - 1] + 2;
        int max = index == 0 ? z[2] - 3 : index == 4 ? maxValue() : z[index + 1] - 2;
        int[] titles = {R.string.zone_1, R.string.zone_2, R.string.zone_3, R.string.zone_4, R.string.zone_5};
        showDialog(value, max, min, getString(titles[index]), newValue -> {
            if (index == 0) {
                z[0] = newValue;
                z[1] = newValue + 1;
            } else if (index == 1) {
                z[0] = newValue - 1;
                z[1] = newValue;
            } else {
                z[index] = newValue;
            }
            setZones(z);
        });
    }

    /**
     * Applies a dialog's accepted value to the entity before save runs.
     */
    private interface Change {
        void apply(int value);
    }

    /**
     * The argument order (value, max, min) matches the order PowerZoneDialog takes. Each call
     * replaces zoneDialog, so only the latest dialog is closed with the view.
     */
    private void showDialog(int value, int max, int min, String title, Change change) {
        zoneDialog = new PowerZoneDialog(context, value, max, min, title);
        // save runs after every accepted value, so every edit is stored, sent and uploaded right
        // away.
        zoneDialog.setZoneDialogListener(newValue -> {
            change.apply(newValue);
            save();
        });
        zoneDialog.show();
    }

    private void showRestoreDialog() {
        restoreDialog = new RestoreDialog(context, getResString(R.string.restore_tip));
        restoreDialog.getTvConfirm().setOnClickListener(v -> {
            restoreDialog.dismiss();
            // The defaults are a maximum of 190 for both modes and a resting rate of 60.
            entity.setMaxValue(190);
            entity.setReserveMaxValue(190);
            entity.setReserveValue(60);
            int select = entity.getSelect();
            // computeZones writes only the selected mode, so select is switched through both modes
            // and then set back to the user's choice.
            for (int mode = 0; mode <= 1; mode++) {
                entity.setSelect(mode);
                computeZones();
            }
            entity.setSelect(select);
            save();
        });
        restoreDialog.show();
    }

    /**
     * The device gets the lower bounds of the current mode: 0, then each zone's start minus one,
     * as after connecting.
     */
    private void save() {
        // With the maximum-mode example, the device gets 190, the resting rate, and then 0, 114,
        // 132, 151 and 170. Zone 2's lower bound is z[0], because z[1] is always one above it.
        updateUi();
        DbUtils.updateHeartZoneEntity(entity);
        int[] z = zones();
        sendCommandData(BleCommandManager.hrSetting(2, entity.getSelect(), maxValue(), entity.getReserveValue(),
                0, z[0], z[2] - 1, z[3] - 1, z[4] - 1));
        RxHelper.updateHRZone(getSession(), entity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialog fields are still null if the dialog was never opened.
        closeDialogSafety(zoneDialog);
        closeDialogSafety(restoreDialog);
    }
}
