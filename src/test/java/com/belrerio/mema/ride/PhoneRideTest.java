/*
 * Runs a whole outdoor ride on the phone under Robolectric. Bluetooth and GPS are switched on
 * through shadows. A StandInPeripheral plays the heart-rate strap, and simulated fixes from the
 * LocationManager shadow move the rider north. The gps field is set once by the test and then read
 * by fix(), which ride() calls at set seconds while heartRate() sends the strap's readings every
 * second. The strap is paired before Start so its readings reach the ride. The order start, pause,
 * continue, pause, end decides how many seconds the saved ride holds.
 */
package com.belrerio.mema.ride;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static com.belrerio.standin.device.StandInDevices.uuid;
import static com.belrerio.standin.device.StandInPeripheral.characteristic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppAddSensorActivity;
import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;
import com.belrerio.mema.SensorListActivity;
import com.belrerio.mema.service.SensorControllerService;
import com.belrerio.standin.device.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone as bike computer. From the "me" tab the user opens the ride screen, adds a
 * heart-rate strap, rides outdoors (started after the battery warning, paused, resumed, paused)
 * and saves the ride; it opens with the time, distance and heart rate the strap and the fixes gave.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRideTest {
    private static final double LAT = 47.37;
    /**
     * One degree of latitude is about 111.2 km, so 0.002 degrees is about 222.4 m.
     */
    private static final double STEP = 0.002; // about 222.4 m north

    /**
     * Set by the test before the first fix; fix() reads it and has no other source for it.
     */
    private LocationManager gps;

    @Test
    public void rideOnPhoneIsSavedAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scan and connect permissions let the add-sensor screen find the strap and connect to
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_exercise);
        SensorHomeActivity ride = AppRun.started(SensorHomeActivity.class);
        // the service the ride screen starts, brought up as Android does
        Robolectric.buildService(SensorControllerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The starting fix, at step 0, before the ride begins.
        fix(0);

        StandInPeripheral strap = new StandInPeripheral("C4:00:00:00:15:01", "HRM stand-in")
                .service(uuid(0x180d), characteristic(uuid(0x2a37), PROPERTY_NOTIFY));
        AppRun.click(ride, R.id.iv_setting);
        AppRun.click(AppRun.started(SensorListActivity.class), R.id.rl_add_sensor);
        AppAddSensorActivity add = AppRun.started(AppAddSensorActivity.class);
        // Advertises at -60 dBm so that the add screen's scan lists the strap.
        strap.advertise(-60);
        RecyclerView found = add.findViewById(R.id.rv_sensor);
        AppRun.until("the strap is listed", () -> found.getChildCount() == 1);
        AppRun.pass(600);
        found.getChildAt(0).findViewById(R.id.view_item).performClick();
        AppRun.click(add, R.id.tv_confirm);
        // heartRate() returns false until the app has subscribed, so this waits for the
        // subscription and then sends a first 120 bpm.
        AppRun.until("the app listens to the strap", () -> heartRate(strap, 120));

        AppRun.click(ride, R.id.tv_start);
        // Closing the battery warning that Start shows lets the ride begin.
        AppRun.clickInDialog(R.id.tv_close);
        // First part: 120 bpm for 10 s, with fixes one and two steps north.
        ride(strap, 120, 10, 1, 2);
        AppRun.click(ride, R.id.iv_pause);
        // The pause lasts 5 s, and these seconds must not count toward the 16 s of riding.
        AppRun.pass(5000);
        AppRun.click(ride, R.id.iv_continue);
        ride(strap, 150, 6, 3, 4);
        AppRun.click(ride, R.id.iv_pause);
        AppRun.click(ride, R.id.iv_end);
        // The second item of the end dialog saves the ride.
        AppRun.clickInDialog(R.id.tv_item_2);

        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        TextView distance = details.findViewById(R.id.tv_details_total_distance);
        AppRun.until("the ride shows", () -> distance != null && distance.getText().length() > 0);
        // 10 s and 6 s between the taps; four steps of 222.4 m
        assertEquals("00:00:16", text(details, R.id.tv_activity_time));
        // Four steps of about 222.4 m make 889.6 m, shown as 0.89 km.
        assertEquals("0.89", distance.getText().toString());
        AppRun.click(details, R.id.tv_tab_chart);
        View heart = details.findViewById(R.id.ccv_chart_heart_rate);
        assertTrue(heart.isShown());
        String max = ((TextView) heart.findViewById(R.id.tv_chart_item1)).getText().toString();
        String avg = ((TextView) heart.findViewById(R.id.tv_chart_item2)).getText().toString();
        // The highest reading is the 150 bpm of the second part.
        assertTrue(max, max.endsWith(":150"));
        int average = Integer.parseInt(avg.substring(avg.indexOf(':') + 1));
        // The average must lie strictly between 120 and 150, because both parts sent readings.
        assertTrue(avg, average > 120 && average < 150);
    }

    /**
     * Rides on until this many seconds lie between the tap before and the tap after (each tap
     * waits 600 ms before and 200 ms after): the strap sends this heart rate every second, and
     * the phone gets these fixes, a step north each, at 2 s and at 4 s.
     */
    private void ride(StandInPeripheral strap, int bpm, int seconds, int firstFix, int secondFix) {
        // For 10 seconds the gap is 200 ms after the tap, nine passes of 1000 ms, the final 200 ms
        // and the next tap's 600 ms, which makes 10000 ms. For 6 seconds the same sum makes 6000
        // ms.
        for (int s = 1; s < seconds; s++) {
            heartRate(strap, bpm);
            // Fixes go in on the second and fourth pass, so each part moves the rider two steps,
            // four in all.
            if (s == 2) {
                fix(firstFix);
            } else if (s == 4) {
                fix(secondFix);
            }
            AppRun.pass(1000);
        }
        AppRun.pass(200);
    }

    /** One heart-rate measurement (flags 0: 8-bit value); false while the app has not subscribed. */
    private static boolean heartRate(StandInPeripheral strap, int bpm) {
        try {
            strap.notify(uuid(0x2a37), new byte[]{0, (byte) bpm});
            return true;
        } catch (IllegalStateException notYet) {
            return false;
        }
    }

    private void fix(int steps) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Each step moves STEP degrees north at a fixed longitude, so the distance comes from
        // latitude alone.
        fix.setLatitude(LAT + steps * STEP);
        fix.setLongitude(8.54);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        // Both clocks are read now, so each fix carries the current time when it is delivered.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
    }

    private static String text(DetailsHomeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
