/*
 * Centered dialog with a title, one text field, cancel and confirm. Cancel dismisses. Confirm and
 * the title are left for callers through the getters. Showing the dialog focuses the field, puts
 * the caret at the end and asks for the soft keyboard.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.customview.MediumBoldTextView;

public class CustomInputDialog extends BaseCenterDialog {

    private EditText etContent;
    private MediumBoldTextView tvCancel;
    private MediumBoldTextView tvConfirm;
    private MediumBoldTextView tvTitle;

    public CustomInputDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_custom_input);
        initView();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Without a window, the focus and keyboard setup is skipped.
        if (window == null) {
            return;
        }
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        // Moves the caret past any preset text so typing appends.
        etContent.setSelection(etContent.getText().toString().length());
        // Keeps the soft keyboard visible while the dialog window has focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initView() {
        etContent = findViewById(R.id.et_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvTitle = findViewById(R.id.tv_title);
    }

    public EditText getEtContent() {
        return etContent;
    }

    public MediumBoldTextView getTvConfirm() {
        return tvConfirm;
    }

    public MediumBoldTextView getTvTitle() {
        return tvTitle;
    }

    public void setContent(String content){
        // Keeps the caret at the end after text is replaced.
        etContent.setText(content);
        etContent.setSelection(etContent.getText().toString().length());
    }

}
