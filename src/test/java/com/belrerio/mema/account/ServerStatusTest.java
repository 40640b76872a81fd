/*
 * Feeds replies straight into a MyObserver through onNext and onError, with no network and no
 * screen, and records each callback in calls as "ok data" or "code msg". In the first test each
 * input adds exactly one entry, in order. The second test subscribes to the default EventBus to
 * catch ForceLogoutEvent.
 */
package com.belrerio.mema.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrerio.mema.R;
import com.belrerio.mema.eventbus.ForceLogoutEvent;
import com.belrerio.mema.network.BaseResponse;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.utils.UserInfoHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules every screen's server call rests on (network/BaseObserver through MyObserver): which
 * reply status becomes onSuccess, which onFailure with which message, and which forces a log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {
    private final List<String> calls = new ArrayList<>();
    private final List<ForceLogoutEvent> logouts = new ArrayList<>();

    private final MyObserver<String> observer = new MyObserver<String>() {
        @Override
        public void onSuccess(String s) {
            // A data value of "bad" makes onSuccess throw. The expected list shows that such a
            // throw ends as onFailure(9999, CODE_Error).
            if ("bad".equals(s)) {
                throw new IllegalStateException();
            }
            calls.add("ok " + s);
        }

        @Override
        public void onFailure(int code, int msg) {
            calls.add(code + " " + msg);
        }
    };

    @Subscribe
    public void onLogout(ForceLogoutEvent event) {
        logouts.add(event);
    }

    private void reply(String json) {
        // The anonymous TypeToken keeps the generic type, so Gson fills data as a String. Fields
        // missing from the JSON keep their defaults.
        observer.onNext(new Gson().fromJson(json, new TypeToken<BaseResponse<String>>() { }.getType()));
    }

    @Test
    public void successAndFailureStatuses() {
        // Traced in order: 200 with "x" gives ok x; 200 with "bad" throws and gives 9999
        // CODE_Error; 1005 gives no_data; 20501 gives no_account; 0 and 404 each give 9999
        // CODE_Error; a timeout gives 9999 no_internet; any other exception gives 9999 CODE_Error.
        reply("{\"status\":200,\"data\":\"x\"}");
        reply("{\"status\":200,\"data\":\"bad\"}");
        reply("{\"status\":1005}");
        reply("{\"status\":20501}");
        reply("{\"status\":0}");
        reply("{\"status\":404}");
        observer.onError(new SocketTimeoutException());
        observer.onError(new IllegalStateException());
        assertEquals(List.of("ok x", "9999 " + R.string.CODE_Error, "1005 " + R.string.no_data,
                "20501 " + R.string.no_account, "9999 " + R.string.CODE_Error, "9999 " + R.string.CODE_Error,
                "9999 " + R.string.no_internet, "9999 " + R.string.CODE_Error), calls);
    }

    @Test
    public void endedSessionForcesLogOutWithoutCallback() {
        // A @Subscribe method with the default thread mode is called on the posting thread. So
        // both events are in logouts by the time reply returns, even though the subscriber is
        // removed before the asserts.
        EventBus.getDefault().register(this);
        try {
            reply("{\"status\":20200}");
            reply("{\"status\":20201}");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Statuses 20200 and 20201 reach neither onSuccess nor onFailure. They mark the user
        // logged out and post one event each, carrying the matching tip string.
        assertTrue(calls.isEmpty());
        assertTrue(UserInfoHelper.getInstance().isLogout());
        assertEquals(2, logouts.size());
        assertEquals(R.string.CODE_20200, logouts.get(0).getTip());
        assertEquals(R.string.CODE_20201, logouts.get(1).getTip());
    }
}
