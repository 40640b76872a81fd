/*
 * Adds no behaviour beyond TwoButtonDialog; opening the file manager is up to the confirm handler
 * the caller attaches.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

/**
 * Tells that the device storage is too low for the route and offers the file manager on confirm.
 * The caller sets the message and both button handlers.
 */
public class RouteStorageDialog extends TwoButtonDialog {

    public RouteStorageDialog(Context context) {
        super(context);
    }
}
