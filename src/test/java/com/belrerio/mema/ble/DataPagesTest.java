package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SportsPageActivity;
import com.belrerio.mema.ble.command.GetDevInfoCmd;
import com.belrerio.mema.ble.command.PairCmd;
import com.belrerio.mema.ble.command.QueryPwLockStateCmd;
import com.belrerio.mema.ble.command.QuerySportModeCmd;
import com.belrerio.mema.ble.command.ReadCommonSummaryCmd;
import com.belrerio.mema.ble.command.ReadDevStateCmd;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J6: an L2 is paired and goes through the whole load the app runs after connecting (state, pairing,
 * lock, information, first settings, sport mode, page file); then on its data pages screen the user
 * picks the gravel pages, and the device gets that sport mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPagesTest {
    @Test
    public void gravelPagesAreSelectedOnTheDevice() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:01", "L2 stand-in");
        DeviceSettingActivity settings = BleRun.addDevice(BleRun.signIn(), R.id.view_dev_l2, device,
                DeviceSettingActivity.class);

        // State 0, GD 1.0.0, BLE 2.1.0; paired on the device; no PIN lock.
        received(device, uuid(0xa005), frame(new ReadDevStateCmd()));
        device.notify(uuid(0xa006), new byte[]{0x01, 0x09, 0x05, 0x03, 0, 1, 0, 0, 2, 1, 0, 0x04});
        received(device, uuid(0xa007), frame(new PairCmd()));
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, (byte) 0x87});
        received(device, uuid(0xa007), frame(new QueryPwLockStateCmd()));
        device.notify(uuid(0xa008), new byte[]{0x01, 0x01, 0x00});
        received(device, uuid(0xa001), new GetDevInfoCmd().makePduBits().getData());
        device.notify(uuid(0xa002), new byte[]{0x01, 10, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0});
        // Riding in mode 1 (road); the page file is not offered (can't upload), which ends the load.
        received(device, uuid(0xa001), frame(new QuerySportModeCmd()));
        device.notify(uuid(0xa002), new byte[]{0x04, 0x02, 0x0b, 1});
        received(device, uuid(0xa012), frame(new ReadCommonSummaryCmd(3, "L2_PAGE_INFO.data", 0)));
        device.notify(uuid(0xa013), fileSummary(3));

        until("the device's settings show", () -> settings.findViewById(R.id.ds_page_setting) != null
                && settings.findViewById(R.id.ds_page_setting).isShown());
        click(settings, R.id.ds_page_setting);
        SportsPageActivity pages = started(SportsPageActivity.class);
        RecyclerView modes = pages.findViewById(R.id.rv_content);
        pass(600);
        // The second row is gravel (mode 7); SetSportModeCmd frames it as 09, length 2, 0D, mode.
        modes.getChildAt(1).findViewById(R.id.view_item).performClick();
        received(device, uuid(0xa001), new byte[]{0x09, 0x02, 0x0d, 7});
    }

    /** The device's answer on the common-file channel: file type, not offered, size 0. */
    private static byte[] fileSummary(int type) {
        List<Byte> f = new ArrayList<>();
        f.add((byte) 0x01);
        f.add((byte) 15);
        f.add((byte) 0x05);
        f.add((byte) 0x00);
        f.add((byte) type);
        for (int i = 0; i < 11; i++) {
            f.add((byte) 0);
        }
        f.add((byte) AppUtils.crc1(f));
        f.add((byte) 0x04);
        return AppUtils.listTobyteArr(f);
    }
}
