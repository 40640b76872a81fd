/*
 * Opens the share screen from a server ride, through RideDetailTest.openServerRide and the details
 * screen's right title button. It then reads back the JPEG the app hands to the system chooser.
 * sharedPicture() waits for the next started activity and unwraps the chooser's SEND intent. It
 * finds the file in the app's share folder by the last segment of the stream Uri and decodes only
 * the picture's size. The picture test also saves, and the watermark test first moves the pager to
 * its second page.
 */
package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ShareRecordPicActivity;
import com.belrerio.mema.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The user shares a ride as a picture or a watermark; the app draws the page into a JPEG and offers it to other apps. */
@RunWith(RobolectricTestRunner.class)
public class SharePictureTest {
    @Test
    public void shareRideAsPicture() throws Exception {
        ShareRecordPicActivity share = openShare();
        AppRun.click(share, R.id.ll_share);
        // The whole ride card is in the picture, not an empty strip.
        BitmapFactory.Options size = sharedPicture();
        assertTrue(size.outWidth + "x" + size.outHeight, size.outHeight > 200);
        // Save puts the same card into the phone's pictures.
        AppRun.click(share, R.id.ll_save);
        AppRun.until("saved", () -> share.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The watermark page: Next, then More shares its preview, the background picture under the data card. */
    @Test
    public void shareRideAsWatermark() throws Exception {
        ShareRecordPicActivity share = openShare();
        ((ViewPager) share.findViewById(R.id.vp_content)).setCurrentItem(1);
        AppRun.pass(600);
        AppRun.click(share, R.id.tv_next);
        AppRun.click(share, R.id.view_more);
        BitmapFactory.Options size = sharedPicture();
        int picture = share.findViewById(R.id.iv_show).getHeight();
        // The shared picture must be at least as tall as the shown background picture, so that
        // picture is not cut short.
        assertTrue(size.outWidth + "x" + size.outHeight, picture > 0 && size.outHeight >= picture);
    }

    private static ShareRecordPicActivity openShare() throws Exception {
        DetailsHomeActivity details = RideDetailTest.openServerRide();
        // The chart tab shows only once the ride has loaded, so the share screen opens on a loaded
        // ride.
        AppRun.until("the ride is loaded", () -> details.findViewById(R.id.tv_tab_chart).isShown());
        AppRun.click(details, R.id.rl_common_right);
        return AppRun.started(ShareRecordPicActivity.class);
    }

    /** The JPEG the app offers to other apps through the system's chooser; its size. */
    private static BitmapFactory.Options sharedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the intent it found back to this method.
        Intent[] chooser = new Intent[1];
        AppRun.until("the picture is offered", () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(FileUtil.getExternalFilesDir(), "7/share/" + picture.getLastPathSegment());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // Every JPEG starts with the two bytes 0xFF 0xD8.
        assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the size is read back into the options; the bitmap decodeFile returns is not used.
        BitmapFactory.decodeFile(file.getPath(), size);
        return size;
    }
}
