package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertArrayEquals;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.FileCommandManager;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Once an M1 is connected the app asks it for its ride history on the file channel; the
 * device sends its stored ride in numbered pieces and the app keeps the whole FIT file.
 */
@RunWith(RobolectricTestRunner.class)
public class RideFromDeviceTest {
    @Test
    public void rideIsPulledOffTheDevice() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:20:02", "M1 stand-in");
        BleRun.addDevice(BleRun.signIn(), R.id.view_dev_m1, device, DeviceSettingActivity.class);
        received(device, uuid(0xa001), new GetDevInfoCmd().makePduBits().getData());
        // Only the first of the device's replies is sent here; the history request is expected
        // right after it.
        device.notify(uuid(0xa002), new byte[]{0x01, 10, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0});
        received(device, uuid(0xa003), FileCommandManager.getHistoricalData().getData());

        // The ride, 16 bytes a piece: sequence number and piece count (2 bytes each), then data.
        byte[] ride = Files.readAllBytes(Paths.get("src/test/resources/ble/ride.fit"));
        // Rounds up: a 40-byte ride gives (40 + 15) / 16 = 3 pieces of 16, 16 and 8 bytes.
        int total = (ride.length + 15) / 16;
        for (int seq = 0; seq < total; seq++) {
            // Only the last piece can be short; in the 40-byte example seq 2 gets 40 - 32 = 8
            // bytes.
            int len = Math.min(16, ride.length - seq * 16);
            byte[] piece = new byte[4 + len];
            // Both numbers are written high byte first, so seq 300 becomes 0x01, 0x2c.
            piece[0] = (byte) (seq >> 8);
            piece[1] = (byte) seq;
            piece[2] = (byte) (total >> 8);
            piece[3] = (byte) total;
            System.arraycopy(ride, seq * 16, piece, 4, len);
            device.notify(uuid(0xa004), piece);
        }

        // The folder is user 7, then fit_device, then the device address without its colons.
        File folder = new File(FileUtil.getExternalFilesDir(), "7/fit_device/C40000002002");
        // listFiles returns null while the folder does not exist, hence the null check before
        // counting.
        until("the ride is saved", () -> folder.listFiles() != null && folder.listFiles().length == 1);
        assertArrayEquals(ride, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }
}
