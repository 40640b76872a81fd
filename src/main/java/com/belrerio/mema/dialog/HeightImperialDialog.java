/*
 * Hands SingleDialog a fixed list of strings and a starting index, and turns the chosen index back
 * into centimetres.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Body height picker in feet with one decimal, 3.3 to 8.2 (100 to 250 cm). The callback gets the
 * height converted back to whole centimetres and the picked text.
 */
public class HeightImperialDialog extends SingleDialog {

    /**
     * MIN and MAX are tenths of a foot, so list index i stands for (MIN + i) / 10 feet.
     */
    private static final int MIN = 33;
    private static final int MAX = 82;
    private HeightImperialCallback callback;

    public HeightImperialDialog(Context context, int cm) {
        super(context, values(), context.getString(R.string.height) + "(" + context.getString(R.string.unit_feet) + ")",
                Math.max(MIN, Math.min(MAX, (int) Math.round(cm / 3.048))) - MIN);
        setSelectClickListener((item, position) -> {
            if (callback != null) {
                // Index 24 is 57 tenths, and 57 × 3.048 = 173.7, rounded to 174 cm, so opening and
                // picking the same entry can shift the height by a centimetre or so.
                callback.onHeight((int) Math.round((MIN + position) * 3.048), item);
            }
        });
    }

    private static List<String> values() {
        List<String> list = new ArrayList<>();
        for (int i = MIN; i <= MAX; i++) {
            // Locale.US keeps a dot as the decimal mark whatever the device language.
            list.add(String.format(Locale.US, "%.1f", i / 10f));
        }
        return list;
    }

    public void setHeightImperialCallback(HeightImperialCallback callback) {
        this.callback = callback;
    }

    public interface HeightImperialCallback {
        void onHeight(int cm, String value);
    }
}
