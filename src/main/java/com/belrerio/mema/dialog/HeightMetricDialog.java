/*
 * Offers each whole centimetre from MIN to MAX through SingleDialog; list index and height always
 * differ by MIN, in both directions.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Body height picker in centimetres, 100 to 250. The callback gets the height in cm and the
 * picked text.
 */
public class HeightMetricDialog extends SingleDialog {

    private static final int MIN = 100;
    private static final int MAX = 250;
    private HeightCallback heightCallback;

    public HeightMetricDialog(Context context, int cm) {
        super(context, values(), context.getString(R.string.height) + "(" + context.getString(R.string.unit_cm) + ")",
                Math.max(MIN, Math.min(MAX, cm)) - MIN);
        setSelectClickListener((item, position) -> {
            if (heightCallback != null) {
                // The index is turned back into centimetres, so index 75 reports 175 cm.
                heightCallback.onHeight(MIN + position, item);
            }
        });
    }

    private static List<String> values() {
        List<String> list = new ArrayList<>();
        // Both bounds are included, giving 151 entries.
        for (int i = MIN; i <= MAX; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public void setHeightCallback(HeightCallback heightCallback) {
        this.heightCallback = heightCallback;
    }

    public interface HeightCallback {
        void onHeight(int cm, String value);
    }
}
