/*
 * Shows, for the current user, two device lists read from DbUtils: general devices
 * (DeviceInformationEntity) and LED sensor devices (LedSensorEntity). Each section is hidden when
 * its query returns null or nothing. The reconnect and disconnect buttons rewrite connection flags
 * in the database and then post EventBus events. Tapping an item opens the matching settings
 * screen. Every subscribed event calls updateList, which re-queries both lists, so the database
 * rather than the adapters decides what is shown. Registration in onCreate and unregistration in
 * onDestroy limit that event handling to the activity's lifetime.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.DevManageAdapter;
import com.belrerio.mema.adapter.LedDevAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.utils.SpaceItemDecoration;
import com.belrerio.mema.utils.IntentUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevManageActivity extends BaseActivity {

    private CommonTitleView ctvDeviceManage;
    private LinearLayout llBleClose;
    private TextView tvTitle;

    private LinearLayout viewDev;
    private RecyclerView rvContent;

    private DevManageAdapter devManageAdapter;

    private RecyclerView rvB1;
    private LedDevAdapter ledDevAdapter;
    private LinearLayout viewB1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_manage);
        initView();
        ctvDeviceManage.setBackClick(this);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;

                Intent intent = new Intent(getContext(), SelectDeviceTypeActivity.class);
                startActivity(intent);
            }
        });

        devManageAdapter = new DevManageAdapter(R.layout.item_dev_manage, this);
        // Only views registered here reach the child-click listener below, and tv_reconnect is the
        // only one for this list.
        devManageAdapter.addChildClickViewIds(R.id.tv_reconnect);
        devManageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_reconnect) {
                    // 设置所有设备不是当前连接的设备
                    List<DeviceInformationEntity> list = DbUtils.deviceInfoList(getUserId_2());
                    for (DeviceInformationEntity entity : list) {
                        entity.setIsConnectDev(false);
                        DbUtils.updateDevice(entity);
                    }
                    // 当前条目设置重连
                    DeviceInformationEntity deviceInformationEntity = devManageAdapter.getItem(position);
                    deviceInformationEntity.setIsConnectDev(true);
                    DbUtils.updateDevice(deviceInformationEntity);
                    // 断开当前连接
                    DeviceController.getInstance().setDeviceStatus(0);
                    // 重新连接
                    EventBus.getDefault().post(new DevStatusChangeEvent());
                    // 连接设备
                    changeDevice();
                    // The list is reloaded right away, and the DeviceOpChangeEvent posted next
                    // makes deviceOpChangeEvent reload it once more.
                    updateList();
                    EventBus.getDefault().post(new DeviceOpChangeEvent(2, deviceInformationEntity.getMacAddress()));
                }
            }
        });
        devManageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                DeviceInformationEntity deviceInformationEntity = devManageAdapter.getItem(position);
                // Picks the settings mode from the entry. With deviceUpdate 2 it opens mode 0
                // without checking the flag. Otherwise a flagged device gets mode 0 and an
                // unflagged one gets mode 2; for example, deviceUpdate 1 with isConnectDev false
                // opens mode 2.
                if (deviceInformationEntity.getDeviceUpdate() == 2) {
                    IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                    return;
                }
                if (deviceInformationEntity.getIsConnectDev()) {
                    IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                }
                else {
                    IntentUtils.intoDeviceSetting(getContext(), 2, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));

        rvContent.addItemDecoration(new SpaceItemDecoration(15, this));
        rvContent.setAdapter(devManageAdapter);


        ledDevAdapter = new LedDevAdapter(R.layout.item_led_dev, this);
        // Two child buttons are registered for LED rows, so the listener tells them apart by view
        // id.
        ledDevAdapter.addChildClickViewIds(R.id.tv_reconnect, R.id.tv_disconnect);
        ledDevAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_reconnect) {
                    LedSensorEntity ledSensorEntity = ledDevAdapter.getItem(position);
                    // 只有一个设备可以连接
                    List<LedSensorEntity> list = DbUtils.queryLedDevByUserIdAndProduct(getUserId_2(), ledSensorEntity.getProductNo());
                    if (list != null && list.size() > 0) {
                        for (LedSensorEntity item : list) {
                            item.setIsConnectDev(false);
                        }
                        // Written as one batch; a null or empty result skips the update.
                        DbUtils.updateLedDev(list);
                    }
                    // 当前条目设置重连
                    ledSensorEntity.setIsConnectDev(true);
                    // Reconnecting also clears the manual-disconnect and long-not-connect flags,
                    // so the record is stored as a fresh connect target.
                    ledSensorEntity.setIsManualDisconnect(false);
                    ledSensorEntity.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(ledSensorEntity);
                    // Unlike the device list, this path does not call updateList itself; the
                    // reload comes from this activity's DeviceOpChangeEvent subscriber.
                    EventBus.getDefault().post(new DeviceOpChangeEvent(2, ledSensorEntity.getMacAddress()));
                }
                else if (view.getId() == R.id.tv_disconnect) {
                    LedSensorEntity ledSensorEntity = ledDevAdapter.getItem(position);
                    // The MAC is read before the record changes and then handed to
                    // LedController.delDev.
                    String tempMac = ledSensorEntity.getMacAddress();

                    // Disconnect sets the manual flag but leaves isConnectDev as it is. The list
                    // is not reloaded here; the row changes on screen only when a subscribed event
                    // arrives.
                    ledSensorEntity.setIsManualDisconnect(true);
                    ledSensorEntity.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(ledSensorEntity);
                    LedController.delDev(tempMac);
                }
            }
        });
        ledDevAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                LedSensorEntity ledSensorEntity = ledDevAdapter.getItem(position);
                Intent intent = new Intent(getContext(), LedSettingActivity.class);
                // The MAC and product number are passed under the keys mac and productNo, so the
                // receiving screen must read the same key strings.
                intent.putExtra("mac", ledSensorEntity.getMacAddress());
                intent.putExtra("productNo", ledSensorEntity.getProductNo());
                startActivity(intent);
            }
        });
        rvB1.setLayoutManager(new LinearLayoutManager(this));
        rvB1.setAdapter(ledDevAdapter);

        // Runs after both adapters are created, because updateList calls setList on each of them.
        updateBleStatus();

        updateList();

        setApplyStatusBars(ctvDeviceManage);
        setApplyNavigationBars();

        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateBleStatus() {
        // The Bluetooth-off banner is shown whenever isBlueEnable returns false and hidden
        // otherwise.
        if (!isBlueEnable()) {
            llBleClose.setVisibility(View.VISIBLE);
        }
        else {
            llBleClose.setVisibility(View.GONE);
        }
    }

    /**
     * Each call re-queries the database for both sections. A section's visibility and its adapter
     * content are set separately, and a null list is still passed to setList.
     */
    private void updateList() {
        List<DeviceInformationEntity> list = DbUtils.deviceInfoList(getUserId_2());
        if (list == null || list.size() == 0) {
            viewDev.setVisibility(View.GONE);
        }
        else {
            viewDev.setVisibility(View.VISIBLE);
        }
        devManageAdapter.setList(list);

        List<LedSensorEntity> listb1 = DbUtils.queryLedDevByUserId(getUserId_2());
        if (listb1 == null || listb1.size() == 0) {
            viewB1.setVisibility(View.GONE);
        }
        else {
            viewB1.setVisibility(View.VISIBLE);
        }

        ledDevAdapter.setList(listb1);
    }

    private void initView() {
        ctvDeviceManage = findViewById(R.id.ctv_device_manage);
        llBleClose = findViewById(R.id.ll_ble_close);
        tvTitle = findViewById(R.id.tv_title);

        viewDev = findViewById(R.id.view_dev);
        rvContent = findViewById(R.id.rv_content);

        rvB1 = findViewById(R.id.rv_b1);
        viewB1 = findViewById(R.id.view_b1);
    }

    /**
     * Every subscriber runs on the main thread because each one touches views through updateList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent event) {
        // Only this event also refreshes the Bluetooth banner, since it is the only handler tied
        // to the adapter state.
        updateList();
        updateBleStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceOpChangeEvent(DeviceOpChangeEvent event) {
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Events posted while the activity is stopped but not destroyed still trigger reloads,
        // because unregistering happens only here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
