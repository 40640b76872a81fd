/*
 * Drives the import screen end to end through AppRun. pick() signs in, opens the import screen and
 * answers its file picker with a file, and then each test taps upload. The good file has its CRC
 * trailer zeroed first. The test then checks three things: the copy the app keeps carries a
 * recomputed CRC, the upload request holds the decoded summary, and the details screen shows the
 * distance. A file that is not FIT must leave the user on the import screen with a toast and the
 * progress bar hidden.
 */
package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.AddRecordActivity;
import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.FileUtil;
import com.garmin.fit.CRC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The user imports a FIT file from the "me" tab; the app mends its CRC, decodes it, uploads it
 * through the object store and the server, and opens the ride from the phone's own tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRideTest {
    /**
     * Each test gets a fresh folder, so pick() can create ride.fit there without clashing with an
     * earlier run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importFitFile() throws Exception {
        byte[] fit = Files.readAllBytes(new File("src/test/resources/ride/ride.fit").toPath());
        fit[fit.length - 2] = fit[fit.length - 1] = 0; // the CRC trailer was left blank
        AddRecordActivity add = pick(fit);
        AppRun.click(add, R.id.tv_upload);

        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        String ride = AppRun.sent("uploadRidingData");
        // Distance is in metres and speed in tenths of km/h, as the decode rules give them.
        // activityDate is the start in milliseconds, and timeZone 7200 is two hours in seconds.
        for (String value : new String[]{"\"distance\":72,", "\"avgSpeed\":288,", "\"activityTime\":9,", "\"totalTime\":14",
                "\"activityDate\":1714550400000,", "\"timeZone\":7200,", "\"dataSource\":3,", "\"fitUrl\":\"https://"}) {
            assertTrue(value + " in " + ride, ride.contains(value));
        }
        byte[] kept = Files.readAllBytes(new File(FileUtil.getExternalFilesDir(), "7/import_fit/ride.fit").toPath());
        // A FIT file ends with a two-byte CRC over every byte before it. Recomputing it here shows
        // that the app rewrote the blank trailer.
        int crc = 0;
        for (int i = 0; i < kept.length - 2; i++) {
            crc = CRC.get16(crc, kept[i]);
        }
        // The CRC is stored low byte first: the low byte is second to last and the high byte is
        // last.
        assertEquals(crc, (kept[kept.length - 1] & 0xff) << 8 | (kept[kept.length - 2] & 0xff));
        TextView distance = details.findViewById(R.id.tv_details_total_distance);
        // 72 m is shown in kilometres with two decimals, 0.07.
        AppRun.until("the ride shows", () -> distance != null && "0.07".contentEquals(distance.getText()));
    }

    /** A file that holds no ride is refused, and the user can pick another. */
    @Test
    public void fileWithoutRideIsRefused() throws Exception {
        AddRecordActivity add = pick("no ride here".getBytes());
        AppRun.click(add, R.id.tv_upload);
        // The refusal is the toast carrying the text of CODE_130001.
        AppRun.until("the refusal", () -> add.getString(R.string.CODE_130001).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, add.findViewById(R.id.pb_progress).getVisibility());
    }

    /** Signs in, opens the import screen from the "me" tab and picks a file ride.fit with these bytes. */
    private AddRecordActivity pick(byte[] bytes) throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_add_activity);
        AddRecordActivity add = AppRun.started(AddRecordActivity.class);
        File picked = tmp.newFile("ride.fit");
        Files.write(picked.toPath(), bytes);
        AppRun.click(add, R.id.ll_select_file);
        // Answers the picker that the screen started with RESULT_OK and the picked file's Uri, as
        // the system would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Gives the screen time to take in the picked file before the caller taps upload.
        AppRun.pass(500);
        return add;
    }
}
