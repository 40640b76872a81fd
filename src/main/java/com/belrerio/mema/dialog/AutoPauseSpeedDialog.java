/*
 * Bottom sheet for picking a whole-number speed threshold on a wheel. The choices depend on the
 * user's unit: metric offers 1 to 10 and other units 1 to 6, and the title shows the matching
 * speed unit. The incoming speed is converted, clamped onto the wheel and preselected. Each scroll
 * updates mCurrent and mPosition. The finish button dismisses the sheet and passes the chosen
 * number to the optional SelectClickListener.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoPauseSpeedDialog extends BaseBottomDialog {

    private final List<String> mList;
    private String mCurrent;
    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvFinish;
    private WheelPicker wpSelect;
    private SelectClickListener selectClickListener;
    private int mPosition;

    public AutoPauseSpeedDialog(@NonNull Context context, int speed) {
        super(context);
        setContentView(R.layout.dialog_auto_pause);
        initView();

        List<String> distanceList = new ArrayList<>();
        // Entries are the numbers as strings, so index i holds the value i + 1.
        int max = UserInfoHelper.getInstance().getUnit()== Unit.METRIC.value?10:6;
        for (int i = 1; i <= max; i++) {
            distanceList.add(i + "");
        }
        String speedStr = getContext().getString(R.string.speed) + "(" + UnitConversionUtil.getSpeedUnit() + ")";
        tvTitle.setText(speedStr);
        this.mList = distanceList;
        // Converts the speed into the current unit and shifts it to a zero-based index, then
        // clamps it into the list. For example, a converted 12 in metric lands on index 9 (value
        // 10), and a converted 0 lands on index 0.
        int position = UnitConversionUtil.speed2Int(speed) -1;
        if (position < 0) {
            position = 0;
        }
        if (position >= mList.size()){
            position = mList.size()-1;
        }
        mPosition = position;
        mCurrent = mList.get(mPosition);
        tvCancel.setOnClickListener(v -> dismiss());
        tvFinish.setOnClickListener(v -> {
            dismiss();
            if (selectClickListener != null) {
                // Parses the selected label back to an int, so the reported value equals the index
                // plus one in the current unit.
                selectClickListener.confirm(Integer.parseInt(mCurrent));
            }
        });
        wpSelect.setData(mList);
        wpSelect.setSelectedItemPosition(mPosition);
        // Applies the position a second time through post, so it runs from the UI thread's queue
        // after the immediate call.
        wpSelect.post(() -> wpSelect.setSelectedItemPosition(mPosition));
        wpSelect.setOnItemSelectedListener((picker, data, position1) -> {
            mCurrent = mList.get(position1);
            mPosition = position1;
        });
    }


    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvFinish = findViewById(R.id.tv_finish);
        wpSelect = findViewById(R.id.wp_select);
    }


    @Override
    public void show() {
        super.show();
    }

    public void setSelectClickListener(SelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    public interface SelectClickListener{
        void confirm(int speed);
    }
}
