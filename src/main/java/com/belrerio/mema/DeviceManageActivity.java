/*
 * Lists the signed-in user's stored devices, shows a banner while Bluetooth is off and an
 * empty-state view when no device is stored, and keeps the list's status and power in step with
 * EventBus events. Tapping the first row opens settings for the device the controller currently
 * holds. Tapping any other row gives that device a higher serial number, resets the controller,
 * and announces the change before opening its settings. Event registration happens at the end of
 * onCreate, once the adapter exists, and is undone in onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrerio.mema.adapter.DeviceManageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.utils.SpaceItemDecoration;
import com.belrerio.mema.utils.IntentUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManageActivity extends BaseActivity {

    private CommonTitleView ctvDeviceManage;
    private LinearLayout llBleClose;
    private SwipeRecyclerView srvDeviceManage;
    private DeviceManageAdapter mDeviceManageAdapter;
    private View slNoDevice;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so it takes effect on the window before the layout is
        // inflated.
        setStateBarWhite();
        setContentView(R.layout.activity_device_manage);
        // Must run before any view field is used below, since every field starts as null.
        initView();
        ctvDeviceManage.setBackClick(this);
        srvDeviceManage.setLayoutManager(new LinearLayoutManager(this));
        srvDeviceManage.addItemDecoration(new SpaceItemDecoration(15, this));
        mDeviceManageAdapter = new DeviceManageAdapter(this);
        mDeviceManageAdapter.setCallBack(new DeviceManageAdapter.CallBack() {
            @Override
            public void onClickItem(DeviceInformationEntity deviceInformationEntity, int position) {
                // Row 0 is treated as the active device, so its settings use the controller's
                // product number and MAC rather than the tapped entity's.
                if (position == 0) {
                    IntentUtils.intoDeviceSetting(getContext(), 0, DeviceController.getInstance().getProductNo(), DeviceController.getInstance().getMac());
                } else {
                    List<DeviceInformationEntity> list = DbUtils.deviceInfoList(getUserId_2());
                    // Takes the first stored entry's serial number, or 0 when there are none. With
                    // a first entry of 4, the tapped device is saved with 5.
                    int serialNumber = list != null && list.size() > 0 ? list.get(0).getDeviceSerialNumber() : 0;
                    deviceInformationEntity.setDeviceSerialNumber(serialNumber + 1);
                    // The database write comes before the event post so that subscribers reloading
                    // the list from the database see the new serial number.
                    DbUtils.updateDevice(deviceInformationEntity);
                    // Clears the controller's failure count and status 0 so the newly chosen
                    // device starts from a fresh state.
                    DeviceController.getInstance().reSetFailCount();
                    DeviceController.getInstance().setDeviceStatus(0);
                    EventBus.getDefault().post(new DevStatusChangeEvent());
                    changeDevice();
                    updateList();
                    IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                }
            }
        });
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so the device-type picker is not launched twice.
                if (isFastClick())
                    return;
                Intent intent = new Intent(getContext(), SelectDeviceTypeActivity.class);
                startActivity(intent);
            }
        });

        srvDeviceManage.setAdapter(mDeviceManageAdapter);
        // Seeds the list, banner, status and power once here; later changes arrive through the
        // subscriber methods below.
        updateList();
        updateBleStatus();
        mDeviceManageAdapter.updateDeviceStatus(DeviceController.getInstance().getDeviceStatus());
        mDeviceManageAdapter.updateDevicePower(deviceViewModel.getCurrentPower());

        // The guard keeps registration to one, because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateBleStatus() {
        if (!isBlueEnable()) {
            llBleClose.setVisibility(View.VISIBLE);
        } else {
            llBleClose.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads from the database each time, toggling the empty-state view on whether any device is
     * stored.
     */
    private void updateList() {
        List<DeviceInformationEntity> list = DbUtils.deviceInfoList(getUserId_2());
        if (list.size() > 0) {
            slNoDevice.setVisibility(View.GONE);
        } else {
            slNoDevice.setVisibility(View.VISIBLE);
        }
        mDeviceManageAdapter.setDeviceList(list);
    }

    private void initView() {
        ctvDeviceManage = findViewById(R.id.ctv_device_manage);
        llBleClose = findViewById(R.id.ll_ble_close);
        srvDeviceManage = findViewById(R.id.srv_device_manage);
        slNoDevice = findViewById(R.id.sl_no_device);
        tvTitle = findViewById(R.id.tv_title);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent devPowerChangeEvent) {
        mDeviceManageAdapter.updateDevicePower(deviceViewModel.getCurrentPower());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        updateList();
        mDeviceManageAdapter.updateDeviceStatus(DeviceController.getInstance().getDeviceStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent bleStatusChaneEvent) {
        updateBleStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreate so the destroyed activity stops receiving
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
