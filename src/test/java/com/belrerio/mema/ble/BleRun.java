package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SearchDeviceActivity;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.ble.base.BaseCommand;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.standin.device.StandInPeripheral;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return AppRun.signIn("ble/server");
    }

    /**
     * From the home screen, the user adds the product of this tile: the search finds the advertising
     * device and the user taps it. Returns the screen the app opens for it.
     */
    static <T extends Activity> T addDevice(HomeActivity home, int tile, StandInPeripheral device, Class<T> opens) {
        click(home, R.id.view_dev_empty);
        click(started(SelectDeviceTypeActivity.class), tile);
        SearchDeviceActivity search = started(SearchDeviceActivity.class);
        device.advertise(-60, null);
        RecyclerView list = search.findViewById(R.id.rv_content);
        until("the device is listed", () -> list.getChildCount() == 1);
        pass(600);
        list.getChildAt(0).performClick();
        return started(opens);
    }

    /** The frame the app's own command class makes. */
    static byte[] frame(BaseCommand command) {
        return AppUtils.listTobyteArr(command.makePduBits());
    }

    /**
     * Waits until the device has received this frame on this characteristic, in one write or in
     * consecutive ones (the app cuts long frames into 20-byte writes).
     */
    static void received(StandInPeripheral device, UUID characteristic, byte[] frame) {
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
