package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.L2PageManageActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SportsPageActivity;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.LocalDataSyncUtils;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        pass(600);
        // The second row is gravel (mode 7); SetSportModeCmd frames it as 09, length 2, 0D, mode.
        modes.getChildAt(1).findViewById(R.id.view_item).performClick();
        received(device, uuid(0xa001), new byte[]{0x09, 0x02, 0x0d, 7});
    }

    /**
     * A frame with no content bytes (length 3: length, cid, sid) on the file channel just before
     * the page file's summary: the summary is still read and the load ends.
     */
    @Test
    public void pageFileSummaryIsReadAfterAFrameWithoutContent() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:02", "L2 stand-in");
        // Head, length 3, cid 5, sid 7 (no handler), check byte, tail.
        BleRun.loadL2(BleRun.signIn(), device, 0, new byte[]{0x01, 0x03, 0x05, 0x07, 0x00, 0x04});
    }

    /**
     * The device's page file shows road mode's navigation page (8), stored in chart style: on the
     * page screen it opens as the chart.
     */
    @Test
    public void navigationPageOpensInItsStoredChartStyle() throws Exception {
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:03", "L2 stand-in");
        // The summary offers the page file (type 3, 16 bytes); the frame at offset 0 holds them
        // (mode 1; one page, page 8 shown with flag 01; page 8 in style 1 with two items) and an
        // empty frame at 16 ends it.
        byte[] file = {0, 0, 0, 0, 16, 3, 0, 0, 1, 4, 0, 1, 1, 0x48, 6, 0, 2, 8, 0x12, 0, 0};
        DeviceSettingActivity settings = BleRun.loadL2(BleRun.signIn(), device, 0,
                fileFrame(0, new byte[]{3, 0, 1, 0, 0, 0, 16, 0, 0, 0, 0, 0}),
                fileFrame(1, file), fileFrame(1, new byte[]{0, 0, 0, 16, 0}));
        click(settings, R.id.ds_page_setting);
        SportsPageActivity pages = started(SportsPageActivity.class);
        RecyclerView modes = pages.findViewById(R.id.rv_content);
        pass(600);
        modes.getChildAt(0).findViewById(R.id.iv_config).performClick();
        L2PageManageActivity manage = started(L2PageManageActivity.class);
        pass(600);
        assertTrue("the chart shows", manage.findViewById(R.id.iv_chart).isShown());
    }

    /** A frame on the file channel: head, length, cid 5, this sid, the content, check byte, tail. */
    private static byte[] fileFrame(int sid, byte[] content) {
        List<Byte> f = new ArrayList<>();
        f.add((byte) 0x01);
        f.add((byte) (3 + content.length));
        f.add((byte) 0x05);
        f.add((byte) sid);
        for (byte b : content) {
            f.add(b);
        }
        f.add((byte) AppUtils.crc1(f));
        f.add((byte) 0x04);
        return AppUtils.listTobyteArr(f);
    }

    /** An L1 item whose name comes in one language only is still listed, under that name, beside the others. */
    @Test
    public void itemNamedInOneLanguageIsListed() {
        String language = Constant.cusLanguage;
        Constant.cusLanguage = "en";
        try {
            DbUtils.savePageSetting("10401", "[{\"dataName\":\"速度,Speed\",\"dataTypeNo\":1,\"loDataList\":["
                    + "{\"dataTypeNo\":1,\"dataNo\":3,\"dataName\":\"Speed\"},"
                    + "{\"dataTypeNo\":1,\"dataNo\":4,\"dataName\":\"平均速度,Avg speed\"}]}]");
            LocalDataSyncUtils.setL1PageInfo();
            ItemInfo speed = ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(3);
            assertNotNull("the one-language item is listed", speed);
            assertEquals("Speed", speed.getName());
            assertEquals("Avg speed", ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(4).getName());
        } finally {
            Constant.cusLanguage = language;
        }
    }
}
