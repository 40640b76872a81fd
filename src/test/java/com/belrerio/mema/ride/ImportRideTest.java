package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belrerio.mema.AddRecordActivity;
import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** J10: the user imports a FIT file from the "me" tab; the app uploads it and opens the ride. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.class)
public class ImportRideTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importFitFile() throws Exception {
        HomeActivity home = AppRun.signIn();
        AppRun.server("ride");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_add_activity);
        AddRecordActivity add = AppRun.started(AddRecordActivity.class);

        // The picked file's CRC trailer is damaged; the import writes the right one.
        byte[] fit = Files.readAllBytes(new File("src/test/resources/ride/ride.fit").toPath());
        fit[fit.length - 1] = fit[fit.length - 2] = 0;
        File picked = tmp.newFile("ride.fit");
        Files.write(picked.toPath(), fit);
        AppRun.click(add, R.id.ll_select_file);
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.pass(500);
        assertEquals("ride.fit", ((TextView) add.findViewById(R.id.tv_file_name)).getText().toString());
        AppRun.click(add, R.id.tv_upload);

        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        AppRun.pass(2000);
        System.out.println("DIST " + ((TextView) details.findViewById(R.id.tv_details_total_distance)).getText());
        File rec = new File(System.getProperty("mema.standin.received"));
        System.out.println(new String(Files.readAllBytes(new File(rec, "requests.log").toPath())));
    }
}
