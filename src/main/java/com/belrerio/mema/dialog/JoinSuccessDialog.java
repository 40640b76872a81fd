/*
 * Shows a centered dialog that holds only the join-success layout and adds no behavior of its own.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class JoinSuccessDialog extends BaseCenterDialog {

    public JoinSuccessDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_join_success);
    }
}
