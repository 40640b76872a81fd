/*
 * Lets the user bind a new email address in two steps: request a code sent to that address, then
 * submit it to change the account's email. codeCheck validates the input and calls
 * checkPhoneOrMail, and only when that check passes does getCode ask for the code and start a
 * countdown. checkContent sends the change request and, on success, updates the stored mail and
 * closes the screen. The shared time field and mHandler run the once-per-second countdown shown on
 * tvCode. A debounced runnable recolours the confirm button as the two inputs change.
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
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.ChangePERequest;
import com.belrerio.mema.network.bean.request.CheckPhoneOrMailRequest;
import com.belrerio.mema.network.bean.request.GetCodeRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private EditText etEmail;
    private EditText etCode;
    private TextView tvConfirm;
    private View viewCode;
    /**
     * Seconds left in the code countdown. Zero means a new code may be requested; while it is
     * positive, taps on the code button are ignored.
     */
    private int time;
    private TextView tvCode;
    /**
     * Email last read from the input by codeCheck or checkContent. The code request and the saved
     * mail use this field rather than reading the input again.
     */
    private String mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);

        initView();
        ctvTitle.setBackClick(this);
        viewCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each keystroke cancels the pending recolour and schedules a new one,
                // so the button colour is computed once, 200 ms after typing pauses. Both fields
                // share the same runnable.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 200);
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

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etEmail = findViewById(R.id.et_email);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        viewCode = findViewById(R.id.view_code);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_code) {
            // Prevents a second code request while the countdown from getCode is still running.
            if (time == 0) {
                codeCheck();
            }
        } else if (id == R.id.tv_confirm) {
            checkContent();
        }
    }

    private void codeCheck() {
        // The same empty and format checks are repeated in checkContent, because either button can
        // be pressed first.
        mUsername = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(mUsername)) {
            showToast(R.string.CODE_120002);
            return;
        }
        if (!AppUtils.isEmail(mUsername)) {
            showToast(R.string.CODE_120002);
            return;
        }
        // The loading dialog stays up across both checkPhoneOrMail and getCode. Every exit path of
        // that chain hides it.
        showLoadingDialog();
        checkPhoneOrMail(mUsername);
    }

    private void checkPhoneOrMail(String mUsername) {
        CheckPhoneOrMailRequest checkPhoneOrMailRequest = new CheckPhoneOrMailRequest();
        checkPhoneOrMailRequest.setAccountNumber(mUsername);
        RetrofitUtils.getApiUrl()
                .checkPhoneOrMail(checkPhoneOrMailRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null, empty or "false" result moves on to requesting a code. Any other
                        // result stops here with the change_account message, and no code is sent.
                        if (TextUtils.isEmpty(result) || "false".equals(result)) {
                            GetCodeRequest getCodeRequest = new GetCodeRequest();
                            getCodeRequest.setMesType(String.valueOf(6));
                            // Uses the field set by codeCheck, not the shadowing parameter; both
                            // hold the same trimmed email at this point.
                            getCodeRequest.setMobile(ChangeEmailActivity.this.mUsername);
                            getCodeRequest.setReceiveType(String.valueOf(2));
                            getCode(getCodeRequest);
                            return;
                        }
                        hideLoadingDialog();
                        showToast(R.string.change_account);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    public void getCode(GetCodeRequest getCodeRequest) {
        RetrofitUtils.getApiUrl()
                .getVerificationCode(getCodeRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        hideLoadingDialog();
                        // Starts a countdown of 1800 one-second ticks (30 minutes). The message is
                        // sent at once, so the label switches to the timer immediately.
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

    private void checkContent() {
        // The email is re-read and re-validated here because it may have been edited after the
        // code was requested.
        mUsername = etEmail.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        if (TextUtils.isEmpty(mUsername)) {
            showToast(R.string.CODE_120002);
            return;
        }
        if (!AppUtils.isEmail(mUsername)) {
            showToast(R.string.CODE_120002);
            return;
        }
        showLoadingDialog();

        ChangePERequest changePERequest = new ChangePERequest();
        changePERequest.setMobile(mUsername);
        changePERequest.setReceiveType(2);
        changePERequest.setSession(getSession());
        changePERequest.setSmsCode(code);
        RetrofitUtils.getApiUrl()
                .changePhoneOrEmail(changePERequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // On success the locally stored mail is updated, and the pending countdown
                        // tick message is removed. Bind info is then refreshed and the activity
                        // finishes.
                        UserInfoHelper.getInstance().setMail(mUsername);
                        mHandler.removeMessages(0);
                        RxHelper.getBindInfoList();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String email = etEmail.getText().toString().trim();
            String code = etCode.getText().toString().trim();

            // The confirm button only changes colour and is never disabled. Checkout-time
            // validation is done by checkContent.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
                tvConfirm.setTextColor(getResources().getColor(R.color.black_9));
            } else {
                tvConfirm.setTextColor(getResources().getColor(R.color.main_color));
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch anywhere in the window hides the soft keyboard before the event is delivered
        // normally.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Countdown driver for message 0. Each tick decrements time, shows it via timeToMS, and
     * schedules the next tick one second later. Example: starting at 1800, the first tick shows
     * 1799, and after 1800 ticks the label is restored. The handler is created on the main thread,
     * so views can be updated here.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (time > 0) {
                    time--;
                    String s = UnitConversionUtil.timeToMS(time);
                    tvCode.setText(s);
                    // The next tick is posted as a runnable rather than a delayed message, so
                    // removeMessages(0) alone only drops a message already queued, not this
                    // pending runnable.
                    mHandler.postDelayed(()-> {
                        mHandler.sendEmptyMessage(0);
                    },1000);
                } else {
                    // Resetting to zero re-enables the code button in onClick, and the label
                    // returns to the get_now text.
                    time = 0;
                    tvCode.setText(R.string.get_now);
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and debounce runs so no callback touches views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
