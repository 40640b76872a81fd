package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SportsPageActivity;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6: with an L2 paired and loaded, on its data pages screen the user picks the gravel pages, and
 * the device gets that sport mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPagesTest {
    @Test
    public void gravelPagesAreSelectedOnTheDevice() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:01", "L2 stand-in");
        DeviceSettingActivity settings = BleRun.loadL2(BleRun.signIn(), device);
        click(settings, R.id.ds_page_setting);
        SportsPageActivity pages = started(SportsPageActivity.class);
        RecyclerView modes = pages.findViewById(R.id.rv_content);
        pass(600);
        // The second row is gravel (mode 7); SetSportModeCmd frames it as 09, length 2, 0D, mode.
        modes.getChildAt(1).findViewById(R.id.view_item).performClick();
        received(device, uuid(0xa001), new byte[]{0x09, 0x02, 0x0d, 7});
    }
}
