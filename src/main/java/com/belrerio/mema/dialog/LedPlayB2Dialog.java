/*
 * Creates the LED view in code, adds it to the fl_led frame and hands it the pattern bytes, which
 * the view then plays.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.customview.LedB2View;

/**
 * Preview of a B2 light pattern: plays the bytes (12-byte header, then 117 bytes a frame) on a
 * LedB2View until closed.
 */
public class LedPlayB2Dialog extends BaseCenterDialog {

    private final LedB2View ledView;

    public LedPlayB2Dialog(Context context, byte[] data) {
        super(context);
        setContentView(R.layout.dialog_led_play);
        ledView = new LedB2View(context);
        ((FrameLayout) findViewById(R.id.fl_led)).addView(ledView);
        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        // Stops the animation however the dialog closes, back press included, so playback does not
        // go on after the dialog is gone.
        setOnDismissListener(d -> ledView.clearAnim());
        ledView.setData(data);
    }
}
