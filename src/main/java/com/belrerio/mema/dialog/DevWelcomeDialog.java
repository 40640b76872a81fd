/*
 * Centered welcome notice whose only button dismisses it.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class DevWelcomeDialog extends BaseCenterDialog {
    private TextView tvConfirm;
    public DevWelcomeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_dev_welcome);

        initView();

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    private void initView() {
        tvConfirm = findViewById(R.id.tv_confirm);
    }
}
