/*
 * The phone state, device adding and frame checks the BLE tests share. signIn() turns Bluetooth
 * and location on and grants the scan and connect permissions before the usual sign-in.
 * addDevice() goes through type selection and search, and loadL2() answers each request of the
 * load. Every answer is sent only after received() has seen the matching request, so the steps
 * must follow the order in which the app sends its commands. frame() and received() build and find
 * the exact bytes.
 */
package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SearchDeviceActivity;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.ble.base.BaseCommand;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.ble.command.PairCmd;
import com.belrerio.mema.ble.command.QueryPwLockStateCmd;
import com.belrerio.mema.ble.command.QuerySportModeCmd;
import com.belrerio.mema.ble.command.ReadCommonSummaryCmd;
import com.belrerio.mema.ble.command.ReadDevStateCmd;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.standin.device.StandInPeripheral;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the BLE tests share: the phone as its user has it (Bluetooth and location on, the nearby
 * devices permissions granted), adding a device as the user does, and the frames the device gets.
 */
final class BleRun {
    private BleRun() {
    }

    /** Bluetooth and location on, permissions granted; then signs in (server data in ble/server). */
    static HomeActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth and the GPS provider are switched on in their shadows, so the app's checks for
        // both find them on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // All BLE tests answer from the same ble/server folder.
        return AppRun.signIn("ble/server");
    }

    /**
     * From the home screen, the user adds the product of this tile: the search finds the advertising
     * device (battery at 80%) and the user taps it. Returns the screen the app opens for it.
     */
    static <T extends Activity> T addDevice(HomeActivity home, int tile, StandInPeripheral device, Class<T> opens) {
        click(home, R.id.view_dev_empty);
        click(started(SelectDeviceTypeActivity.class), tile);
        SearchDeviceActivity search = started(SearchDeviceActivity.class);
        // The battery value is set before the device starts advertising, and advertising starts
        // only once the search screen is up and scanning.
        device.value(uuid(0x2a19), new byte[]{80}).advertise(-60);
        RecyclerView list = search.findViewById(R.id.rv_content);
        // Exactly one row is required, so a second device in the list makes this wait time out.
        until("the device is listed", () -> list.getChildCount() == 1);
        pass(600);
        // The same waits as AppRun.click, for a row that has no id of its own.
        list.getChildAt(0).performClick();
        return started(opens);
    }

    /**
     * Adds an L2 as the user does; the device answers the load the app runs after connecting (state,
     * pairing, lock, information, sport mode, page file) until its settings screen shows.
     */
    static DeviceSettingActivity loadL2(HomeActivity home, StandInPeripheral device) {
        // Patch 0 and no extra frames before the page file summary.
        return loadL2(home, device, 0);
    }

    /** The same with BLE firmware 2.1.blePatch (above 2.1.14 an L2 takes the new auto-lap). */
    static DeviceSettingActivity loadL2(HomeActivity home, StandInPeripheral device, int blePatch,
            byte[]... beforeSummary) {
        DeviceSettingActivity settings = addDevice(home, R.id.view_dev_l2, device, DeviceSettingActivity.class);
        // State 0, GD 1.0.0, BLE 2.1.blePatch; paired on the device; no PIN lock.
        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        // blePatch is sent as one byte here, so values above 127 wrap when cast.
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 2, 1, (byte) blePatch, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, (byte) 0x87});
        received(device, uuid(0xa007), frame(new QueryPwLockStateCmd()));
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, 0x00});
        // This request's expected bytes come from getData() on the command's PDU instead of
        // through frame().
        received(device, uuid(0xa001), new GetDevInfoCmd().makePduBits().getData());
        device.notify(uuid(0xa002), new byte[]{0x01, 10, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0});
        // Riding in mode 1 (road); the page file is not offered, which ends the load.
        received(device, uuid(0xa001), frame(new QuerySportModeCmd()));
        device.notify(uuid(0xa002), new byte[]{0x04, 0x02, 0x0b, 1});
        // The page file is asked for as type 3, and fileSummary(3) answers for the same type.
        received(device, uuid(0xa012), frame(new ReadCommonSummaryCmd(3, "L2_PAGE_INFO.data", 0)));
        // Any frames given are sent on the file channel before the summary, so a test can check
        // the app still reads the summary after them.
        for (byte[] f : beforeSummary) {
            device.notify(uuid(0xa013), f);
        }
        device.notify(uuid(0xa013), fileSummary(3));
        // The settings screen's page entry showing is the sign that the load has ended.
        until("the device's settings show", () -> settings.findViewById(R.id.ds_page_setting) != null
                && settings.findViewById(R.id.ds_page_setting).isShown());
        return settings;
    }

    /** The device's answer on the common-file channel: file type, not offered, size 0. */
    private static byte[] fileSummary(int type) {
        // The length byte counts itself, cid, sid and the content, as in DataPagesTest's empty
        // frame where it is 3. Here that is 1 + 1 + 1 + 1 + 11 = 15.
        List<Byte> f = new ArrayList<>();
        f.add((byte) 0x01);
        f.add((byte) 15);
        f.add((byte) 0x05);
        f.add((byte) 0x00);
        f.add((byte) type);
        for (int i = 0; i < 11; i++) {
            f.add((byte) 0);
        }
        // crc1 runs over every byte added so far, from the head through the last zero, and is
        // added before the tail.
        f.add((byte) AppUtils.crc1(f));
        f.add((byte) 0x04);
        return AppUtils.listTobyteArr(f);
    }

    /** The frame the app's own command class makes. */
    static byte[] frame(BaseCommand command) {
        // The expected bytes come from the app's own command class, so the tests follow its
        // encoding.
        return AppUtils.listTobyteArr(command.makePduBits());
    }

    /**
     * Waits until the device has received this frame on this characteristic, in one write or in
     * consecutive ones (the app cuts long frames into 20-byte writes).
     */
    static void received(StandInPeripheral device, UUID characteristic, byte[] frame) {
        // For each write as a start point, consecutive writes are joined until they hold at least
        // frame.length bytes, and must then match exactly. For example, a 24-byte frame sent as
        // writes of 20 and 4 bytes matches from the 20-byte write. A join that overshoots in
        // mid-write never matches. Writes seen earlier count too, so a frame sent earlier in the
        // test satisfies a later wait.
        until("frame " + Arrays.toString(frame) + " on " + characteristic, () -> {
            List<byte[]> writes = device.writesTo(characteristic);
            for (int i = 0; i < writes.size(); i++) {
                ByteArrayOutputStream run = new ByteArrayOutputStream();
                for (int j = i; j < writes.size() && run.size() < frame.length; j++) {
                    run.writeBytes(writes.get(j));
                }
                if (Arrays.equals(run.toByteArray(), frame)) {
                    return true;
                }
            }
            return false;
        });
    }
}
