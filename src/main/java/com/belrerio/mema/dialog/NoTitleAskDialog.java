/*
 * Works like CommonDialog, but the caller passes both button texts, so one dialog serves any
 * two-way choice.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

/**
 * Question without a title and with caller-given button texts; either button dismisses, then
 * tells the listener.
 */
public class NoTitleAskDialog extends TwoButtonDialog {

    private AskNoTitleDialogListener listener;

    public NoTitleAskDialog(Context context, String content, String left, String right) {
        super(context);
        tvContent.setText(content);
        // left labels the cancel view and right the confirm view; clickLeft and clickRight follow
        // that same order.
        tvCancel.setText(left);
        tvConfirm.setText(right);
        tvCancel.setOnClickListener(v -> {
            // Dismissing comes before the callback, so the callback sees the dialog already
            // closing; with no listener set the buttons only close it.
            dismiss();
            if (listener != null) {
                listener.clickLeft();
            }
        });
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.clickRight();
            }
        });
    }

    public void setAskNoTitleDialogListener(AskNoTitleDialogListener listener) {
        this.listener = listener;
    }

    public interface AskNoTitleDialogListener {
        void clickLeft();

        void clickRight();
    }
}
