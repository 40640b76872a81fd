/*
 * Signs in against the start/update server responses, waits for the update dialog and checks that
 * it shows the notes and cannot be dismissed. It then confirms and waits for the install intent.
 * Package installs are allowed on the shadow package manager beforehand, so the app can go
 * straight to the installer.
 */
package com.belrerio.mema.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.R;
import com.belrerio.mema.dialog.AppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * After the log-in the app asks the server for a new version; a forced update (isUpgrade 2)
 * shows the update dialog with the notes and no way to cancel; confirming downloads the package
 * and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppRun.signIn("start/update");
        AppRun.until("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster ride sync", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(update).isCancelable());

        AppRun.clickInDialog(R.id.tv_confirm);
        // A one-slot array, because the lambda can capture only effectively final locals yet must
        // hand the intent out.
        Intent[] install = new Intent[1];
        // Each poll drains every started activity and keeps the one with the APK MIME type, so
        // other screens started along the way are skipped.
        AppRun.until("the installer is started", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(i.getType())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        assertTrue(install[0].getData().toString().endsWith(".apk"));
        // The progress text is read after the installer starts, so it shows the finished download.
        assertEquals("100%", ((TextView) update.findViewById(R.id.tv_progress)).getText().toString());
    }
}
