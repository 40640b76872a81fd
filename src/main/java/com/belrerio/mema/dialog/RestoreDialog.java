/*
 * Centered confirmation dialog showing caller-supplied text with cancel and confirm buttons.
 * Cancel dismisses the dialog, but the confirm button gets no listener here. The caller reaches it
 * through getTvConfirm to run the restore action and close the dialog.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class RestoreDialog extends BaseCenterDialog {

    private TextView tvContent;
    private View viewLine;
    private LinearLayout llBottom;
    private TextView tvCancel;
    private View viewLine1;
    private TextView tvConfirm;


    public RestoreDialog(Context context, String content) {
        super(context);
        setContentView(R.layout.dialog_restore);
        initView();

        // The text is shown exactly as passed in, replacing whatever the layout defines.
        tvContent.setText(content);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    private void initView() {
        tvContent = (TextView) findViewById(R.id.tv_content);
        viewLine = (View) findViewById(R.id.view_line);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        viewLine1 = (View) findViewById(R.id.view_line_1);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Returns the confirm button so the caller can attach its action after construction.
     */
    public TextView getTvConfirm() {
        return tvConfirm;
    }
}
