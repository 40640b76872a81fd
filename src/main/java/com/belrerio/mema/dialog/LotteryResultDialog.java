/*
 * Centered dialog that shows dialog_lottery_result and closes when its root layout is tapped.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class LotteryResultDialog extends BaseCenterDialog {

    private RelativeLayout viewRoot;

    public LotteryResultDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_lottery_result);
        initView();
        // The root is the close target, so a tap on any part of the content that does not handle
        // its own click dismisses the dialog.
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initView() {
        viewRoot = findViewById(R.id.view_root);

    }
}
