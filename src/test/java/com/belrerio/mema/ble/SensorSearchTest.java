package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ScanSensorActivity;
import com.belrerio.mema.SensorPairListActivity;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J27: from a connected M1's settings the user opens its sensors and adds one; the app asks the
 * device to search for sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSearchTest {
    @Test
    public void addSensorStartsTheDeviceSearch() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:20:03", "M1 stand-in");
        DeviceSettingActivity settings = BleRun.addDevice(BleRun.signIn(), R.id.view_dev_m1, device,
                DeviceSettingActivity.class);
        until("the device's settings show", () -> settings.findViewById(R.id.ds_sensor) != null
                && settings.findViewById(R.id.ds_sensor).isShown());
        click(settings, R.id.ds_sensor);
        click(started(SensorPairListActivity.class), R.id.cbv_sensor_list);
        started(ScanSensorActivity.class);
        received(device, uuid(0xa001), BleCommandManager.searchSensor().getData());
    }
}
