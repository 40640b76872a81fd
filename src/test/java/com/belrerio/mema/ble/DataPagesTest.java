/*
 * Three checks on L2 and L1 data pages. The first picks gravel on the sports page screen and waits
 * for that exact frame. The second passes a content-less frame to loadL2 before the summary. The
 * third needs no device or sign-in: it stores L1 page settings with DbUtils.savePageSetting,
 * rebuilds the device view model's items with LocalDataSyncUtils.setL1PageInfo and reads them back
 * by number.
 */
package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SportsPageActivity;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.LocalDataSyncUtils;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With an L2 paired and loaded, on its data pages screen the user picks the gravel pages, and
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
        // The same waits as AppRun.click, for a row that has no id of its own.
        pass(600);
        // The second row is gravel (mode 7); SetSportModeCmd frames it as 09, length 2, 0D, mode.
        modes.getChildAt(1).findViewById(R.id.view_item).performClick();
        // Here the bytes are written out rather than built with the command class, so a change in
        // that command's layout fails this test.
        received(device, uuid(0xa001), new byte[]{0x09, 0x02, 0x0d, 7});
    }

    /**
     * A frame with no content bytes (length 3: length, cid, sid) on the file channel just before
     * the page file's summary: the summary is still read and the load ends.
     */
    @Test
    public void pageFileSummaryIsReadAfterAFrameWithoutContent() throws Exception {
        // loadL2 itself is the check: it times out unless the settings screen shows, which needs
        // the summary after the extra frame to be read.
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:02", "L2 stand-in");
        // Head, length 3, cid 5, sid 7 (no handler), check byte, tail.
        BleRun.loadL2(BleRun.signIn(), device, 0, new byte[]{0x01, 0x03, 0x05, 0x07, 0x00, 0x04});
    }

    /** An L1 item whose name comes in one language only is still listed, under that name, beside the others. */
    @Test
    public void itemNamedInOneLanguageIsListed() {
        // Constant.cusLanguage is a static that FreshProcess does not reset, so it is restored in
        // finally.
        String language = Constant.cusLanguage;
        // With "en", a name in two parts gives its second part, so "平均速度,Avg speed" is listed as
        // "Avg speed". A one-part name such as "Speed" is listed as it stands.
        Constant.cusLanguage = "en";
        try {
            DbUtils.savePageSetting("10401", "[{\"dataName\":\"速度,Speed\",\"dataTypeNo\":1,\"loDataList\":["
                    + "{\"dataTypeNo\":1,\"dataNo\":3,\"dataName\":\"Speed\"},"
                    + "{\"dataTypeNo\":1,\"dataNo\":4,\"dataName\":\"平均速度,Avg speed\"}]}]");
            LocalDataSyncUtils.setL1PageInfo();
            // pageItemMap is keyed by dataNo, so 3 and 4 are the two items stored above.
            ItemInfo speed = ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(3);
            assertNotNull("the one-language item is listed", speed);
            assertEquals("Speed", speed.getName());
            assertEquals("Avg speed", ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(4).getName());
        } finally {
            Constant.cusLanguage = language;
        }
    }
}
