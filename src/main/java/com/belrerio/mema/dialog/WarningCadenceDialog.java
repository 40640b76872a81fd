/*
 * Lets the user pick a cadence between 50 and 300 rpm with two wheels: the first holds the
 * hundreds digit 0–3 and the second holds the remaining two digits. Each time the first wheel
 * settles, the second wheel's list is swapped so that only values inside the range can be formed.
 * Confirm sends hundreds*100 + remainder to the OnConfirmListener.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 高、低踏频设置
 */
public class WarningCadenceDialog extends BaseBottomDialog {
    private OnConfirmListener onConfirmListener;

    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;

    public WarningCadenceDialog(Context context, int current) {
        super(context);
        setContentView(R.layout.dialog_warning_cadence);
        mWpItem1 = findViewById(R.id.wp_item1);
        mWpItem2 = findViewById(R.id.wp_item2);
        TextView tvFinish = findViewById(R.id.tv_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());
        // Clamps the start value into 50–300 so both wheels get a valid position; e.g. 20 becomes
        // 50.
        if (current < 50) {
            current = 50;
        }
        if (current > 300) {
            current = 300;
        }

        // Splits the value into hundreds and remainder; e.g. 175 gives value1 1 and value2 75.
        int value1 = current / 100;
        int value2 = current - value1 * 100;

        tvTitle.setText(context.getString(R.string.cadence) + "(rpm)");
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list2_2 = new ArrayList<>();
        List<String> list2_3 = new ArrayList<>();
        list2_3.add("00");
        // Builds list1 as "0".."3", list2 as "00".."99" and list2_2 as "50".."99". list2_3 is only
        // "00", since 300 is the one allowed value with hundreds digit 3.
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                if (i < 4) {
                    list1.add(i + "");
                }
                list2.add("0" + i);
            } else {
                if (i >= 50) {
                    list2_2.add(String.valueOf(i));
                }
                list2.add(String.valueOf(i));
            }
        }

        mWpItem1.setData(list1);
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(value1));
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Hundreds 0 allows 50–99, the last hundreds entry allows only 00, and the others
                // allow 00–99.
                if (position <= 0) {
                    mWpItem2.setData(list2_2);
                } else if (position >= mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(list2_3);
                } else {
                    mWpItem2.setData(list2);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        mWpItem2.setVisibleItemCount(5);
        if (value1 <= 0) {
            mWpItem2.setData(list2_2);
            // list2_2 starts at "50", so the index is the remainder minus 50; e.g. 60 selects
            // index 10.
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(value2 - 50));
        } else if (value1 >= mWpItem1.getData().size() - 1) {
            mWpItem2.setData(list2_3);
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(0));
        } else {
            mWpItem2.setData(list2);
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(value2));
        }

        tvFinish.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                // Reads the selected strings back from each wheel's current data; e.g. "1" and
                // "75" give 175.
                String data1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String data2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());

                onConfirmListener.onConfirm(Integer.parseInt(data1) * 100 + Integer.parseInt(data2));
            }
            // The dialog is dismissed after notifying, whether or not a listener is set.
            dismiss();
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm(int cadence);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

}
