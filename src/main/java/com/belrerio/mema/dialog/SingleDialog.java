/*
 * Shows a bottom sheet with a title, a single wheel of strings and cancel/finish buttons, and
 * reports the chosen string and its index. The constructor wires everything up. The wheel listener
 * keeps mCurrent and mPosition in step, and finish passes them to the listener set through
 * setSelectClickListener.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.util.List;

public class SingleDialog extends BaseBottomDialog {
    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvFinish;
    private final List<String> mList;
    private int mPosition;
    private String mCurrent;
    private SelectClickListener selectClickListener;
    private WheelPicker wpSelect;

    public SingleDialog(Context context, List<String> list, String title, int current) {
        super(context);
        setContentView(R.layout.dialog_single_select);
        initView();
        tvTitle.setText(title);
        mList = list;
        // Only the upper bound is clamped, so the list must be non-empty and current non-negative;
        // e.g. current 7 with 5 items becomes 4.
        if (current >= list.size()) {
            current = list.size() - 1;
        }
        mPosition = current;
        mCurrent = list.get(current);
        tvCancel.setOnClickListener(v -> dismiss());

        // The dialog is dismissed before the listener is notified; if the wheel was never moved,
        // the listener receives the clamped starting item.
        tvFinish.setOnClickListener(view -> {
            dismiss();
            if (selectClickListener != null) {
                selectClickListener.confirm(mCurrent, mPosition);
            }
        });

        wpSelect.setData(list);
        wpSelect.setSelectedItemPosition(mPosition);
        // Sets the selection again from the view's message queue, so it is applied after work
        // already queued on the UI thread.
        wpSelect.post(() -> wpSelect.setSelectedItemPosition(mPosition));

        wpSelect.setOnItemSelectedListener((picker, item, position) -> {
            mCurrent = mList.get(position);
            mPosition = position;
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

    public interface SelectClickListener {
        void confirm(String current, int position);
    }

    public void setSelectClickListener(SelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    /**
     * Returns the latest wheel position even when the dialog was cancelled rather than confirmed.
     */
    public int getmPosition() {
        return mPosition;
    }
}
