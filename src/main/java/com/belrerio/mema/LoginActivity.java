/*
 * Runs one screen that switches between log-in and registration, plus static helpers that other
 * screens, such as WeChat's answer screen, can call for third-party sign-in. A code request first
 * asks the server whether the account is taken, then asks for a code and starts a main-thread
 * countdown that blocks new requests until it ends. Confirm checks the account, password length,
 * code and agreement tick, hashes the password with MD5 and sends it. Every successful answer
 * passes through saveUser, which makes the account the current user before the next screen opens.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.eventbus.WxLoginFailEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.CheckPhoneOrMailRequest;
import com.belrerio.mema.network.bean.request.GetCodeRequest;
import com.belrerio.mema.network.bean.request.MobileLoginRequest;
import com.belrerio.mema.network.bean.request.PhoneRegisterRequest;
import com.belrerio.mema.network.bean.request.ThirdPartyLoginRequest;
import com.belrerio.mema.network.bean.response.LoginBeanResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Md5Utils;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.wxapi.WXEntryActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.function.Consumer;

/**
 * Log-in, or registration, with a phone number or mail address and a password. Registration also
 * needs the code sent to that account (message type 1). Either way the returned account becomes the
 * current user and Home opens. WeChat (answered in WXEntryActivity) and Facebook log in too; such an
 * account without a phone goes on to binding one first.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private EditText etAccount;
    private View viewCode;
    private EditText etCode;
    private TextView tvGetCode;
    private EditText etPassword;
    private TextView tvConfirm;
    private TextView tvSwitch;
    private CheckBox cbAgree;

    /**
     * Receives Facebook's log-in result; the same manager is passed to facebookAuth on every
     * Facebook tap.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * False at start, so the screen opens in log-in mode with the code row hidden.
     */
    private boolean isRegister;
    /** Seconds until a new code may be asked for; 0 when none is pending. */
    private int time;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper once a second while time is above 0. When time reaches 0 the button
     * text goes back and no further tick is posted, so time stays 0 and a new request is allowed.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (--time > 0) {
                tvGetCode.setText(UnitConversionUtil.timeToMS(time));
                handler.postDelayed(this, 1000);
            } else {
                tvGetCode.setText(R.string.get_now);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tvTitle = findViewById(R.id.tv_title);
        etAccount = findViewById(R.id.et_account);
        viewCode = findViewById(R.id.view_code);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        etPassword = findViewById(R.id.et_password);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvSwitch = findViewById(R.id.tv_switch);
        cbAgree = findViewById(R.id.cb_agree);
        tvGetCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(v -> showUserAgreement());
        findViewById(R.id.tv_privacy).setOnClickListener(v -> showPrivacyPolicy());
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        showMode();
        setApplyStatusBars(tvTitle);
        setApplyNavigationBars();
    }

    /**
     * Only labels and the code row change; the typed account, password and code stay as they were
     * when switching.
     */
    private void showMode() {
        tvTitle.setText(isRegister ? R.string.screens_register : R.string.screens_login);
        tvConfirm.setText(isRegister ? R.string.screens_register : R.string.screens_login);
        tvSwitch.setText(isRegister ? R.string.screens_to_login : R.string.screens_to_register);
        viewCode.setVisibility(isRegister ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switch, get-code and confirm are matched before the agreement test, so the unticked box
        // only blocks WeChat and Facebook here; confirm checks the tick itself.
        if (id == R.id.tv_switch) {
            isRegister = !isRegister;
            showMode();
        } else if (id == R.id.tv_get_code) {
            // A running countdown, or an account that is neither a phone nor a mail address, stops
            // the request; in the second case checkAccount has already shown its toast.
            if (time > 0 || checkAccount() == null) return;
            showLoadingDialog();
            checkPhoneOrMail(etAccount.getText().toString().trim());
        } else if (id == R.id.tv_confirm) {
            if (isFastClick()) return;
            confirm();
        } else if (!cbAgree.isChecked()) {
            showToast(R.string.screens_agree_first);
        } else if (id == R.id.iv_wx) {
            // A false result from sendAuth shows the failure toast at once.
            if (!WXEntryActivity.sendAuth(this)) showToast(R.string.authorization_failed);
        } else if (id == R.id.iv_facebook) {
            // Facebook yields only a user id, which goes as openId with regType 6 and no unionId.
            facebookAuth(this, callbackManager, userId -> thirdPartyLogin(this, 6, userId, null));
        }
    }

    /**
     * Asks Facebook for the account; its user id goes to onUserId, and a cancel or failure shows
     * authorization_failed.
     */
    public static void facebookAuth(BaseActivity screen, CallbackManager callbackManager, Consumer<String> onUserId) {
        // The callback is registered before the log-in starts, so the result delivered through
        // callbackManager reaches it; only the public_profile permission is asked for.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onUserId.accept(result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                screen.showToast(R.string.authorization_failed);
            }

            @Override
            public void onError(FacebookException error) {
                screen.showToast(R.string.authorization_failed);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(screen, callbackManager, Collections.singletonList("public_profile"));
    }

    /**
     * Runs on the main thread as the annotation asks, so the toast is shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginFailEvent(WxLoginFailEvent event) {
        showToast(R.string.authorization_failed);
    }

    /**
     * Logs in with a third-party account (regType 3 WeChat, 6 Facebook). On success the account
     * becomes the current user and the screen closes: an account without a phone goes on to
     * binding one, any other to Home. WeChat's answer screen closes on failure too.
     */
    public static void thirdPartyLogin(BaseActivity screen, int regType, String openId, String unionId) {
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
        request.setRegType(regType);
        request.setOpenId(openId);
        request.setUnionId(unionId);
        // The given screen owns the loading dialog, receives the toasts and is the one finished.
        screen.showLoadingDialog();
        RetrofitUtils.getApiUrl().threePartyLogin(request)
                .compose(screen.observableToMain())
                .subscribe(new MyObserver<LoginBeanResponse>() {
                    @Override
                    public void onSuccess(LoginBeanResponse result) {
                        screen.hideLoadingDialog();
                        // A null answer is treated as an error: nothing is stored and no next
                        // screen opens.
                        if (!saveUser(result)) {
                            screen.showToast(R.string.CODE_Error);
                            if (screen instanceof WXEntryActivity) screen.finish();
                            return;
                        }
                        // An empty mobile, whether null or blank, sends the user to bind a phone
                        // first; otherwise Home opens.
                        Intent next = new Intent(screen, TextUtils.isEmpty(result.getMobile()) ? BindingPhoneActivity.class : HomeActivity.class);
                        // The log-in screen under WeChat's answer closes as well.
                        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        screen.startActivity(next);
                        screen.finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        screen.hideLoadingDialog();
                        screen.showToast(msg);
                        if (screen instanceof WXEntryActivity) screen.finish();
                    }
                });
    }

    /**
     * Returns the receive type of the typed account (1 phone, 2 mail), or null after a toast when
     * it is neither.
     */
    private Integer checkAccount() {
        String account = etAccount.getText().toString().trim();
        // Phone is tested before mail, so an input that passes both checks counts as a phone (1).
        if (AppUtils.isNumLegal(account)) return 1;
        if (AppUtils.isEmail(account)) return 2;
        // An empty field asks for an account; anything else that fails both checks is reported as
        // wrong.
        showToast(TextUtils.isEmpty(account) ? R.string.screens_account_hint : R.string.account_err);
        return null;
    }

    private void confirm() {
        Integer receiveType = checkAccount();
        if (receiveType == null) return;
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Length is counted after trimming, so five characters with surrounding spaces still fail.
        if (password.length() < 6) {
            showToast(R.string.password_length);
            return;
        }
        // The code is required only when registering; in log-in mode the hidden code field is
        // ignored.
        if (isRegister && TextUtils.isEmpty(code)) {
            showToast(R.string.CODE_20508);
            return;
        }
        if (!cbAgree.isChecked()) {
            showToast(R.string.screens_agree_first);
            return;
        }
        hideSoftInput();
        showLoadingDialog();
        // Both requests share one observer: any successful answer is stored and opens Home, and
        // any failure toasts the message id.
        MyObserver<LoginBeanResponse> observer = new MyObserver<LoginBeanResponse>() {
            @Override
            public void onSuccess(LoginBeanResponse result) {
                hideLoadingDialog();
                if (!saveUser(result)) {
                    showToast(R.string.CODE_Error);
                    return;
                }
                // Home opens and this screen finishes, so this screen is no longer open behind
                // Home.
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
                showToast(msg);
            }
        };
        if (isRegister) {
            PhoneRegisterRequest request = new PhoneRegisterRequest();
            request.setMobile(account);
            // Only the MD5 of the trimmed password goes into the request.
            request.setPassword(Md5Utils.stringMd5(password));
            request.setReceiveType(receiveType);
            request.setSmsCode(code);
            RetrofitUtils.getApiUrl().phoneOrMailRegister(request).compose(observableToMain()).subscribe(observer);
        } else {
            // Log-in sends the same account, hash and receive type, but no code.
            MobileLoginRequest request = new MobileLoginRequest();
            request.setMobile(account);
            request.setPassword(Md5Utils.stringMd5(password));
            request.setReceiveType(receiveType);
            RetrofitUtils.getApiUrl().mobileLogin(request).compose(observableToMain()).subscribe(observer);
        }
    }

    /**
     * A code is asked for only when the account is not registered yet; "false" or an empty answer
     * means it is free.
     */
    private void checkPhoneOrMail(String account) {
        CheckPhoneOrMailRequest request = new CheckPhoneOrMailRequest();
        request.setAccountNumber(account);
        RetrofitUtils.getApiUrl().checkPhoneOrMail(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // When the account is free, the loading dialog stays up and getCode hides
                        // it. Any other non-empty answer means the account exists, so the dialog
                        // is dropped and the user is asked to pick another.
                        if (TextUtils.isEmpty(data) || "false".equals(data)) {
                            getCode(account);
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

    private void getCode(String account) {
        GetCodeRequest request = new GetCodeRequest();
        request.setMobile(account);
        request.setMesType(String.valueOf(1));
        // Receive type is worked out again from the account itself: a mail address gives "2",
        // anything else "1".
        request.setReceiveType(String.valueOf(AppUtils.isEmail(account) ? 2 : 1));
        RetrofitUtils.getApiUrl().getVerificationCode(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        // A new code may be asked for after 30 minutes, as on the binding screen.
                        time = 30 * 60 + 1;
                        // countDown decrements before it tests, so 30 * 60 + 1 = 1801 first
                        // becomes 1800 and that is shown. Time stays above 0 until the last tick,
                        // which keeps tv_get_code blocked.
                        countDown.run();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    /**
     * Stores the account as the current user (the row of an earlier log-in is reused); false when
     * there is none.
     */
    private static boolean saveUser(LoginBeanResponse result) {
        if (result == null) {
            return false;
        }
        // Looking the row up by user id keeps locally stored fields, such as the temperature unit,
        // across log-ins; only a new row starts at -1.
        UserInfoEntity entity = DbUtils.getUsrById(result.getUserId());
        if (entity == null) {
            entity = new UserInfoEntity();
            entity.setUnitTemperature(-1);
        }
        entity.setUserId(result.getUserId());
        entity.setSession(result.getSession());
        entity.setUserCode(result.getUserCode());
        entity.setRegType(result.getRegType());
        entity.setNickname(result.getNickName());
        entity.setHeadUrl(result.getHeaderUrl());
        entity.setGender(result.getGender());
        entity.setHeight(result.getHeight());
        entity.setWeight(result.getWeight());
        entity.setBirthday(result.getBirthday());
        entity.setPhone(result.getMobile());
        entity.setMail(result.getMail());
        entity.setUnit(result.getUnit());
        entity.setCountry(result.getCountry());
        entity.setCountryId(result.getCountryId());
        entity.setNationalFlag(result.getNationalFlag());
        // The entity is handed to UserInfoHelper before the unit check, which reads back through
        // the helper.
        UserInfoHelper.getInstance().setUserInfoEntity(entity);
        UserInfoHelper.getInstance().setLogout(false);
        // -1 means the temperature unit was never set, so it takes the general unit.
        if (UserInfoHelper.getInstance().getUnitTemperature() == -1) {
            UserInfoHelper.getInstance().setUnitTemperature(UserInfoHelper.getInstance().getUnit());
        }
        // Records the active account's id in preferences.
        SPUtils.putLong("current_user", result.getUserId());
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none run against the screen after it is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
