package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.ble.command.SetSoundCmd;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With an M1 connected, the device's own settings show on its setting screen, and switching
 * the key sound on there reaches the device as the sound-setting frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingToDeviceTest {
    @Test
    public void soundSwitchReachesTheDevice() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:20:01", "M1 stand-in");
        DeviceSettingActivity screen = BleRun.addDevice(BleRun.signIn(), R.id.view_dev_m1, device,
                DeviceSettingActivity.class);

        // The device answers the information request, then reports its settings: language 1,
        // 24-hour time, sound off, notices on, odometer 1200, altitude 50.
        received(device, uuid(0xa001), new GetDevInfoCmd().makePduBits().getData());
        device.notify(uuid(0xa002), new byte[]{0x01, 10, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0});
        device.notify(uuid(0xa002), new byte[]{0x04, 13, 0x00, 1, 0, 0, 1, 0, 0, 4, (byte) 0xb0, 0, 0, 0, 50});
        // The settings reach the screen through the device view model, so waiting on its bean ties
        // the checks below to the replies having been parsed rather than to timing.
        until("the app holds the device's settings",
                () -> ViewModelHelper.getInstance().getDeviceViewModel().getDeviceSettingBean().getValue() != null);
        // A further half second lets the screen apply the bean to its views before the toggle's
        // state is read.
        AppRun.pass(500);
        ToggleButton sound = screen.findViewById(R.id.tb_device_setting_sound);
        assertTrue(sound.isShown());
        assertFalse(sound.isChecked());

        // The toggle goes from off to on, so the expected frame carries 1.
        sound.performClick();
        received(device, uuid(0xa001), new SetSoundCmd(1).makePduBits().getData());
    }
}
