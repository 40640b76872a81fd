package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ShareRecordPicActivity;
import com.belrerio.mema.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J12: the user shares a ride as a picture; the app draws the page into a JPEG and offers it to other apps. */
@RunWith(RobolectricTestRunner.class)
public class SharePictureTest {
    @Test
    public void shareRideAsPicture() throws Exception {
        DetailsHomeActivity details = RideDetailTest.openServerRide();
        AppRun.until("the ride is loaded", () -> details.findViewById(R.id.tv_tab_chart).isShown());
        AppRun.click(details, R.id.rl_common_right);
        ShareRecordPicActivity share = AppRun.started(ShareRecordPicActivity.class);
        AppRun.click(share, R.id.ll_share);

        Application app = RuntimeEnvironment.getApplication();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(FileUtil.getExternalFilesDir(), "7/share/" + picture.getLastPathSegment());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        // The whole ride card is in the picture, not an empty strip.
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(file.getPath(), size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outHeight > 200);
    }
}
