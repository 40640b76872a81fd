/*
 * Bottom dialog offering save, community and more rows, plus a cancel button. Cancel dismisses the
 * dialog. The three rows get no listeners here and are handed out through getters for the caller
 * to wire. show() only defers to the base class.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class ShareWaterMarkDialog extends BaseBottomDialog {
    private LinearLayout llSave,llCommunity,llMore;
    private TextView tvCancel;
    public ShareWaterMarkDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_share_water_mark);
        initView();
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Called once from the constructor after setContentView, because the lookups search the
     * inflated layout.
     */
    private void initView() {
        llSave = (LinearLayout) findViewById(R.id.ll_save);
        llCommunity = (LinearLayout) findViewById(R.id.ll_community);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    public LinearLayout getLlSave() {
        return llSave;
    }

    public LinearLayout getLlCommunity() {
        return llCommunity;
    }

    public LinearLayout getLlMore() {
        return llMore;
    }


}
