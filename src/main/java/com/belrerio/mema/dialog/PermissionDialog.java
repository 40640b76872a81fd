/*
 * Center dialog explaining a permission request. Callers set the text through getTvContent, and
 * the confirm button simply closes the dialog.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

/**
 * 权限申请提示弹窗
 */
public class PermissionDialog extends BaseCenterDialog {

    private TextView tvContent, tvConfirm;

    public PermissionDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_permission);
        initView();
        // Attached after initView, since tvConfirm is only bound there. No result is reported back
        // to the caller.
        tvConfirm.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }
}
