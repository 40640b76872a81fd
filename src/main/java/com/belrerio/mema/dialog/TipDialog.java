/*
 * Concrete public form of the package-private TwoButtonDialog, with no behaviour of its own.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

/**
 * Message with cancel and confirm. Cancel dismisses; the caller sets the text and handler of
 * confirm through getTvConfirm.
 */
public class TipDialog extends TwoButtonDialog {

    public TipDialog(Context context) {
        super(context);
    }
}
