/*
 * Adds no behaviour of its own to TwoButtonDialog, so the buttons do only what the base class and
 * the caller give them.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

/**
 * Asks whether to send the last planned route to the device. The caller sets the message and
 * both button handlers.
 */
public class LastRouteDialog extends TwoButtonDialog {

    public LastRouteDialog(Context context) {
        super(context);
    }
}
