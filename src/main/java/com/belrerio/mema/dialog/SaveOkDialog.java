/*
 * Centered dialog that only displays the dialog_save_ok layout, with no views, listeners or state
 * of its own.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class SaveOkDialog extends BaseCenterDialog {
    public SaveOkDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_save_ok);
    }


}
