/*
 * Lets the user pick a distance on two two-digit wheels whose values combine as first*100 +
 * second. The title and limits depend on the user's unit from UserInfoHelper. The first wheel's
 * selection decides which list the second wheel shows: a zero first part hides 00, and the last
 * first part caps the second part. Confirm sends the combined number to the
 * DistanceDialogListener.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class WarningDistanceDialog extends BaseBottomDialog {
    private DistanceDialogListener mDistanceDialogListener;

    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;

    public WarningDistanceDialog(Context context, int value) {
        super(context);
        setContentView(R.layout.dialog_warning_distance);
        this.mWpItem1 = findViewById(R.id.wp_distance_item1);
        this.mWpItem2 = findViewById(R.id.wp_distance_item2);
        TextView tvConfirm = findViewById(R.id.tv_distance_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());

        // The start value is not clamped; e.g. 615 gives value1 6 and value2 15.
        int value1 = value / 100;
        int value2 = value - value1 * 100;
        int max1;
        int max2;
        // Metric allows first parts 00–09 and any second part. Otherwise first parts are 00–06,
        // and on 06 the second part stops at 21, so the largest value is 621.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_km) + ")");
            max1 = 9;
            max2 = 99;
        } else {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_mile) + ")");
            max1 = 6;
            max2 = 21;
        }

        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list2_2 = new ArrayList<>();
        List<String> list2_3 = new ArrayList<>();

        // list2 is "00".."99", list2_3 is "01".."99", and list2_2 runs from "01" to max2. The last
        // two skip 00, so their index is the two-digit value minus one.
        for (int i = 0; i <= 99; i++) {
            if (i < 10) {
                if (i <= max1) {
                    list1.add("0" + i);
                }
                if (i != 0) {
                    list2_2.add("0" + i);
                    list2_3.add("0" + i);
                }
                list2.add("0" + i);
            } else {
                list2.add(String.valueOf(i));
                list2_3.add(String.valueOf(i));
                if (i <= max2) {
                    list2_2.add(String.valueOf(i));
                }
            }
        }

        this.mWpItem1.setData(list1);
        this.mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(value1));
        this.mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                if (position == 0) {
                    mWpItem2.setData(list2_3);
                } else if (position == mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(list2_2);
                    // After switching to the shorter capped list, an index beyond its end is moved
                    // to the last entry; e.g. imperial index 50 becomes 20, which shows "21".
                    if (mWpItem2.getCurrentItemPosition() >= list2_2.size()) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(list2_2.size() - 1));
                    }
                } else {
                    mWpItem2.setData(list2);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        this.mWpItem2.setVisibleItemCount(5);
        if (value1 == 0) {
            this.mWpItem2.setData(list2_3);
            // Math.max keeps a start value of 0 at index 0, which shows "01", so confirming
            // without changes yields 1.
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(Math.max(value2 - 1, 0)));
        } else if (value1 == list1.size() - 1) {
            this.mWpItem2.setData(list2_2);
            // For example, imperial 615 gives value1 6, which equals list1.size() - 1, so index 14
            // shows "15".
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(value2 - 1));
        } else {
            this.mWpItem2.setData(list2);
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(value2));
        }

        tvConfirm.setOnClickListener(v -> {
            if (mDistanceDialogListener != null) {
                String data1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String data2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
                // Logs both selected strings at error level before the value is reported.
                Log.e("Distance", "data1==" + data1);
                Log.e("Distance", "data2==" + data2);
                // Parses the two strings and combines them; e.g. "06" and "15" give 615.
                mDistanceDialogListener.distanceConfirm(Integer.parseInt(data1) * 100 + Integer.parseInt(data2));
            }
            dismiss();
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public interface DistanceDialogListener {
        void distanceConfirm(int distance);
    }

    public void setDistanceDialogListener(DistanceDialogListener mDistanceDialogListener) {
        this.mDistanceDialogListener = mDistanceDialogListener;
    }

}
