package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.PairCmd;
import com.belrerio.mema.ble.command.ReadDevStateCmd;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user adds an L1 from the home screen; the search finds the device, the app connects
 * through DeviceController, asks the device's state, asks it to pair, and stores it as paired once
 * the device confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PairBikeComputerTest {
    private static final String MAC = "C4:00:00:00:10:01";

    @Test
    public void searchConnectAndPair() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer(MAC, "L1 stand-in");
        BleRun.addDevice(BleRun.signIn(), R.id.view_dev_l1, device, DeviceSettingActivity.class);

        // The device answers the state query: state 0, GD 1.0.0, BLE 1.2.0, not paired yet.
        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 1, 2, 0, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));

        // The rider confirms on the device: pairing (sid 7) succeeded.
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, (byte) 0x87});
        // The row is written asynchronously, so the test polls until the row for user 7 and MAC
        // exists with its pair flag set; a null row means the device is not stored yet.
        until("the device is stored as paired", () -> {
            DeviceInformationEntity stored = DbUtils.queryDeviceInfoUnique(7, MAC);
            return stored != null && stored.getHasPair();
        });
    }

    /** A frame with cid and sid but no payload (length 2) does not stop the frames after it. */
    @Test
    public void frameWithoutPayloadIsFollowedByPairing() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer(MAC, "L1 stand-in");
        BleRun.addDevice(BleRun.signIn(), R.id.view_dev_l1, device, DeviceSettingActivity.class);

        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        // The length byte 0x02 counts only cid and sid before the closing 0x04. If the parser took
        // more bytes than that, it would swallow the start of the next frame, and the pair request
        // below would never come.
        device.notify(uuid(0xa006), new byte[]{0x01, 0x02, 0x05, 0x04, 0x04});
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 1, 2, 0, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));
    }
}
