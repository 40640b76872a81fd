/*
 * Bottom sheet with a close icon and three action rows (copy, edit, delete) found in its layout.
 * Only the close icon gets a handler here, and it dismisses the dialog. Callers fetch the rows
 * through the getters and attach their own click listeners.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class AtDetailDialog extends BaseBottomDialog {

    private ImageView ivClose;
    private LinearLayout viewCopy;
    private LinearLayout viewEdit;
    private LinearLayout viewDel;

    public AtDetailDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_at_detail);
        initView();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        viewCopy = findViewById(R.id.view_copy);
        viewEdit = findViewById(R.id.view_edit);
        viewDel = findViewById(R.id.view_del);
    }

    public LinearLayout getViewCopy() {
        return viewCopy;
    }

    /**
     * Replaces only the stored reference, not the row shown in the layout, so later getter calls
     * return the passed object rather than the displayed view.
     */
    public void setViewCopy(LinearLayout viewCopy) {
        this.viewCopy = viewCopy;
    }

    public LinearLayout getViewEdit() {
        return viewEdit;
    }

    public void setViewEdit(LinearLayout viewEdit) {
        this.viewEdit = viewEdit;
    }

    public LinearLayout getViewDel() {
        return viewDel;
    }

    public void setViewDel(LinearLayout viewDel) {
        this.viewDel = viewDel;
    }
}
