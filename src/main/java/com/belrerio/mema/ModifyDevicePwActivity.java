/*
 * Changes the connected device's password in two stages through one code-entry view. The first
 * completed entry is compared with DeviceController's stored password; a match sets isVerifyOldPw
 * and switches the prompt to the new-password title, and the next completed entry is sent through
 * setPw. The result comes back as EventBus events: success shows a toast and finishes, failure
 * shows a toast and stays. A device status event finishes the screen when Bluetooth is off or the
 * status is not 2.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.VerifyCodeView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.SetDevPwFailEvent;
import com.belrerio.mema.eventbus.SetDevPwSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyDevicePwActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private VerifyCodeView viewVerifyCode;
    private TextView tvInputTitle;
    /**
     * False until the typed code matches the stored password; nothing here resets it, so after a
     * failed set the next entry is sent as a new password again.
     */
    private boolean isVerifyOldPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_e_bike_pw);
        initView();
        ctvTitle.setBackClick(this);
        viewVerifyCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                if (isVerifyOldPw) {
                    // The old password passed to setPw is the stored one, which equals what was
                    // typed in stage one.
                    String content = viewVerifyCode.getEditContent();
                    // setPw 原密码 新密码
                    DeviceController.getInstance().setPw(DeviceController.getInstance().getPassword(), content);
                } else {
                    // A mismatch clears the entry and shows an error toast, keeping the user in
                    // stage one.
                    if (viewVerifyCode.getEditContent().equals(DeviceController.getInstance().getPassword())) {
                        isVerifyOldPw = true;
                        viewVerifyCode.clear();
                        tvInputTitle.setText(getResString(R.string.input_new_pw));
                    } else {
                        viewVerifyCode.clear();
                        showToast(R.string.CODE_20513);
                    }
                }
            }

            @Override
            public void invalidContent() {

            }
        });

        EditText editText = viewVerifyCode.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus plus the always-visible soft input mode opens the keyboard on entry so the code
        // can be typed at once.
        editText.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvInputTitle = (TextView) findViewById(R.id.tv_input_title);
        viewVerifyCode = (VerifyCodeView) findViewById(R.id.view_verify_code);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen hides the keyboard before normal dispatch.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevPwSuccessEvent(SetDevPwSuccessEvent event) {
        hideSoftInput();
        showToast(R.string.modified_success);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevPwFailEvent(SetDevPwFailEvent event) {
        showToast(R.string.set_pw_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent keyEvent) {
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
