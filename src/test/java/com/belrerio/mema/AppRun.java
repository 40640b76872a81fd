package com.belrerio.mema;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belrerio.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in with a test's data folder, signing in as a user does,
 * screens started as the app starts them, and time passing (on Robolectric's clock and the wall
 * clock together, since network and database work runs on real threads).
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the server stand-in (once) and answers from src/test/resources/&lt;dir&gt; from now on. */
    public static void server(String dir) throws Exception {
        System.setProperty("mema.standin.data", new File("src/test/resources/" + dir).getAbsolutePath());
        StandInServer.start();
    }

    /** Signs in through the log-in screen with the user in src/test/resources/server; returns the home screen. */
    public static HomeActivity signIn() throws Exception {
        return signIn("server");
    }

    /** The same, with the server answering from src/test/resources/&lt;dir&gt; (which holds the user too). */
    public static HomeActivity signIn(String dir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        server(dir);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        click(login, R.id.cb_agree);
        click(login, R.id.tv_confirm);
        return started(HomeActivity.class);
    }

    /** Waits for the app to start this screen and brings it up as Android would. */
    public static <T extends Activity> T started(Class<T> screen) {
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

    public static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertTrue("no view " + id, v != null && v.isShown());
        pass(600);
        v.performClick();
        pass(200);
    }

    /** Lets this much time pass on both clocks, running what falls due on the main thread. */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    public static void until(String what, BooleanSupplier done) {
        for (int t = 0; t < 2000; t++) {
            if (done.getAsBoolean()) {
                return;
            }
            step();
        }
        fail("timed out waiting for: " + what);
    }

    /** Taps this view in the dialog on top. */
    public static void clickInDialog(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        pass(600);
        d.findViewById(id).performClick();
        pass(200);
    }

    /** The body of the last request the server stand-in got in this run whose path ends so. */
    public static String sent(String pathEnd) throws Exception {
        File dir = StandInServer.start().getReceived();
        String found = null;
        for (String line : java.nio.file.Files.readAllLines(new File(dir, "requests.log").toPath())) {
            String[] f = line.split(" ");
            String path = f[2].split("\\?")[0];
            if (f[0].equals("1")) {
                found = null; // numbering starts again with each run
            }
            if (path.endsWith(pathEnd)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                found = f[0] + "-" + (name.isEmpty() ? "root" : name); // named as the stand-in names it
            }
        }
        assertTrue("nothing sent to " + pathEnd, found != null);
        return new String(java.nio.file.Files.readAllBytes(new File(dir, found).toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** How many requests whose path ends so the server stand-in has got, in this run and the ones before. */
    public static long sentCount(String pathEnd) {
        try {
            return java.nio.file.Files.readAllLines(new File(StandInServer.start().getReceived(), "requests.log").toPath())
                    .stream().filter(line -> line.split(" ")[2].split("\\?")[0].endsWith(pathEnd)).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
