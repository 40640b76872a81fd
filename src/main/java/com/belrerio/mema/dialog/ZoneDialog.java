/*
 * Single-choice picker over each integer from min up to max. It reports the picked integer through
 * the listener. The constructor takes its arguments in the order current, max, min.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one zone bound between min and max (inclusive), starting at the current value.
 */
public class ZoneDialog extends SingleDialog {

    private ZoneDialogListener zoneDialogListener;

    public ZoneDialog(Context context, int current, int max, int min, String title) {
        // Start row: current is capped at the top of the list, shifted by min and floored at 0.
        // With min 100 and max 180, current 200 gives row 80 and current 90 gives row 0.
        super(context, values(min, max), title, Math.max(0, Math.min(Math.max(min, max), current) - min));
        setSelectClickListener((item, position) -> {
            if (zoneDialogListener != null) {
                zoneDialogListener.onZone(Integer.parseInt(item));
            }
        });
    }

    private static List<String> values(int min, int max) {
        List<String> list = new ArrayList<>();
        // When max is below min, the list holds only min.
        for (int i = min; i <= Math.max(min, max); i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public void setZoneDialogListener(ZoneDialogListener zoneDialogListener) {
        this.zoneDialogListener = zoneDialogListener;
    }

    public interface ZoneDialogListener {
        void onZone(int value);
    }
}
