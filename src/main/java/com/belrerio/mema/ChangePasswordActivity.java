/*
 * Lets a signed-in user set a new password after proving ownership of their bound phone or email
 * with a verification code. onCreate decides which account is used through userChangeType, which
 * getCode and resetPassword both read. Pressing confirm validates input, then runs a strict chain:
 * getKey fetches a cache key and public key, encryption sends the MD5 of the new password with
 * that public key and receives a cipher string, and resetPassword submits it with the code. One
 * loading dialog spans the whole chain and is hidden on any failure or at the end. A shared time
 * field and mHandler drive the one-second code countdown.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.EncryptionRequest;
import com.belrerio.mema.network.bean.request.GetCodeRequest;
import com.belrerio.mema.network.bean.request.ResetPasswordRequest;
import com.belrerio.mema.network.bean.response.GetKeyBeanResponse;
import com.belrerio.mema.utils.Md5Utils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvUserName;
    private EditText etCode;
    private TextView tvCode;
    private View viewCode;
    private EditText etPassword;
    private TextView tvConfirm;
    /**
     * Seconds left in the code countdown. Zero allows a new code request.
     */
    private int time;
    private CommonTitleView ctvTitle;
    private RadioGroup rgType;
    private RadioButton rbPhone;
    /**
     * Selects the account for both the code request and the reset: 0 uses the stored phone with
     * receive type 1, and 1 uses the stored mail with receive type 2.
     */
    private int userChangeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initView();
        ctvTitle.setBackClick(this);
        //0手机号修改 1 邮箱修改
        userChangeType = 0;
        boolean bindPhone = DbUtils.isBindPhone(getUserId_2());
        // Only when both phone and email are bound can the user choose, and phone is preselected.
        // Otherwise the selector is hidden, and phone wins if bound, else mail is used. setChecked
        // runs before the listener is attached, so it does not fire it; userChangeType is already
        // 0.
        if (DbUtils.isBindEMail(getUserId_2()) && bindPhone) {
            rgType.setVisibility(View.VISIBLE);
            rbPhone.setChecked(true);
            tvUserName.setText(UserInfoHelper.getInstance().getPhone());
        } else {
            rgType.setVisibility(View.INVISIBLE);
            if (bindPhone) {
                tvUserName.setText(UserInfoHelper.getInstance().getPhone());
            } else {
                tvUserName.setText(UserInfoHelper.getInstance().getMail());
                userChangeType = 1;
            }
        }

        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_phone) {
                tvUserName.setText(UserInfoHelper.getInstance().getPhone());
                userChangeType = 0;
            } else {
                tvUserName.setText(UserInfoHelper.getInstance().getMail());
                userChangeType = 1;
            }
        });

        viewCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        time = 0;
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce shared by both fields: the recolour runs once, 200 ms after the last
                // edit.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_code) {
            // Code requests are ignored while a countdown is running.
            if (time == 0) {
                getCode();
            }
        } else if (id == R.id.tv_confirm) {
            String newPassword = etPassword.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.CODE_20508);
                return;
            }
            // Same rule as the button-colour runnable: a trimmed password of at least 6 characters
            // and a non-empty code. For example, "abc12" is rejected and "abc123" passes.
            if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                showToast(R.string.password_length);
                return;
            }
            updatePassword();
        }
    }

    public void getCode() {
        showLoadingDialog();
        GetCodeRequest getCodeRequest = new GetCodeRequest();
        // The code is sent to whichever account userChangeType selects at this moment. If the user
        // switches the radio button after requesting a code, resetPassword will target the other
        // account.
        getCodeRequest.setMesType(String.valueOf(2));
        if (userChangeType == 0) {
            getCodeRequest.setMobile(UserInfoHelper.getInstance().getPhone());
            getCodeRequest.setReceiveType(String.valueOf(1));
        } else {
            getCodeRequest.setMobile(UserInfoHelper.getInstance().getMail());
            getCodeRequest.setReceiveType(String.valueOf(2));
        }

        RetrofitUtils.getApiUrl()
                .getVerificationCode(getCodeRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        hideLoadingDialog();
                        // 1800 one-second ticks, i.e. 30 minutes, before another code can be
                        // requested.
                        time = 1800;
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    private void updatePassword() {
        // The dialog opened here is closed only by a failure in getKey, encryption or
        // resetPassword, or by resetPassword's success.
        showLoadingDialog();
        getKey();

    }

    /**
     * 获取key和publickey
     */
    private void getKey() {
        RetrofitUtils.getApiUrl()
                .getKey()
                .compose(observableToMain())
                .subscribe(new MyObserver<GetKeyBeanResponse>() {
                    @Override
                    public void onSuccess(GetKeyBeanResponse getKeyBeanResponse) {
                        String publicKey = getKeyBeanResponse.getPublicKey();
                        String cacheKey = getKeyBeanResponse.getCacheKey();
                        // Both keys are threaded forward: the public key is used for encryption,
                        // and the cache key travels on to resetPassword.
                        encryption(cacheKey, publicKey);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    /**
     * 获取加密密文密码
     */
    private void encryption(String cacheKey, String publicKey) {
        EncryptionRequest encryptionRequest = new EncryptionRequest();
        // The password field is read again here rather than at confirm time, so edits made while
        // getKey is in flight are included. The MD5 digest is what gets encrypted, not the plain
        // text.
        encryptionRequest.setPassword(Md5Utils.stringMd5(etPassword.getText().toString().trim()));
        encryptionRequest.setPublicKey(publicKey);
        RetrofitUtils.getApiUrl()
                .encryption(encryptionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String password) {
                        // The server's encrypted result replaces the password. resetPassword never
                        // sees the typed text.
                        resetPassword(cacheKey, password);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    /**
     * 修改密码
     */
    private void resetPassword(String cacheKey, String password) {
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.setCacheKey(cacheKey);
        if (userChangeType == 0) {
            resetPasswordRequest.setMobile(UserInfoHelper.getInstance().getPhone());
            resetPasswordRequest.setReceiveType(String.valueOf(1));
        } else {
            resetPasswordRequest.setMobile(UserInfoHelper.getInstance().getMail());
            resetPasswordRequest.setReceiveType(String.valueOf(2));
        }
        // The code is also read fresh from the input at this final step.
        resetPasswordRequest.setSmsCode(etCode.getText().toString().trim());
        resetPasswordRequest.setPassword(password);
        RetrofitUtils.getApiUrl()
                .resetPassword(resetPasswordRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        hideLoadingDialog();
                        showToast(R.string.password_reset_complete);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });

    }

    private void initView() {
        tvUserName = findViewById(R.id.tv_user_name);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        viewCode = findViewById(R.id.view_code);
        etPassword = findViewById(R.id.et_password);
        tvConfirm = findViewById(R.id.tv_confirm);
        ctvTitle = findViewById(R.id.ctv_title);
        rgType = findViewById(R.id.rg_type);
        rbPhone = findViewById(R.id.rb_phone);
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String newPassword = etPassword.getText().toString().trim();
            String code = etCode.getText().toString().trim();

            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                tvConfirm.setTextColor(getResColor(R.color.black_9));
            } else {
                tvConfirm.setTextColor(getResColor(R.color.main_color));
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Countdown driver for message 0. Each tick decrements time, shows the remaining time through
     * timeToMS, and posts the next tick one second later. When time reaches 0, the label returns
     * to get_now and codes can be requested again.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (time > 0) {
                    time--;
                    String s = UnitConversionUtil.timeToMS(time);
                    tvCode.setText(s);
                    mHandler.postDelayed(()-> {
                        mHandler.sendEmptyMessage(0);
                    },1000);
                } else {
                    tvCode.setText(getResString(R.string.get_now));
                    time = 0;
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks and debounce runs so none fire after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
