/*
 * Exposes TwoButtonDialog's link view so the host can set its text and click handler, and shows or
 * hides it with setLinkVisibility.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Route warning with an optional help link under the message. Cancel dismisses; the caller sets
 * the confirm and link handlers.
 */
public class RouteWarnDialog extends TwoButtonDialog {

    public RouteWarnDialog(Context context) {
        super(context);
    }

    public TextView getTvLink() {
        return tvLink;
    }

    public void setLinkVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden link takes no space under the message.
        tvLink.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
