/*
 * Shows a centered tip message passed in by the caller, which is dismissed when its close view is
 * tapped.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class DeviceUpgradeTipDialog extends BaseCenterDialog implements View.OnClickListener {

    public DeviceUpgradeTipDialog(Context context, String tips) {
        super(context);
        setContentView(R.layout.dialog_device_tip_upgrade);
        TextView tvTips = findViewById(R.id.tv_tips);
        tvTips.setText(tips);

        // Only the close view is registered with this dialog's onClick, and a tap on it dismisses
        // the dialog.
        findViewById(R.id.view_close).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_close) {
            dismiss();
        }
    }
}
