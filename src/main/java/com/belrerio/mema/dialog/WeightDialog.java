/*
 * Single-choice picker over whole-number weights. The list and the starting row come from static
 * helpers because super must be called before the instance exists, and each helper rereads the
 * user's unit setting. values lists the strings, index maps the given kilograms onto a clamped
 * row, and the select callback turns a picked pound value back into kilograms.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Body weight picker in the user's unit: 20 to 200 kg, or 44 to 440 lb. The callback gets the
 * weight in whole kilograms and the picked text.
 */
public class WeightDialog extends SingleDialog {

    /**
     * Used in both directions: kilograms to pounds for the starting row, and pounds to kilograms
     * for the result.
     */
    private static final double LB_PER_KG = 2.20462;
    private WeightCallback weightCallback;

    public WeightDialog(Context context, int kg) {
        super(context, values(metric()), context.getString(R.string.weight) + "("
                        + context.getString(metric() ? R.string.unit_kg : R.string.unit_lb) + ")",
                index(kg));
        // Read once here, so the conversion applied to a pick does not change while the dialog is
        // open.
        boolean metric = metric();
        setSelectClickListener((item, position) -> {
            if (weightCallback != null) {
                int value = Integer.parseInt(item);
                // A pound pick is rounded back to kilograms: 150 lb / 2.20462 = 68.04, which gives
                // 68.
                weightCallback.onWeight(metric ? value : (int) Math.round(value / LB_PER_KG), item);
            }
        });
    }

    private static boolean metric() {
        return UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value;
    }

    private static int min(boolean metric) {
        return metric ? 20 : 44;
    }

    private static int max(boolean metric) {
        return metric ? 200 : 440;
    }

    private static List<String> values(boolean metric) {
        List<String> list = new ArrayList<>();
        for (int i = min(metric); i <= max(metric); i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Pound example: 70 kg is 154.32 lb, rounded to 154, and 154 minus 44 gives row 110. 10 kg
     * gives 22 lb, which is clamped to 44 and gives row 0.
     */
    private static int index(int kg) {
        boolean metric = metric();
        int value = metric ? kg : (int) Math.round(kg * LB_PER_KG);
        return Math.max(min(metric), Math.min(max(metric), value)) - min(metric);
    }

    public void setWeightCallback(WeightCallback weightCallback) {
        this.weightCallback = weightCallback;
    }

    public interface WeightCallback {
        void onWeight(int kg, String value);
    }
}
