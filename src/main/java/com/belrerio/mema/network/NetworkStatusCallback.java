/*
 * ConnectivityManager callback that starts a data sync whenever a network becomes available. The
 * sync runs the motion worker sync, the news upload work and the LED controller's network sync.
 * onAvailable waits 2 seconds before running them and restarts that wait on each repeat, so a
 * burst of availability events leads to one sync. The other callbacks only log.
 */
package com.belrerio.mema.network;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.util.Log;

import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.utils.WorkUtils;

public class NetworkStatusCallback extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "NetworkCallback";

    /**
     * Handler() binds to the Looper of the thread that creates this callback, which must have one;
     * the sync runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            WorkUtils.syncMotionWorker();
            WorkUtils.uploadNewsWork();
            LedController.netSyncData();
        }
    };

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.e(TAG, "onAvailable");
        // Removing the pending run first makes this a debounce: calls at 0 s and 1.5 s lead to a
        // single run at 3.5 s.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);

    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Log.e(TAG, "onLosing");

    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.e(TAG, "onLost");
    }


    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.e(TAG, "onUnavailable");
    }


    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Log.e(TAG, "onCapabilitiesChanged");
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Log.e(TAG, "onLinkPropertiesChanged");
        super.onLinkPropertiesChanged(network, linkProperties);
    }


}
