package com.belrerio.mema.ble;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SearchDeviceActivity;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.ble.base.BaseCommand;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.standin.StandInServer;
import com.belrerio.standin.device.StandInPeripheral;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the BLE tests share: the phone as a user has it (Bluetooth and location on, the permissions
 * granted), signing in, screens started as the app starts them, and time passing. Time runs on the
 * fake clock and on the wall clock together, since the BLE library waits on timers of its own.
 */
final class BleRun {
    private BleRun() {
    }

    /** Bluetooth and location on, permissions granted, the server stand-in up; then signs in. */
    static HomeActivity signIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.setProperty("mema.standin.data", new File("src/test/resources/ble/server").getAbsolutePath());
        StandInServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        click(login, R.id.cb_agree);
        click(login, R.id.tv_confirm);
        return started(HomeActivity.class);
    }

    /**
     * From the home screen, the user adds the product of this tile: the search finds the advertising
     * device and the user taps it. Returns the screen the app opens for it.
     */
    static <T extends Activity> T addDevice(HomeActivity home, int tile, StandInPeripheral device, Class<T> opens) {
        click(home, R.id.view_dev_empty);
        click(started(SelectDeviceTypeActivity.class), tile);
        SearchDeviceActivity search = started(SearchDeviceActivity.class);
        device.advertise(-60, null);
        RecyclerView list = search.findViewById(R.id.rv_content);
        until("the device is listed", () -> list.getChildCount() == 1);
        pass(600);
        list.getChildAt(0).performClick();
        return started(opens);
    }

    /** Waits for the app to start this screen and brings it up as Android would. */
    static <T extends Activity> T started(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        until(screen.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName c = i.getComponent();
                if (c != null && c.getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        pass(200);
        return activity;
    }

    static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertTrue("no view " + id, v != null && v.isShown());
        pass(600);
        v.performClick();
        pass(200);
    }

    /** Lets this much time pass on both clocks, running what falls due on the main thread. */
    static void pass(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    static void until(String what, BooleanSupplier done) {
        for (int t = 0; t < 2000; t++) {
            if (done.getAsBoolean()) {
                return;
            }
            step();
        }
        fail("timed out waiting for: " + what);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The frame the app's own command class makes. */
    static byte[] frame(BaseCommand command) {
        return AppUtils.listTobyteArr(command.makePduBits());
    }

    /** Waits until the device has received this frame on this characteristic. */
    static void received(StandInPeripheral device, UUID characteristic, byte[] frame) {
        until("frame " + Arrays.toString(frame) + " on " + characteristic,
                () -> device.writesTo(characteristic).stream().anyMatch(w -> Arrays.equals(w, frame)));
    }
}
