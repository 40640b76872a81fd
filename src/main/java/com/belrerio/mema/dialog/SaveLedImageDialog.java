/*
 * Bottom sheet with a text field, a shared toggle and a confirm button; its only built-in action
 * is the close icon. The confirm button and toggle have no handlers here, so callers reach them
 * through the getters to read input and attach listeners. The text field takes focus at
 * construction, setContent places the cursor at the end, and show forces the soft keyboard to
 * appear.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.customview.MediumBoldTextView;

public class SaveLedImageDialog extends BaseBottomDialog {

    private ImageView ivClose;


    private EditText etContent;
    private ToggleButton tbShared;
    private MediumBoldTextView tvConfirm;

    public SaveLedImageDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_save_led_image);
        initView();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Focus is requested and the cursor is moved after any text the layout already provides.
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        etContent.setSelection(etContent.getText().toString().length());
    }

    @Override
    public void show() {
        super.show();
        // The input mode is applied after super.show(), and the null check guards getWindow.
        // ALWAYS_VISIBLE asks for the keyboard whenever the window gains focus.
        Window window = SaveLedImageDialog.this.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
    }

    /**
     * The cursor goes after the last character so typing appends. For example, "abc" puts the
     * selection at 3.
     */
    public void setContent(String content){
        etContent.setText(content);
        etContent.setSelection(etContent.getText().toString().length());
    }
    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        etContent = findViewById(R.id.et_content);
        tbShared = findViewById(R.id.tb_shared);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    public EditText getEtContent() {
        return etContent;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }

    public ToggleButton getTbShared() {
        return tbShared;
    }
}
