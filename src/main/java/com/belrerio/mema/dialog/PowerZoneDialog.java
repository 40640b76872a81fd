/*
 * Lets the user pick a power value on two wheels, one for the hundreds and one for the last two
 * digits, and on confirm reports hundreds * 100 + tail through PowerDialogListener. The
 * constructor builds both wheel lists from the current, maximum and default power and preselects
 * the current value. When the first wheel lands on its last entry, the second wheel switches to a
 * shorter list so the result cannot pass maxPower. Set the listener with setZoneDialogListener
 * before the user confirms, or the value is dropped.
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
 * 功率区域设置
 */
public class PowerZoneDialog extends BaseBottomDialog {

    /**
     * Full tail list, 00 to 99, used for every hundreds entry except the last.
     */
    private final List<String> item2List = new ArrayList<>();
    /**
     * Tail list capped at maxPower % 100, used only while the hundreds wheel is on its last entry.
     */
    private final List<String> max2List = new ArrayList<>();


    private WheelPicker wpItem1;
    private WheelPicker wpItem2;
    /**
     * Preselected indexes for the two wheels; hundredsPos stays 0 when currentPower's hundreds
     * falls outside the listed range.
     */
    private int hundredsPos = 0;
    private int tailPos = 0;

    private TextView tvCancel;
    private TextView tvTitle;

    private TextView tvConfirm;

    private PowerDialogListener mZoneDialogListener;

    public PowerZoneDialog(Context context,int currentPower,int maxPower,int defaultPower,String title) {
        super(context);
        setContentView(R.layout.dialog_power_zone);
        initView();
        tvTitle.setText(title);


        // The hundreds run from defaultPower / 100 to maxPower / 100, zero-padded to two digits.
        // For example, default 150, max 480 and current 325 give 01 to 04, with 03 at index 2.
        int c1 = defaultPower / 100;
        int c2 = maxPower / 100;
        int currentm = currentPower / 100;
        List<String> list = new ArrayList<>();

        for (int i = c1; i <= c2; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
            if (currentm == i) {
                hundredsPos = list.size() - 1;
            }
        }
        // The tail index equals the tail value itself, since item2List starts at 00; 325 gives 25.
        int wbs = currentPower % 100;
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                item2List.add("0" + i);
            } else {
                item2List.add(i + "");
            }
            if (wbs == i) {
                tailPos = item2List.size() - 1;
            }
        }
        int maxTail = maxPower % 100;
        for (int j = 0; j <= maxTail; j++) {
            if (j < 10) {
                max2List.add("0" + j);
            } else {
                max2List.add(j + "");
            }
        }

        // If the current value sits in the top hundreds, for example 470 with max 480, the second
        // wheel starts on 00 to 80 instead of 00 to 99.
        wpItem1.setData(list);
        if (hundredsPos == list.size() - 1) {
            wpItem2.setData(max2List);
        } else {
            wpItem2.setData(item2List);
        }

        // The selections are posted so they run after the wheels have laid out their new data.
        wpItem1.post(() -> wpItem1.setSelectedItemPosition(hundredsPos));
        wpItem2.post(() -> wpItem2.setSelectedItemPosition(tailPos));

        tvConfirm.setOnClickListener(v -> {
            if (mZoneDialogListener != null) {
                // The values are read back as the shown strings, so "03" and "25" parse to 3 * 100
                // + 25 = 325.
                String h = (String) wpItem1.getData().get(wpItem1.getCurrentItemPosition());
                String h1 = (String) wpItem2.getData().get(wpItem2.getCurrentItemPosition());
                int p = (Integer.parseInt(h) * 100) + Integer.parseInt(h1);
                mZoneDialogListener.confirmListener(p);
            }
            dismiss();
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
        WheelPicker.OnWheelChangeListener change = new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Only the first wheel has this listener. On its last entry the tail list shrinks,
                // and a tail past the new end (95 with a cap of 80) is moved to the last allowed
                // value.
                if (position == wpItem1.getData().size() - 1) {
                    wpItem2.setData(max2List);
                    if (wpItem2.getCurrentItemPosition() >= max2List.size()) {
                        wpItem2.post(() -> wpItem2.setSelectedItemPosition(max2List.size() - 1));
                    }
                } else {
                    wpItem2.setData(item2List);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        };
        wpItem1.setOnWheelChangeListener(change);
    }

    @Override
    public void show() {
        super.show();
    }


    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        wpItem1 = findViewById(R.id.wp_item1);
        wpItem2 = findViewById(R.id.wp_item2);
    }

    public interface PowerDialogListener {
        void confirmListener(int power);
    }

    public void setZoneDialogListener(PowerDialogListener listener) {
        this.mZoneDialogListener = listener;
    }

}
