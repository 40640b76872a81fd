/*
 * Menu for a connected device's password: change it in ModifyDevicePwActivity, delete it after a
 * confirmation dialog, or toggle showing it in plain text. Deletion calls DeviceController.delPw
 * and is treated as done when a SetDevPwSuccessEvent arrives while isClickDel is set. The activity
 * then posts DelDvePwSuccessEvent and finishes. Subscribers run on the main thread and close the
 * screen when Bluetooth is off or the device status stops being 2.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.NoTitleAskDialog;
import com.belrerio.mema.eventbus.DelDvePwSuccessEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.SetDevPwSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePwSettingActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private LinearLayout llModifyPw;
    private LinearLayout llDelPw;
    private LinearLayout llShowPw;
    private TextView tvShowPw;
    private ImageView ivShowState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pw_setting);
        initView();
        ctvTitle.setBackClick(this);
        llModifyPw.setOnClickListener(this);
        llDelPw.setOnClickListener(this);
        llShowPw.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        llModifyPw = findViewById(R.id.ll_modify_pw);
        llDelPw = findViewById(R.id.ll_del_pw);
        llShowPw = findViewById(R.id.ll_show_pw);
        tvShowPw = findViewById(R.id.tv_show_pw);
        ivShowState = findViewById(R.id.iv_show_state);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_modify_pw) {
            jumpPage(ModifyDevicePwActivity.class);
        }
        else if (view.getId() == R.id.ll_del_pw) {
            showDelDialog();
        }
        else if (view.getId() == R.id.ll_show_pw) {
            // isShowPw starts false. When hidden, the label shows the show_pw text; when shown,
            // the label is replaced by the password itself.
            if (isShowPw) {
                isShowPw = false;
                tvShowPw.setText(getResString(R.string.show_pw));
                ivShowState.setImageResource(R.drawable.login_eye_open);
            }
            else {
                isShowPw = true;
                // The password is read from the controller each time it is revealed, so it
                // reflects the controller's current value.
                tvShowPw.setText(DeviceController.getInstance().getPassword());
                ivShowState.setImageResource(R.drawable.login_eye);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delDvePwSuccessEvent(DelDvePwSuccessEvent delDvePwSuccessEvent) {
        // Any DelDvePwSuccessEvent closes the screen, including the one this activity posts
        // itself.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevPwSuccessEvent(SetDevPwSuccessEvent setDevPwSuccessEvent) {
        // A set-password success counts as a deletion only after the dialog's confirm button has
        // set isClickDel. Otherwise the event is ignored.
        if (isClickDel) {
            // The flag is cleared before posting, so a repeated success event does not post the
            // deletion event again.
            isClickDel = false;
            EventBus.getDefault().post(new DelDvePwSuccessEvent());
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        // The screen closes unless Bluetooth is enabled and the controller status equals 2.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    private void showDelDialog() {
        // Each tap builds a new dialog and overwrites the field, so onDestroy closes only the most
        // recent one.
        noTitleAskDialog = new NoTitleAskDialog(this, getResString(R.string.confirm_del_pw), getResString(R.string.cancel), getResString(R.string.confirm));
        noTitleAskDialog.setAskNoTitleDialogListener(new NoTitleAskDialog.AskNoTitleDialogListener() {
            @Override
            public void clickRight() {
                // The flag is set before delPw, so the success event that follows is recognized as
                // a deletion.
                isClickDel = true;
                DeviceController.getInstance().delPw();
            }

            @Override
            public void clickLeft() {

            }
        });
        noTitleAskDialog.show();
    }

    private NoTitleAskDialog noTitleAskDialog;
    private boolean isShowPw;
    private boolean isClickDel;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last dialog, if any, before the activity goes away.
        closeDialogSafety(noTitleAskDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
