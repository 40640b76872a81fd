/*
 * Bottom sheet for picking a distance on two wheels. The first wheel holds a whole part and the
 * second a three-digit part, and the result is reported as whole * 1000 + part. The incoming
 * distance is split the same way to preselect both wheels. The unit chooses the range: metric
 * allows a whole part of 0 to 30, imperial 0 to 18. Whenever the first wheel lands on its top or
 * bottom value, the second wheel swaps to a narrower list, which bounds the total from above and
 * below. Confirm reads the labels currently shown, notifies the optional DistanceDialogListener
 * and dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonMaintainDialog extends BaseBottomDialog {

    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;
    /**
     * Every three-digit label from "000" to "999". It is used when the whole part is neither the
     * smallest nor the largest value.
     */
    private final List<String> item2List = new ArrayList<>();
    /**
     * Labels allowed when the whole part is at its maximum. In metric that is only "000", capping
     * the total at 30000. In imperial it is "000" to "641".
     */
    private final List<String> max2List = new ArrayList<>();
    /**
     * Labels allowed when the whole part is 0. In metric they are "100" to "999", and in imperial
     * "062" to "999", which sets the lowest reachable total.
     */
    private final List<String> item3List = new ArrayList<>();
    private DistanceDialogListener mDistanceDialogListener;

    public CommonMaintainDialog(@NonNull Context context, int distance) {
        super(context);
        setContentView(R.layout.dialog_maintain);
        mWpItem1 = findViewById(R.id.wp_distance_item1);
        mWpItem2 = findViewById(R.id.wp_distance_item2);
        TextView mTvDistanceConfirm = findViewById(R.id.tv_distance_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(v -> dismiss());

        // Splits the value into thousands and remainder; for example, 12345 gives km 12 and m 345.
        int km = distance / 1000;
        int m = distance - km * 1000;
        int lastItem1ShowMax;
        int lastItem2MinShowShift;
        int lastItem2MaxShowShift;

        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_km) + ")");
            lastItem1ShowMax = 30;
            lastItem2MinShowShift = 0;
            lastItem2MaxShowShift = 100;
        } else {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_mile) + ")");

            lastItem1ShowMax = 18;
            lastItem2MinShowShift = 641;
            lastItem2MaxShowShift = 62;
        }

        List<String> item1List = new ArrayList<>();
        // Second-wheel labels are zero-padded to three digits, so parseInt on a label still
        // returns i. The first wheel only receives values up to its maximum, which is below 100 in
        // both units.
        for (int i = 0; i <= 999; i++) {
            if (i < 10) {
                if (i >= 0) {
                    item1List.add(String.valueOf(i));
                }
                item2List.add("00" + i);
                if (i <= lastItem2MinShowShift) {
                    max2List.add("00" + i);
                }
                if (i >= lastItem2MaxShowShift) {
                    item3List.add("00" + i);
                }


            } else if (i < 100) {

                if (i <= lastItem1ShowMax) {
                    item1List.add(String.valueOf(i));
                }
                item2List.add("0" + i);
                if (i <= lastItem2MinShowShift) {
                    max2List.add("0" + i);
                }
                if (i >= lastItem2MaxShowShift) {
                    item3List.add("0" + i);
                }
            } else {
                item2List.add(String.valueOf(i));
                if (i <= lastItem1ShowMax) {
                    item1List.add(String.valueOf(i));
                }
                if (i <= lastItem2MinShowShift) {
                    max2List.add(String.valueOf(i));
                }
                if (i >= lastItem2MaxShowShift) {
                    item3List.add(String.valueOf(i));
                }
            }
        }
        mWpItem1.setData(item1List);
        // Posted so the selection runs from the view's message queue after the data has been set.
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(km));
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // The top whole value is detected by position against the current list size, not
                // by a hard-coded number.
                if (position == mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(max2List);
                    // The current index is clamped only when the shorter list can't hold it; for
                    // example, in imperial, index 800 moves to 641.
                    if (mWpItem2.getCurrentItemPosition() >= max2List.size()) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(max2List.size() - 1));
                    }

                } else if (position == 0) {
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        mWpItem2.setData(item3List);
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(0));
                    } else {
                        mWpItem2.setData(item3List);
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(0));
                    }

                } else {
                    // Any middle whole value accepts the full 000 to 999 range, and the second
                    // wheel's index is left as it was.
                    mWpItem2.setData(item2List);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        mWpItem2.setVisibleItemCount(5);
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            // Picks the starting list the same way the wheel listener does. In max2List and
            // item2List the index equals the numeric value, so m serves directly as the position.
            if (km == item1List.size() - 1) {
                mWpItem2.setData(max2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m));

            } else if (km == 0) {
                mWpItem2.setData(item3List);
                // item3List begins at the lower shift, so its index is the distance minus that
                // shift. For example, metric 450 gives index 350, which holds "450".
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(distance - lastItem2MaxShowShift));

            } else {
                mWpItem2.setData(item2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m));

            }
        } else {
            if (km == item1List.size() - 1) {
                mWpItem2.setData(max2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m));

            } else if (km == 0) {
                mWpItem2.setData(item3List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(distance - lastItem2MaxShowShift));

            } else {
                mWpItem2.setData(item2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(m));

            }

        }
        mTvDistanceConfirm.setOnClickListener(v -> {
            if (mDistanceDialogListener != null) {
                // Reads labels from whichever list each wheel currently holds, so the narrowed
                // lists are taken into account.
                String item1 = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String item2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
                // Labels "12" and "345" combine to 12345. With no listener set, the sheet only
                // dismisses.
                mDistanceDialogListener.distanceConfirm((Integer.parseInt(item1) * 1000 + Integer.parseInt(item2)));
            }
            dismiss();
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public void setDistanceDialogListener(DistanceDialogListener mDistanceDialogListener) {
        this.mDistanceDialogListener = mDistanceDialogListener;
    }

    public interface DistanceDialogListener {
        void distanceConfirm(int distance);
    }
}
