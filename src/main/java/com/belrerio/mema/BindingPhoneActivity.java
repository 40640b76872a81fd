/*
 * Lets a signed-in user attach a phone number. The number is first checked with the server. An SMS
 * code is then requested and a countdown started. Finally the number, the MD5-hashed password and
 * the code are submitted together with the stored session. The three EditTexts share one readiness
 * rule, rechecked by a TextWatcher on each, which only recolors the confirm button; checkContent
 * repeats the same checks before sending. mUsername, isSend and time are shared between click
 * handlers, network callbacks and mHandler, which ticks the countdown once a second.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.CheckPhoneOrMailRequest;
import com.belrerio.mema.network.bean.request.GetCodeRequest;
import com.belrerio.mema.network.bean.request.UserBindingRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Md5Utils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {
    private View viewNext;
    private EditText etName;
    private EditText etCode;
    private TextView tvTime;
    private View viewGetCode;
    private EditText etPassword;
    private ImageView ivPassword;
    private View viewPassword;
    private TextView tvConfirm;
    private LinearLayout ctvTitle;
    private View viewTitle;
    private TextView tvBinding;
    /**
     * Seconds left in the resend countdown; getCode sets it to 30 * 60 = 1800, and each message
     * handled by mHandler lowers it by one.
     */
    private int time;
    /**
     * True from a successful code request until the countdown reaches zero; while it is true, taps
     * on the get-code view are ignored.
     */
    private boolean isSend;
    /**
     * Flipped on each tap of the password eye; it decides which transformation and icon that tap
     * applies.
     */
    private boolean showPassword;
    /**
     * Account typed into etName, stored by codeCheck and checkContent and read later by their
     * asynchronous callbacks, so a callback sees whichever of the two wrote it last.
     */
    private String mUsername;
    /**
     * Each message 0 decrements time, shows it through timeToMS and posts a runnable that sends
     * message 0 again after 1000 ms, forming a one-second loop; once time is 0 the label goes back
     * to get_now and resending is allowed. Example: getCode sets 1800 and sends at once, so 1799
     * shows immediately, 0 shows about 1799 seconds later, and get_now one tick after that.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (time > 0) {
                time--;
                String s = UnitConversionUtil.timeToMS(time);
                tvTime.setText(s);
                mHandler.postDelayed(() -> mHandler.sendEmptyMessage(0), 1000);
            } else {
                tvTime.setText(R.string.get_now);
                isSend = false;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        initView();
        viewNext.setOnClickListener(this);
        viewGetCode.setOnClickListener(this);
        viewPassword.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        isSend = false;
        showPassword = false;
        // All three watchers apply the same rule: confirm turns main_color only when name and code
        // are non-empty and the trimmed password has at least 6 characters, otherwise black_9.
        // Each reads its own field from the callback and the other two from their EditTexts.
        // Example: password "  abc12 " trims to 5 characters, so the button stays grey. Only the
        // color changes; taps still go through checkContent.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                String code = etCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password) && password.length() >= 6) {
                    tvConfirm.setTextColor(getResColor(R.color.main_color));
                } else {
                    tvConfirm.setTextColor(getResColor(R.color.black_9));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = etName.getText().toString().trim();
                String code = s.toString().trim();
                String password = etPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password) && password.length() >= 6) {
                    tvConfirm.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    tvConfirm.setTextColor(getResources().getColor(R.color.black_9));
                }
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
                String name = etName.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String password = s.toString().trim();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password) && password.length() >= 6) {
                    tvConfirm.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    tvConfirm.setTextColor(getResources().getColor(R.color.black_9));
                }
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
        // Skip path: opens home without binding and removes the pending countdown message before
        // finishing.
        if (id == R.id.view_next) {
            startActivity(new Intent(this, HomeActivity.class));
            mHandler.removeMessages(0);
            finish();
        } else if (id == R.id.view_getCode) {
            // Ignores taps while a sent code's countdown is still running.
            if (isSend) return;
            codeCheck();
        } else if (id == R.id.view_password) {
            // With the flag set, a tap shows the text with HideReturnsTransformationMethod and the
            // open-eye icon. Otherwise it masks the text with PasswordTransformationMethod and the
            // closed-eye icon. The flag flips each time.
            if (showPassword) {
                showPassword = false;
                ivPassword.setImageDrawable(getResDrawable(R.drawable.login_eye_open));
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPassword = true;
                ivPassword.setImageDrawable(getResDrawable(R.drawable.login_eye));
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etPassword.postInvalidate();
            // After the transformation changes, the caret is placed after the last character; the
            // emptiness check skips selection on an empty field.
            if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        } else if (id == R.id.tv_confirm) {
            checkContent();
        }
    }

    /**
     * Validates in order: non-empty account, then AppUtils.isNumLegal, then a trimmed password of
     * at least 6 characters, then a non-empty code. It shows the first failing message and stops
     * there; otherwise it submits the binding request. The loading dialog stays up until failure
     * or until the activity finishes.
     */
    private void checkContent() {
        mUsername = etName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(mUsername)) {
            showToast(getResString(R.string.account_err));
            return;
        }
        if (!AppUtils.isNumLegal(mUsername)) {
            showToast(getResString(R.string.account_err));
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(R.string.password_length);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.CODE_20508);
            return;
        }
        showLoadingDialog();
        UserBindingRequest request = new UserBindingRequest();
        request.setMobile(mUsername);
        // Only the hash produced by Md5Utils goes into the request, not the typed password.
        request.setPassword(Md5Utils.stringMd5(password));
        request.setReceiveType(1);

        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setSmsCode(code);
        RetrofitUtils.getApiUrl()
                .userBindingAccount(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // The number is stored in UserInfoHelper only after the server accepts the
                        // binding.
                        UserInfoHelper.getInstance().setPhone(mUsername);
                        startActivity(new Intent(getContext(), HomeActivity.class));
                        mHandler.removeMessages(0);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        // msg is a string resource id handed straight to showToast.
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }


    /**
     * Applies the same account checks as checkContent but skips the password and code checks. It
     * then opens the loading dialog, which stays up across both checkPhoneOrMail and getCode until
     * one fails or the code is sent.
     */
    private void codeCheck() {
        mUsername = etName.getText().toString().trim();
        if (TextUtils.isEmpty(mUsername)) {
            showToast(getResString(R.string.account_err));
            return;
        }
        if (!AppUtils.isNumLegal(mUsername)) {
            showToast(getResString(R.string.account_err));
            return;
        }

        showLoadingDialog();
        checkPhoneOrMail(mUsername);
    }

    private void checkPhoneOrMail(String account) {
        CheckPhoneOrMailRequest request = new CheckPhoneOrMailRequest();
        request.setAccountNumber(account);
        RetrofitUtils.getApiUrl()
                .checkPhoneOrMail(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // An empty reply or the literal "false" continues to requesting an SMS
                        // code for mUsername; any other reply stops with change_account and no
                        // code is sent.
                        if (TextUtils.isEmpty(data) || "false".equals(data)) {
                            GetCodeRequest request = new GetCodeRequest();
                            // Message and receive types are sent as strings here, while
                            // UserBindingRequest takes receiveType as an int.
                            request.setMesType(String.valueOf(4));
                            request.setMobile(mUsername);
                            request.setReceiveType(String.valueOf(1));
                            getCode(request);
                        } else {
                            hideLoadingDialog();
                            showToast(R.string.change_account);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    /**
     * On success this starts the countdown: isSend blocks further requests, and the first message
     * is sent without delay, so the label updates at once.
     */
    public void getCode(GetCodeRequest request) {
        RetrofitUtils.getApiUrl().getVerificationCode(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        isSend = true;
                        time = 30 * 60;
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }


    private void initView() {
        viewNext = findViewById(R.id.view_next);
        etName = findViewById(R.id.et_name);
        etCode = findViewById(R.id.et_code);
        tvTime = findViewById(R.id.tv_time);
        viewGetCode = findViewById(R.id.view_getCode);
        etPassword = findViewById(R.id.et_password);
        ivPassword = findViewById(R.id.iv_password);
        viewPassword = findViewById(R.id.view_password);
        tvConfirm = findViewById(R.id.tv_confirm);
        ctvTitle = findViewById(R.id.ctv_title);
        viewTitle = findViewById(R.id.view_title);
        tvBinding = findViewById(R.id.tv_binding);
    }

    /**
     * Any touch on the screen hides the soft keyboard before the event is dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        hideSoftInput();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending message and posted runnable, including the delayed
        // runnable that would otherwise send message 0 again after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
