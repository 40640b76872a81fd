/*
 * Walks an L2's sensor screens in one continuous flow. Notify frames on a002 fill the paired list.
 * The search screen's request on a001, answered by found-sensor frames, fills the search list.
 * Each user action (add, delete, calibrate) is checked by the exact frame the app writes on a001.
 * The paired RecyclerView is kept and read again after returning from child screens. The fixed
 * screen size matters because names sees only the rows the RecyclerView has laid out.
 */
package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.PowerAdjustActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ScanSensorActivity;
import com.belrerio.mema.SensorPairListActivity;
import com.belrerio.mema.SensorSettingValueActivity;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A loaded L2 reports its paired sensors; the user opens them, searches and adds one the
 * device finds, deletes one, and calibrates the power meter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PairedSensorsTest {
    @Test
    public void sensorsAreListedAddedDeletedAndCalibrated() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:27", "L2 stand-in");
        DeviceSettingActivity settings = BleRun.loadL2(BleRun.signIn(), device);
        // Paired: ANT+ speed sensor 1 (wheel 2096 mm) and BLE power meter 2, both connected.
        device.notify(uuid(0xa002), fromDevice("Speed", 0x10, 1, 1, 0, 1, 90, 0, 0x00, 0x03, 0x32, 0xc0,
                0, 0, 0, 0, 0, 0, 0, 0, 0));
        device.notify(uuid(0xa002), fromDevice("Power", 0x10, 2, 4, 1, 1, 80, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0));
        click(settings, R.id.ds_sensor);
        SensorPairListActivity sensors = started(SensorPairListActivity.class);
        RecyclerView paired = sensors.findViewById(R.id.rv_sensor);
        // List equality includes order, so the rows must appear as Speed then Power, the order the
        // frames were sent.
        until("the paired sensors are listed", () -> names(paired).equals(List.of("Speed", "Power")));

        click(sensors, R.id.cbv_sensor_list);
        ScanSensorActivity scan = started(ScanSensorActivity.class);
        // The found-sensor frames are sent only after the search request arrives, so they reach a
        // screen that has already asked for them.
        received(device, uuid(0xa001), new byte[]{0x05, 0x01, 0x0e});
        device.notify(uuid(0xa002), fromDevice("HRM", 0x0e, 3, 3, 1, 0, 0, 0, 0));
        device.notify(uuid(0xa002), fromDevice("Cadence", 0x0e, 4, 2, 0, 0, 0, 0, 0));
        RecyclerView found = scan.findViewById(R.id.rv_content);
        until("the found sensors are listed", () -> names(found).equals(List.of("HRM", "Cadence")));
        // Row 0 is HRM. Selecting it and confirming with the title bar's right button writes an
        // add frame whose last byte, 3, matches the second head value HRM was reported with.
        found.getChildAt(0).performClick();
        click(scan, R.id.rl_common_right);
        received(device, uuid(0xa001), new byte[]{0x05, 0x03, 0x0f, 1, 3});

        // paired still refers to the pair-list screen's RecyclerView; its first row is Speed, and
        // the delete frame ends with 1, Speed's second head value.
        paired.getChildAt(0).findViewById(R.id.view_item).performClick();
        SensorSettingValueActivity speed = started(SensorSettingValueActivity.class);
        click(speed, R.id.tv_delete_device);
        received(device, uuid(0xa001), new byte[]{0x05, 0x03, 0x01, 1, 1});
        // The child's result is handed to the list screen by hand with the setting screen's result
        // intent; the list drops the speed sensor only after receiving it.
        shadowOf(sensors).receiveResult(speed.getIntent(), Activity.RESULT_OK, shadowOf(speed).getResultIntent());
        until("the speed sensor is gone", () -> names(paired).equals(List.of("Power")));

        // After the deletion row 0 is Power, so this opens the power meter's settings, and its
        // adjust entry leads to the calibration screen.
        paired.getChildAt(0).findViewById(R.id.view_item).performClick();
        click(started(SensorSettingValueActivity.class), R.id.cs_adjust);
        PowerAdjustActivity adjust = started(PowerAdjustActivity.class);
        click(adjust, R.id.tv_adjust);
        received(device, uuid(0xa001), new byte[]{0x05, 0x02, 0x04, 2});
        // The reply repeats Power's 2 and ends with 1; the check below expects the screen to show
        // the adjust_ok text after it.
        device.notify(uuid(0xa002), new byte[]{0x05, 0x03, 0x04, 2, 1});
        TextView result = adjust.findViewById(R.id.tv_adjust_result);
        until("the calibration succeeded", () -> result.isShown()
                && result.getText().toString().equals(adjust.getString(R.string.adjust_ok)));
    }

    /** A sensor frame from the device: scope 0x05, length, these bytes, then the name. */
    private static byte[] fromDevice(String name, int... head) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // Three bytes more than head and name: scope, length and the name's length. Speed has 20
        // head values and a 5-byte name, giving 28 bytes.
        byte[] frame = new byte[head.length + n.length + 3];
        frame[0] = 0x05;
        // The length counts everything after the scope and length bytes, so the 28-byte Speed
        // frame carries 26.
        frame[1] = (byte) (frame.length - 2);
        for (int i = 0; i < head.length; i++) {
            frame[i + 2] = (byte) head[i];
        }
        // The byte count of the UTF-8 name, not its character count, goes here.
        frame[head.length + 2] = (byte) n.length;
        System.arraycopy(n, 0, frame, head.length + 3, n.length);
        return frame;
    }

    /**
     * Collects the tv_name text of each row attached to the RecyclerView, in display order; rows
     * not laid out are missed, and an empty list gives an empty result.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
