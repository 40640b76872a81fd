/*
 * Bottom sheet with delete, edit and copy rows and a close icon. It attaches no click handlers to
 * the rows and exposes them through getters, so the caller sets what each row does.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class LedMoreDialog extends BaseBottomDialog {

    private ImageView ivClose;
    private LinearLayout viewDel, viewEdit, viewCopy;

    public LedMoreDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_led_more);
        initView();
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        viewDel = findViewById(R.id.view_del);
        viewEdit = findViewById(R.id.view_edit);
        viewCopy = findViewById(R.id.view_copy);
    }

    /**
     * Returns the row from dialog_led_more; it is null if the layout has no view_del.
     */
    public LinearLayout getViewDel() {
        return viewDel;
    }

    public LinearLayout getViewEdit() {
        return viewEdit;
    }

    public LinearLayout getViewCopy() {
        return viewCopy;
    }
}
