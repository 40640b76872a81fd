/*
 * Shows a non-cancelable bottom sheet whose setting button opens SportPermissionsActivity. The
 * close button gets no handler here; callers reach it through getTvClose and attach their own.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.SportPermissionsActivity;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.ClickUtil;

public class SportWarnDialog extends BaseBottomDialog {

    private TextView tvClose;
    private TextView tvSetting;

    public SportWarnDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_sport_warn);
        initView();
        // Back presses and outside taps are both disabled, so the dialog closes only through its
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvSetting.setOnClickListener(v -> {
            // Taps for which ClickUtil.isFastClick() returns true are ignored, and the dialog
            // stays open.
            if (ClickUtil.isFastClick()) {
                return;
            }
            dismiss();
            context.startActivity(new Intent(context, SportPermissionsActivity.class));
        });

    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        tvClose = findViewById(R.id.tv_close);
        tvSetting = findViewById(R.id.tv_setting);
    }

    public TextView getTvClose() {
        return tvClose;
    }

}
