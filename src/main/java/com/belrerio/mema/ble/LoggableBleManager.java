/*
 * Extends LegacyBleManager only to override log. Subclasses fix the callbacks type and add the
 * device logic, and every message that they or the library log passes through the override below.
 */
package com.belrerio.mema.ble;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

/**
 * BLE manager that writes its log to Logcat and, once setLogger is called, to the nRF Logger
 * session.
 */
public abstract class LoggableBleManager<T extends BleManagerCallbacks> extends LegacyBleManager<T> {
    private static final String TAG = "LoggableBleManager";
    /**
     * Stays null until setLogger runs; swapping the session later redirects only the messages
     * logged after the swap.
     */
    private ILogSession logSession;

    public LoggableBleManager(@NonNull Context context) {
        super(context);
    }

    public void setLogger(ILogSession session) {
        this.logSession = session;
    }

    @Override
    public void log(int priority, @NonNull String message) {
        Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
        Log.println(priority, TAG, message);
    }
}
