/*
 * Opens a ride from the home list against the "ride" server directory and checks the details
 * screen, its chart tab, the track replay and the screen recorder. openServerRide is the shared
 * path: it waits until the home list holds two items, scrolls to position 1 so that a view holder
 * exists, taps it and returns the started details activity. The recorder test binds RecordService
 * through Robolectric's shadows. It then runs the save, the capture result and back in that order,
 * because each step depends on the one before.
 */
package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.TrackPlayActivity;
import com.belrerio.mema.service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A ride in the home list opens with the server's summary, its lap, its route and its charts. */
@RunWith(RobolectricTestRunner.class)
public class RideDetailTest {
    @Test
    public void openRideFromHomeList() throws Exception {
        DetailsHomeActivity details = openServerRide();
        TextView distance = details.findViewById(R.id.tv_details_total_distance);
        // The summary fills in after the server answers, so the distance is polled; contentEquals
        // compares the CharSequence without building a String.
        AppRun.until("the summary", () -> distance != null && "42.20".contentEquals(distance.getText()));
        assertEquals("01:30:00", text(details, R.id.tv_activity_time));
        assertEquals("28.1", text(details, R.id.tv_avg_speed));
        // The ride has no laps: its one lap row is the whole ride.
        assertEquals("28.1", text(details, R.id.tv_record_lap_speed));
        assertEquals("321", text(details, R.id.tv_rise_all));
        // isShown is true only when the view and all its ancestors are visible, so this proves the
        // map block is actually displayed.
        assertTrue(details.findViewById(R.id.rl_map).isShown());

        AppRun.click(details, R.id.tv_tab_chart);
        // Each chart must be shown once the chart tab is selected; the resource entry name is the
        // failure message, so a failing assert names the chart.
        for (int chart : new int[]{R.id.ccv_chart_speed, R.id.ccv_chart_altitude, R.id.ccv_chart_heart_rate, R.id.sv_slope, R.id.hr_zone}) {
            assertTrue(details.getResources().getResourceEntryName(chart), details.findViewById(chart).isShown());
        }
        // The ride has no power samples.
        assertEquals(View.GONE, details.findViewById(R.id.ccv_chart_power).getVisibility());
    }

    /** A ride with a single fix plays its track from start to end. */
    @Test
    public void playTrackWithOneFix() throws Exception {
        RecyclerView list = AppRun.signIn("ride").findViewById(R.id.rvHome);
        // Two items: the ride is at position 1, so position 0 holds some other row.
        AppRun.until("the ride is listed", () -> list.getAdapter().getItemCount() == 2);
        // The server directory is switched only after the list has loaded, so the details request
        // is answered with the one-fix ride.
        AppRun.server("ride/one-point");
        list.scrollToPosition(1);
        AppRun.pass(600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        TextView distance = details.findViewById(R.id.tv_details_total_distance);
        AppRun.until("the summary", () -> distance != null && "42.20".contentEquals(distance.getText()));

        AppRun.click(details, R.id.iv_play_map);
        TrackPlayActivity play = AppRun.started(TrackPlayActivity.class);
        AppRun.click(play, R.id.iv_start);
        View start = play.findViewById(R.id.iv_start);
        // Playing hides the start button; it becoming visible again below means the one-fix track
        // ran to its end.
        assertEquals(View.INVISIBLE, start.getVisibility());
        AppRun.until("the track has played", () -> start.getVisibility() == View.VISIBLE);
    }

    /** Back while the replay is being recorded stops the recording service. */
    @Test
    public void backWhileRecordingStopsRecorder() throws Exception {
        AppRun.click(openServerRide(), R.id.iv_play_map);
        TrackPlayActivity play = AppRun.started(TrackPlayActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.buildService(RecordService.class).create().get().onBind(new Intent()));
        AppRun.click(play, R.id.tv_save);
        // The user allows the screen capture.
        shadowOf(play).receiveResult(shadowOf(play).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppRun.pass(200);
        // After 200 ms, the next started service must be RecordService.
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        play.onBackPressed();
        assertTrue(play.isFinishing());
        // Back only marks the activity as finishing, so the test calls onDestroy itself before
        // looking for the stopped service.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(play);
        Intent stopped = shadowOf(app).getNextStoppedService();
        // A missing stopped service is mapped to null, so the assert fails with a message instead
        // of a NullPointerException.
        assertEquals(RecordService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
    }

    /** Signs in; the user taps the ride the server lists on the home screen. */
    static DetailsHomeActivity openServerRide() throws Exception {
        RecyclerView list = AppRun.signIn("ride").findViewById(R.id.rvHome);
        AppRun.until("the ride is listed", () -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1);
        // Scrolling and then pausing lets the row at position 1 be laid out, so its view holder is
        // not null when it is tapped.
        AppRun.pass(600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return AppRun.started(DetailsHomeActivity.class);
    }

    /**
     * Returns the current text as a String; the id must name a TextView or the cast throws.
     */
    private static String text(DetailsHomeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
