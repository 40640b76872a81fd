package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.clickInDialog;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.BatteryManager;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.EnterUpdateModeCmd;
import com.belrerio.mema.ble.command.ReadDevStateCmd;
import com.belrerio.mema.ble.command.SendFileSummaryCmd;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * An L2 runs firmware 2.1.0 and the server offers 2.2.0. The user starts the upgrade from the
 * device's settings; the app downloads the firmware, tells the device to enter its update mode
 * and, once the device has restarted in that mode and reports it, starts sending it the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    @Test
    public void upgradeDownloadsAndSendsTheFirmware() throws Exception {
        upgrade("C4:00:00:00:70:01", "C4:00:00:00:70:02");
    }

    /** The next address of one whose last octet is FF ends in 00, the fifth octet as it was. */
    @Test
    public void upgradeOfAnAddressEndingInFFGoesOnAt00() throws Exception {
        upgrade("C4:00:00:00:70:FF", "C4:00:00:00:70:00");
    }

    private void upgrade(String mac, String updaterAddress) throws Exception {
        HomeActivity home = BleRun.signIn();
        // The phone's battery at 80%: the app refuses an upgrade at 20% or less.
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        StandInPeripheral device = StandInDevices.bikeComputer(mac, "L2 stand-in");
        DeviceSettingActivity settings = BleRun.loadL2(home, device);

        until("the upgrade is offered", () -> settings.findViewById(R.id.ll_device_upgrade).isShown());
        click(settings, R.id.ll_device_upgrade);
        clickInDialog(R.id.tv_confirm);
        until("the upgrade screen shows", () -> settings.findViewById(R.id.tv_progress) != null
                && settings.findViewById(R.id.tv_progress).isShown());

        byte[] firmware = Files.readAllBytes(new File("src/test/resources/ble/server/firmware/L2-2.2.0.bin").toPath());
        File downloaded = new File(FileUtil.getExternalFilesDir(), "L2.bin");
        received(device, uuid(0xa005), frame(new EnterUpdateModeCmd()));
        assertArrayEquals(firmware, Files.readAllBytes(downloaded.toPath()));

        // The device restarts in its update mode, at the next address: the link drops, the app
        // connects there and asks its state; state 1 (update mode) makes the app announce the file.
        StandInPeripheral updater = StandInDevices.bikeComputer(updaterAddress, "L2 stand-in")
                .value(uuid(0x2a19), new byte[]{80}).advertise(-60);
        for (BluetoothGatt link : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts()) {
            shadowOf(link).notifyDisconnection(mac);
        }
        received(updater, uuid(0xa005), frame(new ReadDevStateCmd()));
        updater.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 1, 1, 0, 0, 2, 1, 0, 0x04});
        received(updater, uuid(0xa005), frame(new SendFileSummaryCmd(4, firmware.length, "L2.bin", firmware)));
    }
}
