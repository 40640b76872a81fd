/*
 * Shows a centered dialog with tip text supplied by the caller and a close icon that dismisses it.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class TipAndCloseDialog extends BaseCenterDialog {

    private TextView tvTipContent;
    private ImageView ivClose;

    public TipAndCloseDialog(Context context, String tip) {
        super(context);
        // The dialog_route_tip layout must contain tv_tip_content and iv_close; otherwise
        // findViewById returns null and the calls below fail.
        setContentView(R.layout.dialog_route_tip);
        initView();
        tvTipContent.setText(tip);
        ivClose.setOnClickListener(v -> {
            dismiss();
        });

    }

    private void initView() {
        tvTipContent = findViewById(R.id.tv_tip_content);
        ivClose = findViewById(R.id.iv_close);
    }

    @Override
    public void show() {
        super.show();
    }
}
