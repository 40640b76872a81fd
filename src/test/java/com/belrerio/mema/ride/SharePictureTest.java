package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ShareRecordPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the user shares a ride as a picture; the app draws the page into a JPEG and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class SharePictureTest {
    @Test
    public void shareRideAsPicture() throws Exception {
        DetailsHomeActivity details = RideDetailTest.openServerRide(AppRun.signIn());
        AppRun.pass(1000);
        AppRun.click(details, R.id.rl_common_right);
        ShareRecordPicActivity share = AppRun.started(ShareRecordPicActivity.class);
        AppRun.pass(1000);
        AppRun.click(share, R.id.ll_share);
        AppRun.pass(1000);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("CHOOSER " + chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("SEND " + send + " " + send.getExtras());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("URI " + uri);
    }
}
