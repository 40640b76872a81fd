/*
 * Asks for the device's current password and, if it matches DeviceController.getPassword(), asks
 * the device to delete it. The device's answer comes back as broadcasts. "ACTION_SET_PW_SUCCESS"
 * is re-broadcast as "ACTION_DEL_PW_SUCCESS" and closes the page, while "ACTION_SET_PW_FAIL" shows
 * a toast. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belrerio.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.VerifyCodeView;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.KeyboardUtil;

import java.util.Objects;

/**
 * @des 删除密码页面
 */
public class DelDevicePwActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private VerifyCodeView viewVerifyCode;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws on an intent with no action. Both "bleStatus" and
            // "deviceStatus" re-check the connection and close the page when Bluetooth is off or
            // the device status is anything other than 2.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "bleStatus":
                case "deviceStatus":
                    if (!BleUtils.isBlueEnable() ||
                            DeviceController.getInstance().getDeviceStatus() != 2) {
                        finish();
                    }

                    break;
                case "ACTION_SET_PW_SUCCESS":
                    AppUtils.sendBroadcast("ACTION_DEL_PW_SUCCESS");
                    finish();
                    break;
                case "ACTION_SET_PW_FAIL":
                    showToast(getString(R.string.del_pw_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_del_device_pw);
        initView();

        ctvTitle.setBackClick(this);

        viewVerifyCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void invalidContent() {
            }

            @Override
            public void inputComplete() {
                String pw = viewVerifyCode.getEditContent();
                // The check is local, against the password DeviceController holds. A wrong code
                // clears the boxes and shows a toast without contacting the device.
                if (pw.equals(DeviceController.getInstance().getPassword())) {
                    DeviceController.getInstance().delPw();

                } else {
                    viewVerifyCode.clear();
                    showToast(getString(R.string.CODE_20513));
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bleStatus");
        intentFilter.addAction("deviceStatus");
        intentFilter.addAction("ACTION_SET_PW_SUCCESS");
        intentFilter.addAction("ACTION_SET_PW_FAIL");
        registerReceiver(mReceiver, intentFilter);

        EditText editText = viewVerifyCode.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focusing the hidden EditText and forcing the soft input visible lets typing start at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewVerifyCode = findViewById(R.id.view_verify_code);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch hides the keyboard before normal dispatch.
        KeyboardUtil.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
