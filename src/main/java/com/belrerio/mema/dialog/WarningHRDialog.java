/*
 * Lets the user pick a heart rate between 50 and 250 bpm with two wheels: the hundreds digit 0–2
 * and a two-digit remainder. The remainder wheel's list depends on the hundreds wheel: 0 offers
 * 50–99, 2 offers 00–50 and 1 offers 00–99. Confirm sends hundreds*100 + remainder to the
 * OnConfirmListener.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class WarningHRDialog extends BaseBottomDialog {
    private OnConfirmListener onConfirmListener;

    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;

    public WarningHRDialog(Context context, int value) {
        super(context);
        setContentView(R.layout.dialog_warning_hr);
        mWpItem1 = findViewById(R.id.wp_item1);
        mWpItem2 = findViewById(R.id.wp_item2);
        TextView tvFinish = findViewById(R.id.tv_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());
        // Clamps the start value into 50–250; e.g. 300 becomes 250.
        if (value < 50) {
            value = 50;
        }
        if (value > 250) {
            value = 250;
        }

        int value1 = value / 100;
        int value2 = value - value1 * 100;
        // With hundreds 0 the second wheel shows list2_2, which starts at "50", so the remainder
        // becomes an index; e.g. 72 gives index 22.
        if (value1 == 0) {
            value2 = value - 50;
        }

        tvTitle.setText(context.getString(R.string.heart_rate) + "(bpm)");
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list2_2 = new ArrayList<>();
        List<String> list2_4 = new ArrayList<>();

        // Builds list1 as "0".."2", list2 as "00".."99", list2_2 as "50".."99" and list2_4 as
        // "00".."50". list2_4 has 51 entries, so 250 is the highest reachable value.
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                if (i < 3) {
                    list1.add(i + "");
                }
                list2.add("0" + i);
                list2_4.add("0" + i);
            } else {
                if (i >= 50) {
                    list2_2.add(String.valueOf(i));
                }
                if (i <= 50) {
                    list2_4.add(String.valueOf(i));
                }
                list2.add(String.valueOf(i));
            }
        }

        mWpItem1.setData(list1);
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(value1));

        mWpItem2.setVisibleItemCount(5);
        // Picks the starting list directly because the wheel listener is attached only further
        // down; e.g. 250 uses list2_4 at index 50.
        if (value1 == 0) {
            mWpItem2.setData(list2_2);
        } else if (value1 == mWpItem1.getData().size() - 1) {
            mWpItem2.setData(list2_4);
        } else {
            mWpItem2.setData(list2);
        }
        // value2 is reassigned above, so the lambda needs this effectively final copy.
        int finalValue2 = value2;
        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(finalValue2));

        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Repeats the starting choice each time the first wheel settles on a position.
                if (position == 0) {
                    mWpItem2.setData(list2_2);
                } else if (position == mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(list2_4);
                } else {
                    mWpItem2.setData(list2);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        tvFinish.setOnClickListener(v -> {

            if (onConfirmListener != null) {
                String data1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String data2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());

                // For example, "1" and "80" give 180; the dialog is dismissed whether or not a
                // listener is set.
                onConfirmListener.onConfirm(Integer.parseInt(data1) * 100 + Integer.parseInt(data2));
            }
            dismiss();
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm(int bpm);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
