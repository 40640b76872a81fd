package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.ble.command.PairCmd;
import com.belrerio.mema.ble.command.QuerySerialNumCmd;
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
 * the device confirms. A device the user adds is bound to the user on the server, and a bind the
 * server refuses is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class PairBikeComputerTest {
    private static final String MAC = "C4:00:00:00:10:01";

    @Test
    public void searchConnectAndPair() throws Exception {
        pairL1();
        until("the device is stored as paired", () -> {
            DeviceInformationEntity stored = DbUtils.queryDeviceInfoUnique(7, MAC);
            return stored != null && stored.getHasPair();
        });
    }

    /** Once paired, the L1 gives its serial number and the app binds it to the user, again if refused. */
    @Test
    public void refusedBindIsSentAgain() throws Exception {
        StandInPeripheral device = pairL1();
        received(device, uuid(0xa007), frame(new QuerySerialNumCmd()));

        AppRun.server("ble/bind-refused"); // the server refuses binds from now on
        long before = AppRun.sentCount("navi/v401/add");
        device.notify(uuid(0xa008), new byte[]{0x03, 0x06, (byte) 0x81, 4, 'S', 'N', '0', '1'});
        sentAgainOnceRefused(before);
    }

    /** The M1 is bound to the user as it connects: a bind the server refuses is sent again. */
    @Test
    public void refusedM1BindIsSentAgain() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:20:03", "M1 stand-in");
        HomeActivity home = BleRun.signIn();
        AppRun.server("ble/bind-refused"); // the server refuses binds from now on
        long before = AppRun.sentCount("navi/v401/add");
        BleRun.addDevice(home, R.id.view_dev_m1, device, DeviceSettingActivity.class);
        received(device, uuid(0xa001), new GetDevInfoCmd().makePduBits().getData());
        device.notify(uuid(0xa002), new byte[]{0x01, 10, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0});
        sentAgainOnceRefused(before);
    }

    /** The server refuses the binds sent so far; once it takes them again, a bind is sent again. */
    private static void sentAgainOnceRefused(long before) throws Exception {
        until("the bind is refused", () -> AppRun.sentCount("navi/v401/add") > before);
        AppRun.pass(1000);
        long refused = AppRun.sentCount("navi/v401/add");
        AppRun.server("ble/server");
        AppRun.pass(30_000); // WorkManager's first back-off
        until("the bind is sent again", () -> AppRun.sentCount("navi/v401/add") > refused);
    }

    /** A frame with cid and sid but no payload (length 2) does not stop the frames after it. */
    @Test
    public void frameWithoutPayloadIsFollowedByPairing() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer(MAC, "L1 stand-in");
        BleRun.addDevice(BleRun.signIn(), R.id.view_dev_l1, device, DeviceSettingActivity.class);

        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        device.notify(uuid(0xa006), new byte[]{0x01, 0x02, 0x05, 0x04, 0x04});
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 1, 2, 0, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));
    }

    /** The user adds the L1 from home, and it pairs. */
    private static StandInPeripheral pairL1() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer(MAC, "L1 stand-in");
        BleRun.addDevice(BleRun.signIn(), R.id.view_dev_l1, device, DeviceSettingActivity.class);

        // The device answers the state query: state 0, GD 1.0.0, BLE 1.2.0, not paired yet.
        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 1, 2, 0, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));

        // The rider confirms on the device: pairing (sid 7) succeeded.
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, (byte) 0x87});
        return device;
    }
}
