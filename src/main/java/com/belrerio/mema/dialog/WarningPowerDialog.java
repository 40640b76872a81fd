/*
 * Bottom dialog for picking a power value in watts with two wheels, one for hundreds and one for
 * the two-digit remainder, and returning the combined number through OnConfirmListener. The
 * constructor splits the incoming value into those parts and fills both wheels. It swaps the
 * second wheel's list whenever the first wheel lands on its last entry. Confirm rebuilds the
 * number from the two selected strings, calls the listener if one is set, then dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class WarningPowerDialog extends BaseBottomDialog {
    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;
    private OnConfirmListener onConfirmListener;

    public WarningPowerDialog(Context context, int progress) {
        super(context);
        setContentView(R.layout.dialog_warning_power);
        mWpItem1 = findViewById(R.id.wp_item1);
        mWpItem2 = findViewById(R.id.wp_item2);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());

        // Splits the value into hundreds and remainder, e.g. 1250 gives hu 12 and value 50.
        int hu = progress / 100;
        int value = progress - hu * 100;

        tvTitle.setText(context.getString(R.string.power) + "(w)");

        List<String> item1 = new ArrayList<>();
        List<String> item2 = new ArrayList<>();
        List<String> item4 = new ArrayList<>();

        // the highest hundreds value only allows "00"
        item4.add("00");

        // One pass fills both lists: item1 gets "2" through "25" (24 entries), and item2 gets "00"
        // through "99", zero-padded so each index equals its numeric value.
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                if (i >= 2) {
                    item1.add(i + "");
                }
                item2.add("0" + i);
            } else {
                if (i <= 25) {
                    item1.add(i + "");
                }
                item2.add(String.valueOf(i));
            }
        }
        mWpItem1.setData(item1);
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                // Index 0 is "2" and the last index is "25"; only "25" gets the single "00" entry,
                // so the largest result is 2500.
                if (i <= 0) {
                    mWpItem2.setData(item2);
                    return;
                }
                if (i >= mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(item4);
                    return;
                }
                mWpItem2.setData(item2);

            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        mWpItem2.setVisibleItemCount(5);
        // Posted so the selection is applied after the wheel is laid out; the block below picks
        // the second wheel's list at once for the same position, without waiting for a selection
        // callback.
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(hu - 2));
        // first wheel starts at 2, so the position is the hundreds value minus 2
        int position = hu - 2;
        if (position <= 0) {
            mWpItem2.setData(item2);
        } else if (position >= mWpItem1.getData().size() - 1) {
            mWpItem2.setData(item4);
        } else {
            mWpItem2.setData(item2);
        }
        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(value));
        tvConfirm.setOnClickListener(view -> {
            if (null != onConfirmListener) {
                String i1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String i2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
                // Reads the strings at the current positions, so "12" and "50" give 12*100+50 =
                // 1250.
                onConfirmListener.onConfirm(Integer.parseInt(i1) * 100 + Integer.parseInt(i2));
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm(int power);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
