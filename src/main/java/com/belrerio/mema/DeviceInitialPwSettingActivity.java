/*
 * Asks for a device password twice through a VerifyCodeView. The first complete entry is stored,
 * and the second must match it. A match goes to DeviceController.setPw, and the screen then waits
 * for a success or failure event: success opens DevicePwSettingActivity and finishes, while
 * failure only shows a toast. State moves through step, firstPw and a Handler that resets step
 * after a mismatch. The screen also closes when Bluetooth is off or the device status stops being
 * 2.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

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

public class DeviceInitialPwSettingActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private VerifyCodeView viewVerifyCode;
    private TextView tvInputTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_initial_pw);
        initView();
        ctvTitle.setBackClick(this);

        viewVerifyCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The first full entry is kept in firstPw, the prompt switches to the confirmation
                // text, and the view is cleared for the second entry.
                if (step == 1) {
                    tvInputTitle.setText(getResString(R.string.verify_pw));
                    firstPw = viewVerifyCode.getEditContent();
                    step = 2;
                    viewVerifyCode.clear();
                }
                else if (step == 2) {
                    // Compares the confirmation with the stored first entry; for example, 1234
                    // followed by 1243 takes the mismatch branch.
                    if (firstPw.equals(viewVerifyCode.getEditContent())) {
                        // 校验通过
                        DeviceController.getInstance().setPw("1000", firstPw);
                        // step stays 2 after a match, so another complete matching entry before
                        // the result event arrives calls setPw again.
                        viewVerifyCode.clear();
                    }
                    else {
                        // 不通过
                        tvInputTitle.setText(getResString(R.string.confirm_pw_error));
                        // step goes back to 1 only after 500 ms. An entry completed within that
                        // window is still checked against the old firstPw. The error text stays
                        // shown until the next first entry replaces it.
                        handler.postDelayed(() -> step = 1, 500);
                        viewVerifyCode.clear();
                    }
                }
            }

            @Override
            public void invalidContent() {
            }
        });

        // The code field takes focus at once, and the window asks for the soft keyboard to be
        // visible as soon as the screen opens.
        EditText editText = viewVerifyCode.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewVerifyCode = findViewById(R.id.view_verify_code);
        tvInputTitle = findViewById(R.id.tv_input_title);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // hideSoftInput is called for every touch before the event reaches any view, including
        // touches on the code field itself.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevPwSuccessEvent(SetDevPwSuccessEvent setDevPwSuccessEvent) {
        showToast(R.string.set_pw_success);
        // On success the screen moves on to the password menu and finishes, so going back does not
        // return to this entry screen.
        startActivity(new Intent(this, DevicePwSettingActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevPwFailEvent(SetDevPwFailEvent setDevPwFailEvent) {
        showToast(R.string.set_pw_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        // The screen stays open only while Bluetooth is enabled and the controller status equals
        // 2.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    private int step = 1;
    private String firstPw;
    /**
     * Created during construction on the main thread, so the delayed step reset runs there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending step reset so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
