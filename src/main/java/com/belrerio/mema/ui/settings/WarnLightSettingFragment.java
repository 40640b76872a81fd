/*
 * Shows and edits the device's warning-light setting held in deviceViewModel's LiveData. The
 * screen redraws from that LiveData through updateWarnLight. Each edit (the on/off toggle, the
 * type picker or a per-type threshold dialog) changes the current WarnLightSetting object in place
 * and sends it with BleClient.setWarnLight. The type is an index into typeList: 0 speed, 1
 * cadence, 2 heart rate, 3 power. That index picks both the threshold's unit text and which
 * threshold dialog opens. Every edit path does nothing while the LiveData holds null.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.lifecycle.Observer;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.bean.WarnLightSetting;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.WarningCadenceDialog;
import com.belrerio.mema.dialog.WarningHRDialog;
import com.belrerio.mema.dialog.WarningPowerDialog;
import com.belrerio.mema.dialog.WarningSpeedDialog;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 警示灯设置
 */
public class WarnLightSettingFragment extends BaseFragment implements View.OnClickListener {

    private ToggleButton tbWarnLight;
    private CommSettingItemView viewType, viewThreshold;
    private SingleDialog typeDialog;
    private WarningSpeedDialog warningSpeedDialog;
    private WarningCadenceDialog warningCadenceDialog;
    private WarningHRDialog warningHRDialog;
    private WarningPowerDialog warningPowerDialog;
    /**
     * Filled in onFragmentFirstVisible. Its order defines the meaning of each type index, so it
     * must stay in step with the type branches in updateWarnLight, onClick and showTypeDialog.
     */
    private List<String> typeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_warn_light_setting, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        typeList = new ArrayList<>();
        typeList.add(getResString(R.string.speed_warning));
        typeList.add(getResString(R.string.cadence_warning));
        typeList.add(getResString(R.string.heart_warning));
        typeList.add(getResString(R.string.power_warning));

        // Draws the value already held before observing; updateWarnLight ignores null, so an empty
        // LiveData leaves the views as inflated.
        updateWarnLight(deviceViewModel.getWarnLightSetting().getValue());
        deviceViewModel.getWarnLightSetting().observe(this, new Observer<WarnLightSetting>() {
            @Override
            public void onChanged(WarnLightSetting warnLightSetting) {
                updateWarnLight(warnLightSetting);
            }
        });

        tbWarnLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Edits the shared setting object in place rather than a copy, then sends it. This
                // also fires when updateWarnLight calls setChecked with a different state, because
                // the listener sits on the same button.
                WarnLightSetting warnLight = deviceViewModel.getWarnLightSetting().getValue();
                if (warnLight != null) {
                    warnLight.setState(isChecked ? 1 : 0);
                    BleClient.setWarnLight(warnLight);
                }
            }
        });

        viewType.setOnClickListener(this);
        viewThreshold.setOnClickListener(this);
    }


    private void updateWarnLight(WarnLightSetting warnLightSetting) {
        if (warnLightSetting == null) {
            return;
        }
        tbWarnLight.setChecked(warnLightSetting.getState() == 1);
        // Any state other than 1 hides both rows with INVISIBLE, which keeps their layout space.
        if (warnLightSetting.getState() == 1) {
            viewType.setVisibility(View.VISIBLE);
            viewThreshold.setVisibility(View.VISIBLE);
        } else {
            viewType.setVisibility(View.INVISIBLE);
            viewThreshold.setVisibility(View.INVISIBLE);
        }

        // Guards the list lookup, so a type index beyond typeList leaves the previous label in
        // place.
        if (warnLightSetting.getType() < typeList.size()) {
            viewType.setValue(typeList.get(warnLightSetting.getType()));
        }
        if (warnLightSetting.getType() == 0) {
            // Speed is kept in stored units and converted by speed2Int for display with the
            // current speed unit. The other types are shown raw with a fixed unit string, and a
            // type outside 0 to 3 leaves the threshold text unchanged.
            viewThreshold.setValue(UnitConversionUtil.speed2Int(warnLightSetting.getThreshold()) + UnitConversionUtil.getSpeedUnit());
        } else if (warnLightSetting.getType() == 1) {
            viewThreshold.setValue(warnLightSetting.getThreshold() + getResString(R.string.cadence_unit));
        } else if (warnLightSetting.getType() == 2) {
            viewThreshold.setValue(warnLightSetting.getThreshold() + getResString(R.string.heart_unit));
        } else if (warnLightSetting.getType() == 3) {
            viewThreshold.setValue(warnLightSetting.getThreshold() + getResString(R.string.unit_w));
        }

    }

    private void initView(View rootView) {
        tbWarnLight = rootView.findViewById(R.id.tb_warn_light);
        viewType = rootView.findViewById(R.id.view_type);
        viewThreshold = rootView.findViewById(R.id.view_threshold);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_type:
                showTypeDialog();
                break;
            case R.id.view_threshold:
                // The current type, not the label on the type row, picks the dialog; a type
                // outside 0 to 3 opens none.
                WarnLightSetting warnLightSetting = deviceViewModel.getWarnLightSetting().getValue();
                if (warnLightSetting == null) {
                    break;
                }
                if (warnLightSetting.getType() == 0) {
                    showWarnSpeedDialog(warnLightSetting);
                } else if (warnLightSetting.getType() == 1) {
                    showWarnCadDialog(warnLightSetting);
                } else if (warnLightSetting.getType() == 2) {
                    showWarnHrDialog(warnLightSetting);
                } else if (warnLightSetting.getType() == 3) {
                    showWarnPowerDialog(warnLightSetting);
                }
                break;
        }
    }

    private void showTypeDialog() {
        WarnLightSetting warnLightSetting = deviceViewModel.getWarnLightSetting().getValue();
        if (warnLightSetting == null) {
            return;
        }
        // The current type index preselects the matching row in the list.
        typeDialog = new SingleDialog(context, typeList, getResString(R.string.type), warnLightSetting.getType());
        typeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String data, int position) {
                // Changing type replaces the threshold with a per-type default, because the old
                // value is in the old type's unit. For example, picking power sets 500.
                if (position == 0) {
                    warnLightSetting.setThreshold(24000);
                } else if (position == 1) {
                    warnLightSetting.setThreshold(110);
                } else if (position == 2) {
                    warnLightSetting.setThreshold(110);
                } else if (position == 3) {
                    warnLightSetting.setThreshold(500);
                }
                // The type and its new threshold go out together in one setWarnLight call.
                warnLightSetting.setType(position);
                BleClient.setWarnLight(warnLightSetting);
            }
        });
        typeDialog.show();
    }

    private void showWarnSpeedDialog(WarnLightSetting warnLightSetting) {
        // Passes the stored speed threshold unchanged; the value the dialog returns is turned back
        // into stored units by speed2Data.
        warningSpeedDialog = new WarningSpeedDialog(context, warnLightSetting.getThreshold(), false);
        warningSpeedDialog.setSelectClickListener(position -> {
            // 单位对齐，然后转数据
            warnLightSetting.setThreshold(UnitConversionUtil.speed2Data(position));
            BleClient.setWarnLight(warnLightSetting);
        });
        warningSpeedDialog.show();
    }

    private void showWarnCadDialog(WarnLightSetting warnLightSetting) {
        warningCadenceDialog = new WarningCadenceDialog(context, warnLightSetting.getThreshold());
        warningCadenceDialog.setOnConfirmListener(value -> {
            // Cadence, power and heart-rate thresholds are stored and sent without unit
            // conversion.
            warnLightSetting.setThreshold(value);
            BleClient.setWarnLight(warnLightSetting);
        });
        warningCadenceDialog.show();
    }

    private void showWarnPowerDialog(WarnLightSetting warnLightSetting) {
        warningPowerDialog = new WarningPowerDialog(context, warnLightSetting.getThreshold());
        warningPowerDialog.setOnConfirmListener(value -> {
            warnLightSetting.setThreshold(value);
            BleClient.setWarnLight(warnLightSetting);
        });
        warningPowerDialog.show();
    }

    private void showWarnHrDialog(WarnLightSetting warnLightSetting) {
        warningHRDialog = new WarningHRDialog(context, warnLightSetting.getThreshold());
        warningHRDialog.setOnConfirmListener(value -> {
            warnLightSetting.setThreshold(value);
            BleClient.setWarnLight(warnLightSetting);
        });
        warningHRDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes whichever dialogs this fragment created; the fields stay unassigned for dialogs
        // that were never opened.
        closeDialogSafety(typeDialog);
        closeDialogSafety(warningSpeedDialog);
        closeDialogSafety(warningCadenceDialog);
        closeDialogSafety(warningPowerDialog);
        closeDialogSafety(warningHRDialog);
    }
}
