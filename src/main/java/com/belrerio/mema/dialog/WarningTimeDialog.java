/*
 * Bottom dialog that picks a duration in hours and minutes with two wheels and returns it as a
 * total minute count through OnConfirmListener. The incoming minutes are split into hours and
 * minutes, and the hour wheel offers 00 to 99. The minute wheel shows 01 to 59 when the hour is 00
 * and 00 to 59 otherwise, so hour 00 never pairs with minute 00. Confirm joins the two selected
 * strings back into minutes, calls the listener if set, then dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class WarningTimeDialog extends BaseBottomDialog {
    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;
    private OnConfirmListener onConfirmListener;

    public WarningTimeDialog(Context context, int progress) {
        super(context);
        setContentView(R.layout.dialog_warn_time);
        mWpItem1 = findViewById(R.id.wp_distance_item1);
        mWpItem2 = findViewById(R.id.wp_distance_item2);
        TextView tvConfirm = findViewById(R.id.tv_distance_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());

        // e.g. 125 gives h 2 and m 5.
        int h = progress / 60;
        int m = progress - h * 60;

        tvTitle.setText(context.getString(R.string.time) + "(h:m)");

        List<String> item1 = new ArrayList<>();
        List<String> item2 = new ArrayList<>();
        List<String> item3 = new ArrayList<>();

        // item1 and item2 are zero-padded so each index equals its value; item3 drops "00", so its
        // index is one below the minute.
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                item1.add("0" + i);
                item2.add("0" + i);
                // zero hours: minutes start at 01
                if (i >= 1) {
                    item3.add("0" + i);
                }
            } else {
                if (i < 60) {
                    item2.add(String.valueOf(i));
                    item3.add(String.valueOf(i));
                }
                item1.add(String.valueOf(i));
            }
        }
        mWpItem1.setData(item1);
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(h));
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                // Index 0 is hour "00", because item1 starts at "00".
                if (i == 0) {
                    mWpItem2.setData(item3);
                } else {
                    mWpItem2.setData(item2);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        mWpItem2.setVisibleItemCount(5);
        if (h == 0) {
            mWpItem2.setData(item3);
            // item3 is shifted by one, so 45 minutes selects index 44; an m of 0 falls back to
            // "01".
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m > 0 ? m - 1 : 0));
        } else {
            mWpItem2.setData(item2);
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m));
        }
        tvConfirm.setOnClickListener(view -> {
            if (null != onConfirmListener) {
                String i1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String i2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
                // e.g. "02" and "05" give 2*60+5 = 125.
                onConfirmListener.onConfirm(Integer.parseInt(i1) * 60 + Integer.parseInt(i2));
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm(int minutes);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
