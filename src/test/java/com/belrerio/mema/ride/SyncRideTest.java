package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.AuthorizeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GoogleFitHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The accounts the server says are linked are listed, and Google Fit is linked on the
 * phone once its Google account has granted the Fit permissions; a ride the bike computer sent is
 * decoded into the local tables, uploaded to the vendor's server and then to Strava, Komoot,
 * TrainingPeaks and Google Fit.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRideTest {
    @Test
    public void rideFromDeviceIsUploadedAndExported() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_share);
        AuthorizeActivity accounts = AppRun.started(AuthorizeActivity.class);
        RecyclerView linked = accounts.findViewById(R.id.rv_linked);
        AppRun.until("Strava, Komoot and TrainingPeaks are listed", () -> linked.getAdapter().getItemCount() == 3);
        FitnessOptions fitAccess = GoogleFitHelper.getFitnessOptions();
        signInGoogle(fitAccess);
        AppRun.pass(600);
        ((RecyclerView) accounts.findViewById(R.id.rv_unlinked)).getChildAt(0).performClick();
        AppRun.until("Google Fit is linked too", () -> linked.getAdapter().getItemCount() == 4);

        rideFromDevice();

        AppRun.until("the ride is uploaded", () -> {
            List<MotionInfoEntity> rows = DbUtils.getMotionByFitNumber("-1");
            return rows.size() == 1 && rows.get(0).getFitServerId() == 901
                    && rows.get(0).getUploadKomootState() == 1 && rows.get(0).getUploadTpState() == 1;
        });
        // A road ride (its FIT sub sport) whatever kind of device sent it.
        String ride = AppRun.sent("uploadRidingData");
        for (String value : new String[]{"\"distance\":72,", "\"motionType\":1,", "\"dataSource\":1,", "\"equipmentSource\":\"10101\""}) {
            assertTrue(value + " in " + ride, ride.contains(value));
        }
        assertTrue(sentTo("/api/v3/uploads").contains(".FIT"));
        assertTrue(sentTo("/v007/tours/").contains(".FIT"));
        assertTrue(sentTo("/v3/file").contains("Filename=-1.fit"));
        Application app = RuntimeEnvironment.getApplication();
        SessionReadRequest inFit = new SessionReadRequest.Builder().setTimeInterval(1, Long.MAX_VALUE, TimeUnit.MILLISECONDS)
                .setSessionName(app.getString(R.string.cycling_outdoor)).build();
        AppRun.until("the ride is in Google Fit", () -> {
            Task<SessionReadResponse> read = Fitness.getSessionsClient(app, GoogleSignIn.getAccountForExtension(app, fitAccess)).readSession(inFit);
            return read.isSuccessful() && read.getResult().getSessions().size() == 1;
        });
        assertEquals("the session's identifier is the ride's id", String.valueOf(DbUtils.getMotionByFitNumber("-1").get(0).getId()),
                Fitness.getSessionsClient(app, GoogleSignIn.getAccountForExtension(app, fitAccess)).readSession(inFit).getResult().getSessions().get(0).getIdentifier());
    }

    /** A ride the server takes without naming its record waits for the next sync: it is sent once. */
    @Test
    public void rideWithoutRecordIdIsSentOnce() throws Exception {
        sentOnce("ride/no-id", "uploadRidingData"); // the upload is answered with no record id
    }

    /** A storage credentials answer that holds no keys ends the upload: they are asked for once, the ride waits. */
    @Test
    public void rideWithoutStorageKeysIsTriedOnce() throws Exception {
        sentOnce("server", "getAliyunTst"); // the credentials request gets an empty success
    }

    /** A storage upload that fails (its keys can't sign it) ends the upload: tried once, the ride waits. */
    @Test
    public void rideWhoseStorageUploadFailsIsTriedOnce() throws Exception {
        sentOnce("ride/no-secret", "getAliyunTst"); // credentials with an empty secret
    }

    /** The server answers from dir after sign-in; a ride from the device sends this request once and stays pending. */
    private static void sentOnce(String dir, String path) throws Exception {
        AppRun.signIn("ride");
        AppRun.server(dir);
        long before = AppRun.sentCount(path);
        rideFromDevice();

        AppRun.until(path + " is sent", () -> AppRun.sentCount(path) > before);
        AppRun.pass(5000);
        assertEquals(1, AppRun.sentCount(path) - before);
        assertEquals(0, DbUtils.getMotionByFitNumber("-1").get(0).getUploadState());
    }

    /** Where the transfer from a bike computer leaves a ride, and how it hands it on (A00BHelper). */
    private static void rideFromDevice() throws Exception {
        File fit = new File(FileUtil.getExternalFilesDir(), "7/fit_device/C40000000001/ride.fit");
        fit.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/ride/ride.fit").toPath(), fit.toPath());
        WorkUtils.fitDecode(fit.getName(), fit.getPath(), 4, "10101", 1, 7);
    }

    /**
     * The phone's Google account signs in to the app and grants it these permissions: the sign-in
     * service isn't here, so the account it would hand over is stored where play-services-auth keeps it.
     */
    private static void signInGoogle(FitnessOptions granted) throws Exception {
        JSONArray scopes = new JSONArray();
        for (Scope scope : granted.getImpliedScopes()) {
            scopes.put(scope.getScopeUri());
        }
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "1").put("email", "rider@example.com")
                .put("obfuscatedIdentifier", "1").put("expirationTime", "4102444800").put("grantedScopes", scopes).toString());
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    private static String sentTo(String path) {
        String[] body = new String[1];
        AppRun.until("a request to " + path, () -> {
            try {
                body[0] = AppRun.sent(path);
                return true;
            } catch (Throwable e) {
                return false;
            }
        });
        return body[0];
    }
}
