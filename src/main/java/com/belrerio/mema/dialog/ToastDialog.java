/*
 * Centered dialog that shows the custom_toast layout, with no behavior added beyond
 * BaseCenterDialog.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class ToastDialog extends BaseCenterDialog {
    public ToastDialog(Context context) {
        super(context);
        setContentView(R.layout.custom_toast);
    }
}
