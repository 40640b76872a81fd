/*
 * Shows and changes three on/off settings of a connected device: network, chat and location
 * reporting. Each toggle mirrors a LiveData value in deviceViewModel, where 1 means on. Turning a
 * toggle edits that current setting object and sends it through BleClient. A DevStatusChangeEvent
 * closes the screen unless Bluetooth is enabled and DeviceController reports status 2.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.ChatSetting;
import com.belrerio.mema.ble.bean.LocReportSetting;
import com.belrerio.mema.ble.bean.NetworkSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Dev4GSettingActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private ToggleButton tbNet;
    private ToggleButton tbChat;
    private ToggleButton tbUpload;
    private RelativeLayout viewUploadGap;
    private TextView tvUploadGap;
    private ToggleButton tbHelp;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_4g_setting);
        initView();

        ctvTitle.setBackClick(this);

        // Runs before the listeners are attached, so setting the toggles from the stored values
        // sends nothing to the device.
        updateUi();

        tbNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The setting object held by the view model is changed in place and then sent. If
                // the LiveData holds no value, the toggle still moves on screen but nothing is
                // sent.
                NetworkSetting setting = deviceViewModel.getNetWorkSetting().getValue();
                if (setting != null) {
                    setting.setEnable(b ? 1 : 0);
                    BleClient.setNetwork(setting);
                }
            }
        });

        tbChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ChatSetting chatSetting = deviceViewModel.getChatSetting().getValue();
                if (chatSetting != null) {
                    chatSetting.setState(b ? 1 : 0);
                    BleClient.setChatEnable(chatSetting);
                }
            }
        });

        tbUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LocReportSetting locReportSetting = deviceViewModel.getLocReportSetting().getValue();
                if (locReportSetting != null) {
                    locReportSetting.setEnable(b ? 1 : 0);
                    BleClient.setLocReport(locReportSetting);
                }
            }
        });

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Applies each current value at once, then observes it for later changes; the observers are
     * tied to this activity's lifecycle.
     */
    private void updateUi() {
        updateNetSetting(deviceViewModel.getNetWorkSetting().getValue());
        deviceViewModel.getNetWorkSetting().observe(this, this::updateNetSetting);

        updateChatSetting(deviceViewModel.getChatSetting().getValue());
        deviceViewModel.getChatSetting().observe(this, this::updateChatSetting);

        updateUploadSetting(deviceViewModel.getLocReportSetting().getValue());
        deviceViewModel.getLocReportSetting().observe(this, this::updateUploadSetting);
    }

    private void updateNetSetting(NetworkSetting networkSetting) {
        // A null value leaves the toggle unchanged; the same applies in the two methods below.
        if (networkSetting == null) return;
        tbNet.setChecked(networkSetting.getEnable() == 1);
    }

    private void updateChatSetting(ChatSetting chatSetting) {
        if (chatSetting == null) return;
        tbChat.setChecked(chatSetting.getState() == 1);
    }

    private void updateUploadSetting(com.belrerio.mema.ble.bean.LocReportSetting locReportSetting) {
        if (locReportSetting == null) return;
        tbUpload.setChecked(locReportSetting.getEnable() == 1);
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tbNet = (ToggleButton) findViewById(R.id.tb_net);
        tbChat = (ToggleButton) findViewById(R.id.tb_chat);
        tbUpload = (ToggleButton) findViewById(R.id.tb_upload);
        viewUploadGap = (RelativeLayout) findViewById(R.id.view_upload_gap);
        tvUploadGap = (TextView) findViewById(R.id.tv_upload_gap);
        tbHelp = (ToggleButton) findViewById(R.id.tb_help);
        tvVersion = (TextView) findViewById(R.id.tv_version);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (isBlueEnable()) {
            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreate, so the destroyed activity receives no
        // further events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
