/*
 * Three-choice action sheet for a stopped phone ride, with its cancel row hidden and cancelling
 * turned off. It closes only through one of the choices or through the host. Each entry calls the
 * listener read at tap time, and with no listener a tap does nothing.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;

import com.belrerio.mema.R;

/**
 * Shown when a phone ride is stopped: go on riding, save the ride, or discard it.
 */
public class SensorResultDialog extends ActionSheetDialog {

    private SensorResultDialogClickListener listener;

    public SensorResultDialog(Context context) {
        super(context);
        // the stopped ride waits for one of the three choices
        setCancelable(false);
        // tv_cancel is looked up in the view that ActionSheetDialog has already set, so this line
        // must run after super.
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        item(0, R.string.views_continue, () -> {
            if (listener != null) {
                listener.carryOnClickListener();
            }
        });
        item(1, R.string.save, () -> {
            if (listener != null) {
                listener.saveClickListener();
            }
        });
        item(2, R.string.views_discard, () -> {
            if (listener != null) {
                listener.deleteClickListener();
            }
        });
    }

    public void setSensorResultDialogClickListener(SensorResultDialogClickListener listener) {
        this.listener = listener;
    }

    public interface SensorResultDialogClickListener {
        void carryOnClickListener();

        void saveClickListener();

        void deleteClickListener();
    }
}
