/*
 * Follows the same flow as the B2 preview, but with LedView. The view is built in code, placed in
 * fl_led and given the bytes to play.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.customview.LedView;

/**
 * Preview of a B1 light pattern: plays the bytes (12-byte header, then 144 bytes a frame) on a
 * LedView until closed.
 */
public class LedPlayDialog extends BaseCenterDialog {

    public LedPlayDialog(Context context, byte[] data) {
        super(context);
        setContentView(R.layout.dialog_led_play);
        LedView ledView = new LedView(context);
        ((FrameLayout) findViewById(R.id.fl_led)).addView(ledView);
        // Close is the only button; back press and outside touch follow the base dialog's
        // settings.
        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        ledView.setData(data);
    }
}
