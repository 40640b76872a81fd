/*
 * Checks the find-device screen in two ways: the sound button's command arriving over MQTT, and
 * the position request sent to the server for a device the user added. The first test subscribes
 * its own MQTT client to the device topic before the screen is built, so the published payload is
 * queued when it arrives. The second test first adds a device through the type picker and the
 * search list, because the screen asks about the device that is already added. Both tests build
 * FindDeviceActivity with Robolectric instead of reaching it by a tap.
 */
package com.belrerio.mema.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.FindDeviceActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SearchDeviceActivity;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.ble.command.FindDevCmd;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.standin.device.StandInDevices;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Find the device: its sound button sends the find-device command to the user's device through
 * the MQTT broker (a plain MQTT client plays the device here, signed in as the user). Nothing in
 * the app opens this screen (PersonInfoFragment's row for it has no listener), so it is started
 * directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {

    @Test
    public void soundButtonSendsTheFindCommandToTheUsersDevice() throws Exception {
        AppRun.signIn();
        MqttClient device = new MqttClient(Constant.mqttServer, "bike-computer", new MemoryPersistence());
        MqttConnectOptions user = new MqttConnectOptions();
        user.setUserName("7");
        user.setPassword("ble-session".toCharArray());
        // The client connects to the app's broker with user name "7", which matches the suffix of
        // the topic device/7 it listens on.
        device.connect(user);
        BlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        // Subscribing before the screen exists means no command can be published before someone is
        // listening; the callback only queues the payload.
        device.subscribe("device/7", (topic, m) -> got.add(m.getPayload()));

        FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
        AppRun.click(find, R.id.tv_play_voice);
        AppRun.until("the device gets the command", () -> !got.isEmpty());
        // The payload must match a new FindDevCmd's PDU bits converted to bytes, compared byte for
        // byte; poll takes the first message received.
        assertArrayEquals(AppUtils.listTobyteArr(new FindDevCmd().makePduBits()), got.poll());
    }

    /** The screen asks the server for the position of the device the user added. */
    @Test
    public void positionIsAskedForTheUsersDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Scan and connect permissions, an enabled adapter and an enabled GPS provider are all set
        // before the device search starts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = AppRun.signIn();
        AppRun.click(home, R.id.view_dev_empty);
        AppRun.click(AppRun.started(SelectDeviceTypeActivity.class), R.id.view_dev_l1);
        SearchDeviceActivity search = AppRun.started(SearchDeviceActivity.class);
        // The bike computer advertising at RSSI -60 should be the only row the search list shows.
        StandInDevices.bikeComputer("C4:00:00:00:10:01", "L1 stand-in").advertise(-60);
        RecyclerView list = search.findViewById(R.id.rv_content);
        AppRun.until("the device is listed", () -> list.getChildCount() == 1);
        AppRun.pass(600);
        list.getChildAt(0).performClick();
        // Tapping the row leads to that device's settings screen.
        AppRun.started(DeviceSettingActivity.class);

        Robolectric.buildActivity(FindDeviceActivity.class).setup();
        AppRun.pass(1000);
        String sent = AppRun.sent("selectDeviceLatlon");
        // The built activity is not kept. After one second, the request body must carry the added
        // device's MAC and the model 10401.
        assertTrue(sent, sent.contains("\"mac\":\"C4:00:00:00:10:01\"") && sent.contains("\"model\":\"10401\""));
    }
}
