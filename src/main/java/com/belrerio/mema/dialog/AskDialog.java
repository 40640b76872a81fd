/*
 * Builds on TwoButtonDialog's shared content and button views, adding a title and a two-method
 * listener. The variant setters change only colours, texts or visibility. They keep the click
 * handlers set in the constructor and can be called any time after construction.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Titled question with cancel and confirm; either button dismisses, then tells the listener.
 */
public class AskDialog extends TwoButtonDialog {

    private AskDialogListener askDialogListener;

    public AskDialog(Context context, String title, String content) {
        super(context);
        setTitleText(title);
        tvContent.setText(content);
        tvCancel.setOnClickListener(v -> {
            // Dismissing first means the listener runs with the dialog already closing, so it may
            // open another dialog or leave the screen.
            dismiss();
            // The listener is read at click time, so setAskDialogListener may be called after
            // construction; with none set the buttons only dismiss.
            if (askDialogListener != null) {
                askDialogListener.clickCancel();
            }
        });
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (askDialogListener != null) {
                askDialogListener.clickConfirm();
            }
        });
    }

    public void setAskDialogListener(AskDialogListener askDialogListener) {
        this.askDialogListener = askDialogListener;
    }

    /**
     * For a destructive confirm: cancel takes the highlight colour and confirm the plain one.
     */
    public void changConfirmAndCancel() {
        tvCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.black_9));
    }

    /**
     * Hides cancel and the divider between the buttons, so confirm is the only choice left.
     */
    public void setOnlyConfirm() {
        tvCancel.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
    }

    /**
     * Message only, no buttons; the caller closes it.
     */
    public void setTipMode() {
        // Back press and outside touch still follow the base dialog's cancelable settings, which
        // this does not change.
        findViewById(R.id.view_bottom).setVisibility(View.GONE);
    }

    /**
     * For a paused ride: cancel reads "continue" and confirm "end".
     */
    public void setStartAndEnd() {
        tvCancel.setText(R.string.views_continue);
        tvConfirm.setText(R.string.end);
    }

    public interface AskDialogListener {
        void clickConfirm();

        void clickCancel();
    }
}
