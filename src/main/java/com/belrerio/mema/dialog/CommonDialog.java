/*
 * Uses the same button wiring as AskDialog but has no title, and its listener is named for the
 * left and right buttons. The listener is read only when a button is tapped, so it may be set
 * after construction. With none set, both buttons simply dismiss.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

/**
 * Message with cancel on the left and confirm on the right; either button dismisses, then tells
 * the listener.
 */
public class CommonDialog extends TwoButtonDialog {

    private OnClickViewListener onClickViewListener;

    public CommonDialog(Context context, String content) {
        super(context);
        tvContent.setText(content);
        tvCancel.setOnClickListener(v -> {
            // Dismissing before the callback lets the callback open another dialog without this
            // one still showing.
            dismiss();
            if (onClickViewListener != null) {
                onClickViewListener.clickLeft();
            }
        });
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (onClickViewListener != null) {
                onClickViewListener.clickRight();
            }
        });
    }

    public void setOnClickViewListener(OnClickViewListener onClickViewListener) {
        this.onClickViewListener = onClickViewListener;
    }

    public interface OnClickViewListener {
        void clickLeft();

        void clickRight();
    }
}
