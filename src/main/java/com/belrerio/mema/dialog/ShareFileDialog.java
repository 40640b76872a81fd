/*
 * Bottom dialog with two share rows and a cancel button. Only cancel is wired here, to dismiss;
 * the rows are exposed through getters so the caller can attach its own click handling.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class ShareFileDialog extends BaseBottomDialog {
    private LinearLayout llWx,llMore;
    private TextView tvCancel;

    public ShareFileDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_share_file);
        initView();
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout.
     */
    private void initView() {
        llWx = (LinearLayout) findViewById(R.id.ll_wx);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    public LinearLayout getLlWx() {
        return llWx;
    }

    public LinearLayout getLlMore() {
        return llMore;
    }
}
