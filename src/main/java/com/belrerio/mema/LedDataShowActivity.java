/*
 * Lets the user pick which ride data fields an LED device shows, using seven toggles that map to
 * the seven bytes of a stored dataShow array. Each toggle handler loads the device record by mac
 * and user id, sets its byte to 1 or 0, saves the record, sends the whole array to the device
 * through LedController, then calls setPlayMode. When every field is off, setPlayMode switches the
 * device to a show mode instead. updateUi copies the stored bytes back into the toggles at startup
 * and on each UpdateLedEvent. The event handler also closes the screen when Bluetooth is off or
 * the device is disconnected and not updating. EventBus registration happens in onCreate and is
 * undone in onDestroy.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.UpdateLedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedDataShowActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ToggleButton tbSpeed;
    private ToggleButton tbCadence;
    private ToggleButton tbHr;
    private ToggleButton tbPower;
    private ToggleButton tbSlope;
    private ToggleButton tbLap;
    private ToggleButton tbDistance;
    private MediumBoldTextView tvTip;
    /**
     * Device address from the launching intent; it is the key for both the database lookup and
     * every LedController command.
     */
    private String mac;
    /**
     * Product number from the intent, checked with DeviceHelper.isB2Device to choose the tip label
     * and the extra B2 step in setPlayMode.
     */
    private String productNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_data_show);
        // Views must be bound before listeners are attached below, or the
        // setOnCheckedChangeListener calls would hit null fields.
        initView();
        ctvTitle.setBackClick(this);
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        // Byte layout used by all handlers: 0 speed, 1 cadence, 2 heart rate, 3 power, 4 slope, 5
        // distance, 6 lap. With no device record, nothing is saved or sent.
        tbSpeed.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        // With no stored array, start from seven zeros so only this field turns
                        // on, e.g. checking speed gives {1,0,0,0,0,0,0}.
                        dataShow = new byte[7];
                    }
                    dataShow[0] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    // The record is saved before the command is sent, so a later updateUi reads
                    // the state just chosen.
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    // Runs after the array is sent, so an all-off array is followed by the
                    // show-mode commands.
                    setPlayMode(dataShow);
                }

            }
        });
        tbCadence.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    dataShow[1] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }

            }
        });
        tbHr.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    dataShow[2] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }

            }
        });
        tbPower.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    dataShow[3] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }

            }
        });
        tbSlope.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    dataShow[4] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }

            }
        });
        tbLap.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    // Lap is stored at index 6, not 5, matching the read in updateUi; distance
                    // uses index 5 below.
                    dataShow[6] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }

            }
        });
        tbDistance.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
                if (dev != null) {
                    byte[] dataShow = dev.getDataShow();
                    if (dataShow == null) {
                        dataShow = new byte[7];
                    }
                    dataShow[5] = (byte) (isChecked ? 1 : 0);
                    dev.setDataShow(dataShow);
                    DbUtils.updateLedDev(dev);
                    LedController.setRideDataShow(mac, dataShow);
                    setPlayMode(dataShow);
                }
            }
        });
        // The tip string has a format placeholder that receives the model label, B2 or B1.
        if (DeviceHelper.isB2Device(productNo)) {
            tvTip.setText(String.format(getResString(R.string.data_show_tip), "B2"));
        } else {
            tvTip.setText(String.format(getResString(R.string.data_show_tip), "B1"));
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Listeners are already attached, so each setChecked here that changes a toggle runs its
        // handler, which writes the same value back and resends the array.
        updateUi();
    }

    private void updateUi() {
        LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
        if (dev != null) {
            byte[] dataShow = dev.getDataShow();
            // Arrays shorter than seven bytes leave the toggles as they are instead of indexing
            // past the end.
            if (dataShow != null && dataShow.length >= 7) {
                // Only a byte equal to exactly 1 counts as on; any other value shows the toggle
                // unchecked.
                tbSpeed.setChecked(dataShow[0] == 1);
                tbCadence.setChecked(dataShow[1] == 1);
                tbHr.setChecked(dataShow[2] == 1);
                tbPower.setChecked(dataShow[3] == 1);
                tbSlope.setChecked(dataShow[4] == 1);
                tbLap.setChecked(dataShow[6] == 1);
                tbDistance.setChecked(dataShow[5] == 1);
            }
        }

    }

    /**
     * Sums the bytes to test whether every field is off. The handlers write only 0 or 1, so a sum
     * of 0 means all off: {0,0,0,0,0,0,0} gives 0 and triggers the mode change, while
     * {0,1,0,0,0,0,0} gives 1 and does nothing.
     */
    private void setPlayMode(byte[] dataShow) {
        int b = 0;
        for (byte b1 : dataShow) {
            b += b1;
        }
        if (b == 0) {
            LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
            if (dev != null) {
                // A stored play mode of 1 is sent as show mode 1; any other play mode is sent as
                // show mode 3, both with the stored show position.
                if (dev.getPlayMode() == 1) {
                    LedController.setShowMode(mac, 1, dev.getShowPos());
                } else {
                    LedController.setShowMode(mac, 3, dev.getShowPos());
                }
            }
            // B2 devices also get setCobModeNoCmd with 11. The posted event comes back to
            // updateLedEvent here on the main thread and refreshes the toggles.
            if (DeviceHelper.isB2Device(productNo)) {
                LedController.setCobModeNoCmd(mac, 11);
                EventBus.getDefault().post(new UpdateLedEvent()); //更新ui
            }
        }
    }

    /**
     * Delivered on the main thread because it touches views and may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event){
        // With Bluetooth off, the screen closes without checking the device.
        if(!isBlueEnable()){
            finish();
        }else {
            LedSensorEntity dev = DbUtils.queryLedDev(mac, getUserId_2());
            if(dev != null){
                // Closes only when the record shows no update in progress and the connection state
                // is 0, so the screen stays open during an update.
                if(dev.getDeviceUpdate() == 0 && LedController.getConnectState(mac) == 0){
                    finish();
                }
            }
        }
        // finish only schedules closing, so the toggles are still refreshed in the same call.
        updateUi();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tbSpeed = findViewById(R.id.tb_speed);
        tbCadence = findViewById(R.id.tb_cadence);
        tbHr = findViewById(R.id.tb_hr);
        tbPower = findViewById(R.id.tb_power);
        tbSlope = findViewById(R.id.tb_slope);
        tbLap = findViewById(R.id.tb_lap);
        tbDistance = findViewById(R.id.tb_distance);
        tvTip = findViewById(R.id.tv_tip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering a subscriber that was never registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
