/*
 * Shows the sensors paired with the current device, lets the user delete or edit them, and offers
 * buttons for pairing more. The rows come from deviceViewModel.mSensorList, and after each change
 * the adapter is handed that list again. A swipe delete sends a deleteSensor command at once.
 * Tapping a row opens SensorSettingValueActivity, and launcherDetail applies what it returns,
 * sending naming or value commands to the device. Which add buttons appear depends on productNo
 * and the BLE version. EventBus refreshes the list on sensor updates and closes the screen on
 * device status changes.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrerio.mema.adapter.RecycleViewDivider;
import com.belrerio.mema.adapter.SensorPairListAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevSensorUpdateEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.utils.Constant;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SensorPairListActivity extends BaseActivity {

    private TextView tvDeviceName;
    private SwipeRecyclerView rvSensor;
    private TextView cbvSensorList;
    private CommonTitleView ctvTitle;
    private View viewLine;
    private TextView tvAddDi2;
    private View viewLine1;
    private TextView tvAddShift;
    private LinearLayout viewPadding;
    private SensorPairListAdapter mSensorPairListAdapter;
    /**
     * Row index from the last item tap. The result handler passes it to updateSensorList, so it
     * must still be that row's index when the result comes back.
     */
    private int currentPosition;
    /**
     * Both come from the launching intent and are forwarded to the setting screen. productNo also
     * picks the title and which add buttons show.
     */
    private String mac;
    private String productNo;

    /**
     * Handles the swipe menu's delete item. The menu is closed first, then a delete command
     * carrying only this row's sensor key is sent, and the row is dropped from the shared list.
     * The key must be read before remove(), because afterwards adapterPosition points at the next
     * sensor or past the end.
     */
    private final OnItemMenuClickListener mItemMenuClickListener = (menuBridge, adapterPosition) -> {
        menuBridge.closeMenu();

        List<Integer> sensorKeyList = new ArrayList<>();
        sensorKeyList.add(deviceViewModel.mSensorList.get(adapterPosition).getSensorKey());
        sendCommandData(BleCommandManager.deleteSensor(sensorKeyList));
        deviceViewModel.mSensorList.remove(adapterPosition);
        mSensorPairListAdapter.setList(deviceViewModel.mSensorList);

    };

    /**
     * Adds one full-height, 94dp-wide delete item to the right swipe side, but only while the
     * sensor list is non-empty. With a null or empty list, no swipe menu is built.
     */
    private final SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
        List<SensorValueBean> list = deviceViewModel.mSensorList;
        if(list != null && list.size() > 0){
            SwipeMenuItem deleteItem = new SwipeMenuItem(this).setWidth(dipToPx(94))
                    .setBackgroundColor(getResColor(R.color.delete_red))
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getResColor(R.color.white))
                    .setTextSize(13)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };


    /**
     * Applies the setting screen's result. Nothing happens unless the result is RESULT_OK with
     * data, the sensor list has entries, and a sensorKey other than the -1 default came back.
     */
    private final ActivityResultLauncher<Intent> launcherDetail = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (deviceViewModel.mSensorList == null || deviceViewModel.mSensorList.isEmpty()) {
                    return;
                }

                int sensorKey = result.getData().getIntExtra("sensorKey", -1);
                if (sensorKey == -1) {
                    return;
                }

                // isDel defaults to false, so a result without it is treated as an edit.
                boolean isDel = result.getData().getBooleanExtra("isDel", false);

                // The sensor is located by its key here rather than by currentPosition.
                for (int i = 0; i < deviceViewModel.mSensorList.size(); i++) {
                    if (deviceViewModel.mSensorList.get(i).getSensorKey() == sensorKey) {
                        SensorValueBean bean = deviceViewModel.mSensorList.get(i);
                        if (isDel) {
                            //删除
                            deleteSensorList(bean);
                            mSensorPairListAdapter.setList(deviceViewModel.mSensorList);
                        } else {
                            // A rename is applied only when sensorName is present. The bean is
                            // updated, the list is refreshed, and then setSensorName is sent to
                            // the device.
                            String sensorName = result.getData().getStringExtra("sensorName");
                            if (sensorName != null) {
                                bean.setSensorName(sensorName);

                                updateSensorList(bean, currentPosition);
                                mSensorPairListAdapter.setList(deviceViewModel.mSensorList);
                                sendCommandData(BleCommandManager.setSensorName(bean.getSensorKey(), sensorName));
                            }

                            // wheel defaults to 0 but is used only when iswheel is true. A name
                            // and a wheel value can both arrive in one result, and each sends its
                            // own command.
                            int wheelValue = result.getData().getIntExtra("wheel", 0);
                            boolean isWheel = result.getData().getBooleanExtra("iswheel", false);

                            if (isWheel) {
                                bean.setWheelValue(wheelValue);
                                updateSensorList(bean, currentPosition);
                                mSensorPairListAdapter.setList(deviceViewModel.mSensorList);
                                sendCommandData(BleCommandManager.SetSensorValue(bean.getSensorKey(), wheelValue));
                            }

                        }

                    }
                }

            }

        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_pair_list);
        initView();

        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");

        ctvTitle.setBackClick(this);

        mSensorPairListAdapter = new SensorPairListAdapter();
        rvSensor.setLayoutManager(new LinearLayoutManager(this));
        rvSensor.setSwipeMenuCreator(mSwipeMenuCreator);
        rvSensor.setOnItemMenuClickListener(mItemMenuClickListener);
        rvSensor.setAdapter(mSensorPairListAdapter);
        rvSensor.addItemDecoration(new RecycleViewDivider(this));
        // The plain add button opens the scanner with no searchType extra, unlike the DI2 and
        // shift buttons below.
        cbvSensorList.setOnClickListener(view -> jumpPage(ScanSensorActivity.class));

        // Ignores the tap when isFastClick() is true. Otherwise it remembers the row and opens the
        // setting screen through launcherDetail, so the result handler above receives the changes.
        mSensorPairListAdapter.setSensorItemClickListener(pos -> {
            if (isFastClick()) {
                return;
            }
            currentPosition = pos;

            Intent intent = new Intent(this, SensorSettingValueActivity.class);
            intent.putExtra("pos", currentPosition);
            intent.putExtra("productNo", productNo);
            intent.putExtra("mac", mac);
            launcherDetail.launch(intent);
        });

        // productNo must be a decimal integer string here; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        tvDeviceName.setText(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
        mSensorPairListAdapter.setList(deviceViewModel.mSensorList);


        // L2, L2 Plus and S2 get both extra add rows, G1 gets only the DI2 row, and any other
        // product hides the DI2 row.
        if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
            viewLine.setVisibility(View.VISIBLE);
            tvAddDi2.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            tvAddShift.setVisibility(View.VISIBLE);
        } else if (DeviceHelper.isL1Device(productNo)) {
            // For L1 the BLE version gates each row. At 1011 DI2 is hidden, at 1012 it shows, and
            // from 1107 the shift row shows too. Below 1107 the shift row is not touched here, so
            // it keeps its layout visibility.
            if (DeviceController.getInstance().getCurBleVersion() > 1011) {
                viewLine.setVisibility(View.VISIBLE);
                tvAddDi2.setVisibility(View.VISIBLE);
            } else {
                viewLine.setVisibility(View.GONE);
                tvAddDi2.setVisibility(View.GONE);
            }

            if (DeviceController.getInstance().getCurBleVersion() >= 1107) {
                viewLine1.setVisibility(View.VISIBLE);
                tvAddShift.setVisibility(View.VISIBLE);
            }
        } else if (DeviceHelper.isG1Device(productNo)) {
                viewLine.setVisibility(View.VISIBLE);
                tvAddDi2.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
            tvAddDi2.setVisibility(View.GONE);
        }

        // Old devices and E1 label the button as adding a sensor only; other products append the
        // bike-light string after a slash.
        if (DeviceHelper.isOldDevice(productNo) || DeviceHelper.isE1Device(productNo)) {
            cbvSensorList.setText(getResString(R.string.add_sensor));
        } else {
            cbvSensorList.setText(getResString(R.string.add_sensor) + "/" + getResString(R.string.bike_light));
        }


        // Opens the scanner with searchType 2 through startActivity rather than launcherDetail, so
        // this screen gets no result back from it.
        tvAddShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()){
                    return;
                }
                Intent intent = new Intent(getContext(), ScanSensorActivity.class);
                intent.putExtra("searchType", 2);
                startActivity(intent);
            }
        });

        // Same as the shift button, but passes searchType 1.
        tvAddDi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()){
                    return;
                }
                Intent intent = new Intent(getContext(), ScanSensorActivity.class);
                intent.putExtra("searchType", 1);
                startActivity(intent);
            }
        });

        setApplyStatusBars(viewPadding);
        setApplyNavigationBars();
        // The check matters because EventBus throws if the same subscriber registers twice.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        tvDeviceName = findViewById(R.id.tv_device_name);
        rvSensor = findViewById(R.id.rv_sensor);
        cbvSensorList = findViewById(R.id.cbv_sensor_list);
        ctvTitle = findViewById(R.id.ctv_title);
        viewLine = findViewById(R.id.view_line);
        tvAddDi2 = findViewById(R.id.tv_add_di2);
        viewLine1 = findViewById(R.id.view_line_1);
        tvAddShift = findViewById(R.id.tv_add_shift);
        viewPadding = findViewById(R.id.view_padding);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devSensorUpdateEvent(DevSensorUpdateEvent event) {
        mSensorPairListAdapter.setList(deviceViewModel.mSensorList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
