/*
 * Bottom sheet with two wheels: a whole-thousand part and a three-digit remainder, reported
 * together as part * 1000 + remainder. The unit setting from UserInfoHelper picks the title and
 * bounds: metric allows 1 to 30 on the first wheel, imperial 0 to 18. The second wheel's list
 * depends on the first wheel's position, both at start and whenever the first wheel settles.
 * Confirm parses both selected strings, reports the total and dismisses; cancel only dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class MaintainDialog extends BaseBottomDialog {

    private final WheelPicker mWpItem1;
    private final WheelPicker mWpItem2;
    private DistanceDialogListener mDistanceDialogListener;
    /**
     * Every value 000 to 999, zero-padded to three digits; used whenever the first wheel is not at
     * a bounded end.
     */
    private final List<String> item2List = new ArrayList<>();
    /**
     * Values 000 to max2: only "000" in metric, 000 to 641 in imperial. Shown when the first wheel
     * is on its last entry, which caps the total at 30000 or 18641.
     */
    private final List<String> max2List = new ArrayList<>();
    /**
     * Values start3 to 999: all 1000 in metric, 621 to 999 in imperial. Shown for imperial first
     * entry 0, so the smallest imperial total is 621.
     */
    private final List<String> item3List = new ArrayList<>();

    public MaintainDialog(Context context, int distance) {
        super(context);
        setContentView(R.layout.dialog_distance);

        mWpItem1 = findViewById(R.id.wp_distance_item1);
        mWpItem2 = findViewById(R.id.wp_distance_item2);
        TextView tvConfirm = findViewById(R.id.tv_distance_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);

        TextView tvCancel = findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(v -> dismiss());

        // Splits the incoming distance the same way confirm joins it: 12345 gives itemKm 12 and
        // itemM 345.
        int itemKm = distance / 1000;
        int itemM = distance - itemKm * 1000;
        int start;
        int max1;
        int max2;
        int start3;

        // Metric max2 0 and start3 0 make max2List just "000" and item3List the full range; the
        // imperial values bound them to 000 to 641 and 621 to 999.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_km) + ")");
//            公里：1-30
            start = 1;
            max1 = 30;
            max2 = 0;
            start3 = 0;
        } else {
            tvTitle.setText(context.getString(R.string.distance) + "(" + context.getString(R.string.unit_mile) + ")");
//            英里：0-18
            start = 0;
            max1 = 18;
            max2 = 641;
            start3 = 621;
        }
        List<String> item1List = new ArrayList<>();
        // One pass builds all four lists; the branches differ only in padding, two zeros below 10
        // and one below 100. First-wheel entries are unpadded and limited to start to max1: metric
        // 1 to 30 (30 entries), imperial 0 to 18 (19 entries).
        for (int i = 0; i <= 999; i++) {
            if (i < 10) {
                if (i >= start) {
                    item1List.add(String.valueOf(i));
                }
                item2List.add("00" + i);
                if (i <= max2) {
                    max2List.add("00" + i);
                }
                if (i >= start3) {
                    item3List.add("00" + i);
                }
            } else if (i < 100) {
                if (i <= max1) {
                    item1List.add(String.valueOf(i));
                }
                item2List.add("0" + i);
                if (i <= max2) {
                    max2List.add("0" + i);
                }
                if (i >= start3) {
                    item3List.add("0" + i);
                }
            } else {
                item2List.add(String.valueOf(i));
                if (i <= max1) {
                    item1List.add(String.valueOf(i));
                }
                if (i <= max2) {
                    max2List.add(String.valueOf(i));
                }
                if (i >= start3) {
                    item3List.add(String.valueOf(i));
                }
            }
        }
        mWpItem1.setData(item1List);
        // The first wheel's index is its value minus its first entry. Metric starts at 1, so 12 km
        // sits at index 11; imperial starts at 0, so the index equals itemKm.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
//            减一是为了去掉第一项，进而滚动到当前的里程数
            mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(itemKm - 1));
        } else {
            mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(itemKm));
        }
        // The second wheel's allowed values depend on the first wheel's position, so its data is
        // replaced on every selection.
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int i) {
                // Last entry: narrows to max2List and, if the old index is past its end, moves to
                // the last item. In metric, choosing 30 while "456" is selected ends on "000".
                if (i == mWpItem1.getData().size() - 1) {
                    mWpItem2.setData(max2List);
                    if (mWpItem2.getCurrentItemPosition() >= max2List.size()) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(max2List.size() - 1));
                    }

                } else if (i == 0) {
                    // First entry: metric keeps the full list; imperial switches to 621 to 999 and
                    // moves to its first item, "621".
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        mWpItem2.setData(item2List);
                    } else {
                        mWpItem2.setData(item3List);
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(0));
                    }
                } else {
                    mWpItem2.setData(item2List);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelScrolled(int i) {

            }
        });

        mWpItem2.setVisibleItemCount(5);

        //      刚进入的时候设置数据时的位置
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            // Metric 30 sits at index 29, the list size minus one, so this test compares itemKm
            // with the size itself; distance 30000 gives max2List at index 0.
            if (itemKm == item1List.size()) {
                mWpItem2.setData(max2List);
            } else {
                mWpItem2.setData(item2List);
            }
            mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(itemM));
        } else {
            // Imperial 18 uses max2List, and 0 uses item3List at index distance - 621, so 700
            // lands on index 79, "700". Any other value uses the full list at index itemM.
            if (itemKm == item1List.size() - 1) {
                mWpItem2.setData(max2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(itemM));
            } else if (itemKm == 0) {
                mWpItem2.setData(item3List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(distance - start3));
            } else {
                mWpItem2.setData(item2List);
                mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(itemM));
            }
        }
        // Integer.parseInt drops the padding, so "12" and "045" give 12 * 1000 + 45 = 12045. The
        // dialog dismisses whether or not a listener is set.
        tvConfirm.setOnClickListener(view -> {
            if (mDistanceDialogListener != null) {
                String km = (String) mWpItem1.getData().get(mWpItem1.getCurrentItemPosition());
                String m = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
//                转成米
                mDistanceDialogListener.distanceConfirm(Integer.parseInt(km) * 1000 + Integer.parseInt(m));
            }
            dismiss();
        });
    }

    public interface DistanceDialogListener {
        void distanceConfirm(int distance);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Replaces any earlier listener; with null, confirm only dismisses.
     */
    public void setDistanceDialogListener(DistanceDialogListener distanceDialogListener) {
        this.mDistanceDialogListener = distanceDialogListener;
    }
}
