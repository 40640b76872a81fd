/*
 * Drives the route flow from the home screen: open the route tab and the library, pick the only
 * route, open its detail and press send. The app then prepares a GPX file under the user's folder
 * and announces it on a005. The test reads that same file to build the expected frames, so it
 * checks that the summary and the first requested piece match what the app wrote, not a fixed
 * resource.
 */
package com.belrerio.mema.ble;

import static com.belrerio.mema.AppRun.click;
import static com.belrerio.mema.AppRun.pass;
import static com.belrerio.mema.AppRun.started;
import static com.belrerio.mema.AppRun.until;
import static com.belrerio.mema.ble.BleRun.frame;
import static com.belrerio.mema.ble.BleRun.received;
import static com.belrerio.standin.device.StandInDevices.uuid;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.ble.command.SendAFlamCmd;
import com.belrerio.mema.ble.command.SendFileSummaryCmd;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.standin.device.StandInDevices;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * With an L2 loaded, the user opens a route from the route library and sends it to the
 * device; the device asks for the route file piece by piece and gets the app's route file.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteToDeviceTest {
    @Test
    public void routeFileReachesTheDevice() throws Exception {
        HomeActivity home = BleRun.signIn();
        StandInPeripheral device = StandInDevices.bikeComputer("C4:00:00:00:40:02", "L2 stand-in");
        BleRun.loadL2(home, device);

        click(home, R.id.bv_home_item5);
        click(home, R.id.iv_route_list);
        RecyclerView list = started(RouteManageActivity.class).findViewById(R.id.rv_content);
        until("the route library lists the route", () -> list.getChildCount() == 1);
        // Lets pending work run for 600 ms after the row appears and before it is clicked.
        pass(600);
        list.getChildAt(0).performClick();
        RouteDetailMapBoxActivity detail = started(RouteDetailMapBoxActivity.class);
        until("the route shows", () -> "Lake Loop".contentEquals(((TextView) detail.findViewById(R.id.tv_name)).getText()));
        // A longer pause after the name shows, before sending, gives the detail screen time to
        // finish loading the route.
        pass(3000);
        click(detail, R.id.view_send_dev);

        // The app announces the route file it prepared for the device; the device asks for its
        // first 128 bytes and gets them.
        File sent = new File(FileUtil.getExternalFilesDir(), "7/gpx_no_ele/R41.gpx");
        // length() is 0 while the file does not exist, so this also waits for the file to be
        // created. Waiting for more than 200 bytes keeps the test from reading a file the app has
        // only begun to write.
        until("the route file is prepared", () -> sent.length() > 200);
        byte[] file = Files.readAllBytes(sent.toPath());
        // The expected summary uses 0 as its first argument, the file's length, R41.gpx and the
        // file's content.
        received(device, uuid(0xa005), frame(new SendFileSummaryCmd(0, file.length, "R41.gpx", file)));
        // 128 needs the cast because it exceeds Java's signed byte range; it is the size of the
        // piece the device asks for.
        device.notify(uuid(0xa006), new byte[]{0x01, 0x07, 0x05, 0x01, 0, 0, 0, 0, (byte) 128, 0x04});
        // The first piece is numbered 0 and holds the file's first 128 bytes; the wait above
        // guarantees the file is longer than that.
        received(device, uuid(0xa005), frame(new SendAFlamCmd(0, Arrays.copyOf(file, 128))));
    }
}
