/*
 * A marked-point auto-lap on an L2. BleRun.loadL2 is given a firmware patch high enough for the
 * new auto-lap. The device answers the app's own auto-lap query, and the user goes from device
 * settings through ride settings and auto-lap to the map, where a place search moves the point.
 * The frame the device must get is built with SetAutoLapCmd itself, so the test follows the app's
 * encoding.
 */
package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AutoLapActivity;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.MarkLapPointMapboxActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RideSettingsActivity;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.ble.command.QueryAutoLapCmd;
import com.belrerio.mema.ble.command.SetAutoLapCmd;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Auto-lap at a marked point (Mapbox path): with an L2 whose firmware takes the new auto-lap,
 * the user opens the point from the auto-lap screen, moves it to a searched place on the map and
 * confirms; the device gets the point and the auto-lap screen shows the point's address.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLapPointTest {
    @Test
    public void pointChosenOnTheMapReachesTheDevice() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:50:01", "L2 stand-in");
        // A blePatch of 15 gives BLE firmware 2.1.15, above the 2.1.14 named in BleRun, so ride
        // settings offer the new auto-lap entry.
        DeviceSettingActivity settings = BleRun.loadL2(BleRun.signIn(), device, 15);
        // Auto-lap on, at a marked point (0xB0), 30 min, 5 km, at 8.5417 E 47.3769 N (1e-7 degrees).
        received(device, uuid(0xa001), frame(new QueryAutoLapCmd()));
        // The answer is sent only after the app's query has been seen, as a device would answer.
        device.notify(uuid(0xa002), new byte[]{0x04, 18, 0x0f, (byte) 0xb0, 0, 0, 0x07, 0x08, 0, 0, 0x13, (byte) 0x88,
                0x05, 0x17, 0x5c, 0x28, 0x1c, 0x3d, 0x24, 0x28});
        click(settings, R.id.ds_ride_setting);
        click(started(RideSettingsActivity.class), R.id.view_auto_lap_new);
        AutoLapActivity autoLap = started(AutoLapActivity.class);
        click(autoLap, R.id.view_mark_address);
        MarkLapPointMapboxActivity map = started(MarkLapPointMapboxActivity.class);

        // Editing is entered before the search, the order a user follows on the map.
        click(map, R.id.tv_edit);
        click(map, R.id.iv_search);
        PoiSearchActivity search = started(PoiSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("Lakeside");
        RecyclerView hits = search.findViewById(R.id.rv_content);
        // Search hits come from the network on a real thread. The check needs exactly one row,
        // with the searched name.
        until("the place is found", () -> hits.getChildCount() == 1
                && "Lakeside".contentEquals(((TextView) hits.getChildAt(0).findViewById(R.id.tv_content)).getText()));
        pass(600);
        // The same waits as AppRun.click, for a row that has no id of its own.
        hits.getChildAt(0).performClick();
        // The result is passed by hand: the map receives the result code and intent the search
        // screen set on the tap, under the search screen's intent.
        shadowOf(map).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        TextView address = map.findViewById(R.id.tv_address);
        // The address changes only once the map has handled the returned place, so it is awaited.
        until("the point's address", () -> "Lakeside Quay".contentEquals(address.getText()));
        click(map, R.id.tv_confirm);

        // Expected setting: on, type 3, 1800 s (30 min) and 5000 m (5 km), as the device reported.
        // The point is in 1e-7 degrees: 473900000 is 47.39 N and 85500000 is 8.55 E, the searched
        // place rather than the point the device first sent.
        AutoLapSetting point = new AutoLapSetting();
        point.setState(1);
        point.setType(3);
        point.setTime(1800);
        point.setDistance(5000);
        point.setLat(473900000);
        point.setLng(85500000);
        // received() also accepts the frame split across consecutive 20-byte writes.
        received(device, uuid(0xa001), frame(new SetAutoLapCmd(point)));
        // Read without waiting: by the time the frame has been seen, the auto-lap screen already
        // shows the address.
        assertEquals("Lakeside Quay", ((TextView) autoLap.findViewById(R.id.tv_mark_address)).getText().toString());
    }
}
