/*
 * Bottom dialog with one wheel for picking a speed in whole units of the user's unit setting,
 * returned through SelectClickListener. The range depends on that setting and on isMin, and the
 * start value is converted and clamped to a list index. The wheel's selection listener keeps
 * mCurrent and mPosition in step for the finish button.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class WarningSpeedDialog extends BaseBottomDialog {
    private SelectClickListener selectClickListener;
    private WheelPicker wpSelect;
    private TextView tvCancel, tvTitle, tvFinish;
    private final List<String> mList;
    private String mCurrent;
    private int mPosition;

    public WarningSpeedDialog(Context context, int progress, boolean isMin) {
        super(context);
        setContentView(R.layout.dialog_warning_speed);

        initView();

        List<String> item2 = new ArrayList<>();
        int min;
        int max;
        // Metric runs from 1 or 20 up to 199, the other setting from 1 or 12 up to 124; isMin only
        // lowers the start to 1.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            if (isMin) {
                min = 1;
            } else {
                min = 20;
            }
            max = 199;
        } else {
            if (isMin) {
                min = 1;
            } else {
                min = 12;
            }
            max = 124;
        }
        for (int i = min; i <= max; i++) {
            item2.add(i + "");
        }

        String title = getContext().getString(R.string.speed) + "(" + UnitConversionUtil.getSpeedUnit() + ")";
        tvTitle.setText(title);

        mList = item2;
        // The list starts at min, so index is value minus min, e.g. metric, isMin false and a
        // converted 50 give index 30 ("50"); out-of-range values clamp to the first or last entry.
        int position = UnitConversionUtil.speed2Int(progress) - min;
        if (position < 0) {
            position = 0;
        }
        if (position >= mList.size()) {
            position = mList.size() - 1;
        }

        mPosition = position;
        mCurrent = mList.get(mPosition);

        tvCancel.setOnClickListener(v -> dismiss());
        tvFinish.setOnClickListener(v -> {
            dismiss();
            if (selectClickListener != null) {
                // Reports the last selected string as an int, after the dialog has been dismissed.
                selectClickListener.confirm(Integer.parseInt(mCurrent));
            }
        });
        wpSelect.setData(mList);
        wpSelect.setSelectedItemPosition(mPosition);
        // Selection is set now and once more from the view's message queue, after layout.
        wpSelect.post(() -> wpSelect.setSelectedItemPosition(mPosition));
        wpSelect.setOnItemSelectedListener((picker, data, position1) -> {
            mCurrent = item2.get(position1);
            mPosition = position1;
        });
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvFinish = findViewById(R.id.tv_finish);
        wpSelect = findViewById(R.id.wp_select);
    }

    public interface SelectClickListener {
        void confirm(int speed);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setSelectClickListener(SelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

}
