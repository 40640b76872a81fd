/*
 * Sets up a bottom dialog with a wheel picker, a title, and cancel and finish buttons, keeping the
 * option list that is passed in.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.List;

/**
 * GPS模式设置弹窗
 */
public class GpsSettingDialog extends BaseBottomDialog {

    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvFinish;
    private WheelPicker wpSelect;

    private final List<String> mList;
    private String mCurrent;
    private int mPosition;

    public GpsSettingDialog(Context context, List<String> data, int position) {
        super(context);
        setContentView(R.layout.dialog_gps_setting);
        initView();

        this.mList = data;
        // A position past the end is pulled back to the last index; for example, 5 with three
        // entries becomes 2.
        if (position >= data.size()) {
            position = data.size() - 1;
        }
    }


    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvFinish = findViewById(R.id.tv_finish);
        wpSelect = findViewById(R.id.wp_select);

    }


}
