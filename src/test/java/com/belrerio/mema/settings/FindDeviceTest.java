/*
 * Checks that FindDeviceActivity's sound button publishes the find-device command to the signed-in
 * user's device topic on the MQTT broker. A Paho client, subscribed before the screen opens,
 * collects payloads in a queue. The first payload must equal the bytes built from FindDevCmd.
 */
package com.belrerio.mema.settings;

import static org.junit.Assert.assertArrayEquals;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.FindDeviceActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.command.FindDevCmd;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Find the device: its sound button sends the find-device command to the user's device through
 * the MQTT broker (a plain MQTT client plays the device here). Nothing in the app opens this
 * screen (PersonInfoFragment's row for it has no listener), so it is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {

    @Test
    public void soundButtonSendsTheFindCommandToTheUsersDevice() throws Exception {
        // Sign-in comes first, because the topic the app publishes to belongs to the signed-in
        // user.
        AppRun.signIn();
        // MemoryPersistence keeps the client's in-flight state in memory, so no files are written.
        MqttClient device = new MqttClient(Constant.mqttServer, "bike-computer", new MemoryPersistence());
        device.connect();
        // Paho calls the listener on its own thread, so payloads go through a thread-safe blocking
        // queue.
        BlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        device.subscribe("device/7", (topic, m) -> got.add(m.getPayload()));

        FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
        AppRun.click(find, R.id.tv_play_voice);
        AppRun.until("the device gets the command", () -> !got.isEmpty());
        // The expected bytes are built from FindDevCmd's PDU bits through AppUtils.listTobyteArr.
        // poll takes the first message received.
        assertArrayEquals(AppUtils.listTobyteArr(new FindDevCmd().makePduBits()), got.poll());
    }
}
