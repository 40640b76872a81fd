/*
 * Sets the device's initial password by asking for it twice. The first entry is stored in firstPw
 * and step moves to 2. A matching second entry is sent through DeviceController.setPw("1000",
 * firstPw), and the device's result arrives by broadcast. On "ACTION_SET_PW_SUCCESS" the page
 * opens DevicePwSettingActivity and finishes, and on "ACTION_SET_PW_FAIL" it shows a toast.
 */
package com.belrerio.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.VerifyCodeView;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.KeyboardUtil;

import java.util.Objects;

/**
 * @des 初始密码设置
 */
public class EBikeInitialPwSettingActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private VerifyCodeView viewVerifyCode;
    private TextView tvInputTitle;
    /**
     * Entry state: 1 means the first entry is expected, and 2 means the confirmation is expected.
     */
    private int step = 1;
    private String firstPw;

    private final Handler handler = new Handler();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (Objects.requireNonNull(intent.getAction())) {
                // Closes the page whenever Bluetooth is off or the device status is anything other
                // than 2. requireNonNull throws on an action-less intent.
                case "bleStatus":
                case "deviceStatus":
                    if (!BleUtils.isBlueEnable() ||
                            DeviceController.getInstance().getDeviceStatus() != 2) {
                        finish();
                    }

                    break;
                case "ACTION_SET_PW_SUCCESS":
                    showToast(getString(R.string.set_pw_success));
                    startActivity(new Intent(EBikeInitialPwSettingActivity.this, DevicePwSettingActivity.class));
                    finish();
                    break;
                case "ACTION_SET_PW_FAIL":
                    showToast(getString(R.string.set_pw_fail));
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_set_ebike_initial_pw);

        initView();

        ctvTitle.setBackClick(this);

        viewVerifyCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void invalidContent() {

            }

            @Override
            public void inputComplete() {
                // Step 1 stores the code and switches the title to the confirm prompt. Step 2
                // compares the code with firstPw, for example "1234" then "1234" sends it to the
                // device, and "1234" then "1243" shows the mismatch title.
                if (step == 1) {
                    tvInputTitle.setText(R.string.verify_pw);
                    firstPw = viewVerifyCode.getEditContent();
                    step = 2;
                    viewVerifyCode.clear();
                } else if (step == 2) {
                    if (firstPw.equals(viewVerifyCode.getEditContent())) {
                        DeviceController.getInstance().setPw("1000", firstPw);
                        viewVerifyCode.clear();
                    } else {
                        tvInputTitle.setText(R.string.confirm_pw_error);
                        // After a mismatch, step returns to 1 only after 500 ms. Until then, a
                        // full entry is still compared against the old firstPw.
                        handler.postDelayed(() -> step = 1, 500);
                        viewVerifyCode.clear();
                    }
                }


            }
        });
        EditText editText = viewVerifyCode.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //注册蓝牙状态广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bleStatus");
        intentFilter.addAction("deviceStatus");
        intentFilter.addAction("ACTION_SET_PW_SUCCESS");
        intentFilter.addAction("ACTION_SET_PW_FAIL");
        registerReceiver(mReceiver, intentFilter);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewVerifyCode = findViewById(R.id.view_verify_code);
        tvInputTitle = findViewById(R.id.tv_input_title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtil.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending step reset so that it cannot run after destruction, then unregisters
        // the receiver registered in onCreate.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
    }
}
