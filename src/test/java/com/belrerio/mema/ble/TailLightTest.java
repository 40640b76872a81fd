package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import android.view.View;

import com.belrerio.mema.LedSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The user adds a B1 tail light; LedController connects it, the light reports its state, the
 * light's screen shows it connected, and switching the turn pulse on there writes that command to
 * the light.
 */
@RunWith(RobolectricTestRunner.class)
public class TailLightTest {
    @Test
    public void connectAndSwitchTurnPulse() throws Exception {
        StandInPeripheral light = StandInDevices.tailLight("C4:00:00:00:30:01", "B1 stand-in");
        LedSettingActivity screen = BleRun.addDevice(BleRun.signIn(), R.id.view_dev_b1, light,
                LedSettingActivity.class);

        // The light is asked for its state first, with no data after cid 0x05 and sid 0x03.
        received(light, uuid(0xb001), frame(0x05, 0x03));
        // State 0 (working), firmware 1.4.12.
        light.notify(uuid(0xb002), frame(0x05, 0x03, 0, 1, 4, 12));
        // It answers the app's follow-up query of its pulse display mode (mode 0).
        received(light, uuid(0xb001), frame(0x0b, 0x01));
        light.notify(uuid(0xb002), frame(0x0b, 0x01, 0));
        until("the light's switches show", () -> {
            View turn = screen.findViewById(R.id.tb_smart_turn);
            return turn != null && turn.isShown();
        });

        screen.findViewById(R.id.tb_smart_turn).performClick();
        // The data byte 1 is the switch's new on state after the click.
        received(light, uuid(0xb001), frame(0x06, 0x0c, 1));
    }

    /** A light frame: head, length, cid, sid, data, the app's check byte, tail. */
    private static byte[] frame(int... body) {
        List<Byte> b = new ArrayList<>();
        for (int x : body) {
            b.add((byte) x);
        }
        // The steps must come in this order: the check byte covers only cid, sid and data, and the
        // length inserted after it counts those plus the check byte. For example, frame(0x05,
        // 0x03) gives 01, 03, 05, 03, crc, 04.
        b.add((byte) AppUtils.crc(b));
        b.add(0, (byte) b.size());
        b.add(0, (byte) 0x01);
        b.add((byte) 0x04);
        return AppUtils.listTobyteArr(b);
    }
}
