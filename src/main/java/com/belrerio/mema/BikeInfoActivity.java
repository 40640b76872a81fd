/*
 * Shows details of the connected bike: battery level, firmware versions and the bike info held by
 * DeviceController, plus a first-use date fetched from the server by serial number. The battery
 * display is refreshed through EventBus power events. A device status event closes the screen
 * unless Bluetooth is on and the device status is 2. The activity registers with EventBus at the
 * end of onCreate and unregisters in onDestroy, so events reach it only between those calls.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.BikeInfoEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.QueryActivationRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BikeInfoActivity extends BaseActivity {


    private CommonTitleView ctvTitle;
    private CommSettingItemView csSerialNum;
    private CommSettingItemView csHardwareVersion;
    private CommSettingItemView csSoftVersion;
    private CommSettingItemView csCtrlSerialNumber;
    private CommSettingItemView csCtrlHardwareVersion;
    private CommSettingItemView csCtrlSoftVersion;
    private CommSettingItemView csTotalMileage;
    private CommSettingItemView csBatteryVo;
    private CommSettingItemView csImpp;
    private CommSettingItemView csBatterySocTmp;
    private CommSettingItemView csChargingTimes;
    private BatteryView viewBattery;
    private TextView tvBattery;
    private CommSettingItemView csVersion;
    /**
     * Filled asynchronously by getActivationInfo; it stays empty if the request fails or returns
     * null.
     */
    private CommSettingItemView csFirstUseDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_info);
        initView();
        ctvTitle.setBackClick(this);
        getActivationInfo();
        // At a power reading of 110 or more the percentage text is hidden, while the battery view
        // still receives the value. devPowerChangeEvent repeats this same rule.
        if (deviceViewModel.getCurrentPower() >= 110) {
            tvBattery.setVisibility(View.GONE);
        } else {
            tvBattery.setVisibility(View.VISIBLE);
        }
        String battery = deviceViewModel.getCurrentPower() + "%";
        tvBattery.setText(battery);
        viewBattery.setPower(deviceViewModel.getCurrentPower());
        csVersion.setValue(DeviceController.getInstance().getGDAndBLEVersion());
        // Fills the info rows once from the bike info currently held by DeviceController.
        loadInfo(DeviceController.getInstance().getBikeInfo());
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard keeps a second registration of the same subscriber from making EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        csFirstUseDate = findViewById(R.id.cs_first_use_date);
        csSerialNum = findViewById(R.id.cs_serial_num);
        csHardwareVersion = findViewById(R.id.cs_hardware_version);
        csSoftVersion = findViewById(R.id.cs_soft_version);
        csCtrlSerialNumber = findViewById(R.id.cs_ctrl_serial_number);
        csCtrlHardwareVersion = findViewById(R.id.cs_ctrl_hardware_version);
        csCtrlSoftVersion = findViewById(R.id.cs_ctrl_soft_version);
        csTotalMileage = findViewById(R.id.cs_total_mileage);
        csBatteryVo = findViewById(R.id.cs_battery_vo);
        csImpp = findViewById(R.id.cs_impp);
        csBatterySocTmp = findViewById(R.id.cs_battery_soc_tmp);
        csChargingTimes = findViewById(R.id.cs_charging_times);
        viewBattery = findViewById(R.id.view_battery);
        tvBattery = findViewById(R.id.tv_battery);
        csVersion = findViewById(R.id.cs_version);
    }

    /**
     * Looks up the activation time for the current serial number and formats the returned
     * timestamp with Config.DEFAULT_PATTERN. Failures are ignored and leave the first-use row as
     * it was.
     */
    private void getActivationInfo() {
        QueryActivationRequest request = new QueryActivationRequest();
        request.setSerialNum(DeviceController.getInstance().getSerialNum());
        RetrofitUtils.getApiUrl().getEBikeActivationInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        if (aLong != null) {
                            String date = AppUtils.timeToString(aLong, Config.DEFAULT_PATTERN);
                            csFirstUseDate.setValue(date);
                        }
                    }

                    @Override
                    public void onFailure(int code, int err) {

                    }
                });
    }

    /**
     * Copies each field of the event into its row, skipping any field whose value is the string
     * "nil" so that row keeps its previous value. A null event leaves every row unchanged.
     */
    private void loadInfo(BikeInfoEvent infoEventEvent) {
        hideLoadingDialog();
        if (infoEventEvent != null) {
            if (!"nil".equals(infoEventEvent.getSerialNum())) {
                csSerialNum.setValue(infoEventEvent.getSerialNum());
            }
            if (!"nil".equals(infoEventEvent.getHardwareVersion())) {
                csHardwareVersion.setValue(infoEventEvent.getHardwareVersion());
            }
            if (!"nil".equals(infoEventEvent.getSoftVersion())) {
                csSoftVersion.setValue(infoEventEvent.getSoftVersion());
            }
            if (!"nil".equals(infoEventEvent.getCtrlSerialNumber())) {
                csCtrlSerialNumber.setValue(infoEventEvent.getCtrlSerialNumber());
            }
            if (!"nil".equals(infoEventEvent.getCtrlHardwareVersion())) {
                csCtrlHardwareVersion.setValue(infoEventEvent.getCtrlHardwareVersion());
            }
            if (!"nil".equals(infoEventEvent.getCtrlSoftVersion())) {
                csCtrlSoftVersion.setValue(infoEventEvent.getCtrlSoftVersion());
            }
            // Mileage arrives as a string and is parsed as an int before unit conversion. For
            // example, "1234" goes through distanceSetting(1234) and is shown as its value
            // followed by its unit. A non-numeric value throws, is caught and leaves the row
            // unchanged, so the remaining fields still load.
            try {
                if (!"nil".equals(infoEventEvent.getTotalMileage())) {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(Integer.parseInt(infoEventEvent.getTotalMileage()));
                    csTotalMileage.setValue(unitBean.getValue() + unitBean.getUnit());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Voltage and current are shown as received, with a V or A suffix and no parsing.
            if (!"nil".equals(infoEventEvent.getBatteryVo())) {
                csBatteryVo.setValue(infoEventEvent.getBatteryVo() + "V");
            }
            if (!"nil".equals(infoEventEvent.getImpp())) {
                csImpp.setValue(infoEventEvent.getImpp() + "A");
            }
            // Temperature is parsed as a double, converted by temperatureData and followed by the
            // current temperature unit. A parse failure is caught the same way as for mileage.
            try {
                if (!"nil".equals(infoEventEvent.getBatterySocTmp())) {
                    csBatterySocTmp.setValue(UnitConversionUtil.temperatureData(Double.parseDouble(infoEventEvent.getBatterySocTmp())) + UnitConversionUtil.getTempUnit());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"nil".equals(infoEventEvent.getChargingTimes())) {
                csChargingTimes.setValue(infoEventEvent.getChargingTimes());
            }
        }
    }

    /**
     * Runs on the main thread because it updates views. It reads the power from deviceViewModel
     * rather than from the event, and turns off the L2 style on the battery view before setting
     * the power.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        if (deviceViewModel.getCurrentPower() >= 110) {
            tvBattery.setVisibility(View.GONE);
        } else {
            tvBattery.setVisibility(View.VISIBLE);
        }
        String battery = deviceViewModel.getCurrentPower() + "%";
        tvBattery.setText(battery);
        viewBattery.setL2Style(false);
        viewBattery.setPower(deviceViewModel.getCurrentPower());
    }

    /**
     * Stays open only while Bluetooth is enabled and the device status is 2; any other status
     * change closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2) {
            return;
        }
        finish();
    }

    /**
     * Unregisters to match the registration in onCreate, so the bus stops delivering events to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
