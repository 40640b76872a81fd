/*
 * Centered notice that no device is connected. The close icon only dismisses the dialog. The
 * add-device button dismisses it and then opens SelectDeviceTypeActivity. The support-device text
 * is left to callers through its getter.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.base.BaseCenterDialog;

public class DeviceNotConnectDialog extends BaseCenterDialog {
    private ImageView ivClose;
    private TextView tvSupportDevice;
    private TextView tvAddDev;

    public DeviceNotConnectDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_device_not_connect);
        initView();
        ivClose.setOnClickListener(v -> dismiss());
        tvAddDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts the activity from the context the dialog was built
                // with. Because no new-task flag is added, that context is expected to be an
                // Activity.
                dismiss();
                Intent intent = new Intent(context,SelectDeviceTypeActivity.class);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvSupportDevice = findViewById(R.id.tv_support_device);
        tvAddDev = findViewById(R.id.tv_add_dev);
    }


    /**
     * This view gets no handler here, so the caller sets its text or listener.
     */
    public TextView getTvSupportDevice() {
        return tvSupportDevice;
    }
}
