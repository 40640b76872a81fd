/*
 * Shows and edits a device light setting held in a LiveData of the shared device view model: a
 * state (close, open or auto), one of four modes and a lightness level. The view is rendered at
 * once from the current value and again on every value the LiveData delivers. Each user edit
 * changes the setting object taken from that LiveData in place and sends it to the device through
 * BleClient.setSafeLight. Nothing is sent while the LiveData holds null.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.bean.SafeLightSetting;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.dialog.SingleDialog;

import java.util.ArrayList;
import java.util.List;

public class SafeLightSettingFragment extends BaseFragment {
    private CommSettingItemView viewStateSetting;
    private SeekBar sbLightness;
    private CommSettingItemView dsMode;

    /**
     * Created on each open and kept so that onDestroyView can close them.
     */
    private SingleDialog modeDialog, stateDialog;
    /**
     * A list index equals the numeric mode or state value, so the order of the add calls below
     * must match those numbers.
     */
    private List<String> modeList;
    private List<String> stateList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_safe_light, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        modeList = new ArrayList<>();
        modeList.add(getResString(R.string.y_mode_1));
        modeList.add(getResString(R.string.y_mode_2));
        modeList.add(getResString(R.string.y_mode_3));
        modeList.add(getResString(R.string.y_mode_4));

        stateList = new ArrayList<>();
        stateList.add(getResString(R.string.state_close));
        stateList.add(getResString(R.string.state_open));
        stateList.add(getResString(R.string.state_auto));

        // The lists must be filled before this first render, because updateView indexes them.
        updateView(deviceViewModel.getSafeLightSetting().getValue());
        // The observer is bound to this fragment's lifecycle, so it stops with it.
        deviceViewModel.getSafeLightSetting().observe(this, this::updateView);
        dsMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });
        viewStateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateDialog();
            }
        });
        sbLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending only when the drag ends gives one command per drag rather than one per
                // progress step.
                SafeLightSetting setting = deviceViewModel.getSafeLightSetting().getValue();
                if (setting == null) {
                    return;
                }
                // getValue returns the LiveData's own object, so this changes the held setting
                // directly.
                setting.setLightness(seekBar.getProgress());
                BleClient.setSafeLight(setting);
            }
        });
    }

    private void updateView(SafeLightSetting data) {
        if (null != data) {
            sbLightness.setProgress(data.getLightness());
            // Only states 0 to 2 and modes 0 to 3 have labels; larger values leave the previous
            // label as it was instead of indexing past the list.
            if (data.getState() < 3) {
                viewStateSetting.setValue(stateList.get(data.getState()));
            }

            if (data.getMode() < 4) {
                dsMode.setValue(modeList.get(data.getMode()));
            }
        }
    }

    private void showModeDialog() {
        SafeLightSetting setting = deviceViewModel.getSafeLightSetting().getValue();
        if (setting == null) {
            return;
        }
        // The dialog preselects the current mode index.
        modeDialog = new SingleDialog(context, modeList, getResString(R.string.mode), setting.getMode());
        modeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int index) {
                // The setting captured when the dialog opened is the one edited, even if the
                // LiveData has delivered a newer object since then.
                setting.setMode(index);
                BleClient.setSafeLight(setting);
            }
        });
        modeDialog.show();
    }

    private void showStateDialog() {
        SafeLightSetting setting = deviceViewModel.getSafeLightSetting().getValue();
        if (setting == null) {
            return;
        }
        // The dialog preselects the current state index, titled with the light label.
        stateDialog = new SingleDialog(context, stateList, getResString(R.string.safe_light), setting.getState());
        stateDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int index) {
                setting.setState(index);
                BleClient.setSafeLight(setting);
            }
        });

        stateDialog.show();
    }

    private void initView(View view) {
        viewStateSetting = view.findViewById(R.id.view_state_setting);
        sbLightness = view.findViewById(R.id.sb_lightness);
        dsMode = view.findViewById(R.id.ds_mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either dialog field is still null if that dialog was never opened.
        closeDialogSafety(modeDialog);
        closeDialogSafety(stateDialog);
    }
}
