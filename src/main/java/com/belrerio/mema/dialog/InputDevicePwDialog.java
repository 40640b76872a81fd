/*
 * Shows a centered, non-cancelable dialog for entering a device password into a VerifyCodeView.
 * When the view reports a complete entry, the text goes straight to DeviceController's unLock, and
 * showErrorTip is available for displaying a rejected code. The soft keyboard is forced visible
 * while the dialog shows and is asked to hide again on dismiss.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.VerifyCodeView;

public class InputDevicePwDialog extends Dialog {
    private VerifyCodeView viewVerifyCode;
    private TextView tvTip;
    private TextView tvCancel;
    private TextView tvConfirm;

    public InputDevicePwDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_input_device_pw);
        initView();
        viewVerifyCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {

                String content = viewVerifyCode.getEditContent();
                // Nothing here closes the dialog or checks the result; closing or showing an error
                // is left to whoever holds the dialog, for example through showErrorTip.
                DeviceController.getInstance().unLock(content);
            }

            @Override
            public void invalidContent() {

            }
        });

        tvCancel.setOnClickListener(v -> dismiss());

        // Back presses and outside taps are ignored, which leaves the cancel button as the only
        // built-in way to close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        EditText editText = viewVerifyCode.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(): the window is centered and widened to full width, and its
        // decor padding is removed so the content reaches the edges.
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            View view = window.getDecorView();
            //去边距
            view.setPadding(0, 0, 0, 0);
            window.setAttributes(lp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            Log.e("InputEBikePw", "show");
        }
    }

    public void showErrorTip() {
        tvTip.setText(R.string.CODE_20513);
        // The entry is cleared at once, while the error text stays for 500 ms before a handler on
        // the current thread's looper blanks it.
        viewVerifyCode.clear();
        new Handler().postDelayed(() -> tvTip.setText(""), 500);
    }


    public TextView getTvConfirm() {
        return tvConfirm;
    }

    public VerifyCodeView getViewVerifyCode() {
        return viewVerifyCode;
    }


    private void initView() {
        viewVerifyCode = findViewById(R.id.view_verify_code);
        tvTip = findViewById(R.id.tv_tip);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    @Override
    public void dismiss() {
        // The keyboard is asked to hide before the window goes away, undoing the always-visible
        // mode set in show.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.dismiss();
    }
}
