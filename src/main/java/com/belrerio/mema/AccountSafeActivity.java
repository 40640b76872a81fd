/*
 * Shows the signed-in user's account and security screen and keeps it in step with the local
 * database. onCreate wires the rows and the binding list, draws them from stored user info through
 * updateUi, then asks RxHelper to fetch the bindings again; bindChangeEvent redraws from the
 * database whenever a change is announced. clickBind and the static changeBinding send a bind or
 * unbind request to the server. changeBinding also accepts a WXEntryActivity as its screen and
 * finishes it afterwards. Deleting the account goes through a confirm dialog and ends in
 * userLogout.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.BindInfoAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.BindInfo;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.BindChangeEvent;
import com.belrerio.mema.eventbus.WxLoginFailEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.BindRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.wxapi.WXEntryActivity;
import com.facebook.CallbackManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Account and security: the linked phone and e-mail, changing the e-mail or the password, and
 * deleting the account. A phone is bound here when there is none yet, and WeChat and Facebook are
 * bound or unbound. The linked accounts are fetched again on opening.
 */
public class AccountSafeActivity extends BaseActivity {
    private TextView tvPhone;
    private TextView tvEmail;
    private AskDialog askDialog;
    private BindInfoAdapter bindInfoAdapter;
    /**
     * Created once per screen and handed to LoginActivity.facebookAuth, so a Facebook sign-in
     * started from clickBind has a callback manager to report into.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        tvPhone = findViewById(R.id.tv_phone);
        tvEmail = findViewById(R.id.tv_email);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_account_safe));
        findViewById(R.id.view_email).setOnClickListener(v -> jumpPage(ChangeEmailActivity.class));
        findViewById(R.id.view_password).setOnClickListener(v -> jumpPage(ChangePasswordActivity.class));
        findViewById(R.id.tv_delete_account).setOnClickListener(v -> showDeleteDialog());
        // A click opens phone binding only while the database shows no bound phone; once a phone
        // is bound, the click does nothing.
        findViewById(R.id.view_phone).setOnClickListener(v -> {
            if (!DbUtils.isBindPhone(getUserId_2())) jumpPage(BindingPhoneActivity.class);
        });
        RecyclerView rvBind = findViewById(R.id.rv_bind);
        bindInfoAdapter = new BindInfoAdapter(new ArrayList<>());
        // The row is read by position at click time; updateUi replaces the whole list, so a
        // position always refers to the rows shown now.
        bindInfoAdapter.setOnItemClickListener((adapter, view, position) -> clickBind(bindInfoAdapter.getItem(position)));
        rvBind.setLayoutManager(new LinearLayoutManager(this));
        rvBind.setAdapter(bindInfoAdapter);
        // Drawing first from the database shows the stored bindings at once; the fetch after it
        // refreshes them.
        updateUi();
        RxHelper.getBindInfoList();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void updateUi() {
        String phone = UserInfoHelper.getInstance().getPhone();
        String mail = UserInfoHelper.getInstance().getMail();
        // A value shows only when the database marks it bound and the stored text is non-empty; if
        // either fails, the "not linked" text shows. E-mail below follows the same rule.
        tvPhone.setText(DbUtils.isBindPhone(getUserId_2()) && !TextUtils.isEmpty(phone) ? phone : getResString(R.string.screens_not_linked));
        tvEmail.setText(DbUtils.isBindEMail(getUserId_2()) && !TextUtils.isEmpty(mail) ? mail : getResString(R.string.screens_not_linked));
        // WeChat (3) and Facebook (6) rows of the binding list.
        List<BindInfo> rows = new ArrayList<>();
        for (String regType : new String[]{"3", "6"}) {
            BindInfo info = DbUtils.getBindInfo(getUserId_2(), regType);
            // A platform with no stored row is left out, so with neither row the list is empty
            // rather than showing placeholders.
            if (info != null) rows.add(info);
        }
        bindInfoAdapter.setList(rows);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindChangeEvent(BindChangeEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginFailEvent(WxLoginFailEvent event) {
        showToast(R.string.authorization_failed);
    }

    /** A bound row is unbound; an unbound one asks WeChat or Facebook for the account to bind. */
    private void clickBind(BindInfo info) {
        // Unbinding sends back the stored open id and union id, with regType parsed from the row's
        // string, e.g. "6" becomes 6.
        if (info.getBindState() == 1) {
            changeBinding(this, false, Integer.parseInt(info.getRegType()), info.getOpenId(), info.getUnionId());
        } else if ("3".equals(info.getRegType())) {
            // False means the WeChat request could not be sent, so the toast shows at once; a sent
            // request answers later through WXEntryActivity.
            if (!WXEntryActivity.sendAuth(this)) showToast(R.string.authorization_failed);
        } else {
            // Any unbound row that is not WeChat is treated as Facebook; the Facebook user id
            // becomes the open id, and no union id is sent.
            LoginActivity.facebookAuth(this, callbackManager, userId -> changeBinding(this, true, 6, userId, null));
        }
    }

    /**
     * Binds (or unbinds) a third-party account (regType 3 WeChat, 6 Facebook) to the signed-in one;
     * the binding list is fetched again after. WeChat's answer screen closes when done.
     */
    public static void changeBinding(BaseActivity screen, boolean bind, int regType, String openId, String unionId) {
        BindRequest request = new BindRequest();
        request.setSession(screen.getSession());
        request.setRegType(regType);
        request.setOpenId(openId);
        request.setUnionId(unionId);
        // The loading dialog belongs to screen, and both outcomes hide it before anything else.
        screen.showLoadingDialog();
        (bind ? RetrofitUtils.getApiUrl().bindingTh(request) : RetrofitUtils.getApiUrl().unbindingTh(request))
                .compose(screen.observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        screen.hideLoadingDialog();
                        // The list is fetched again rather than edited locally, so the rows change
                        // only once the server's copy arrives.
                        RxHelper.getBindInfoList();
                        if (screen instanceof WXEntryActivity) screen.finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        // The failure also finishes a WXEntryActivity, so that screen closes on
                        // either outcome.
                        screen.hideLoadingDialog();
                        screen.showToast(msg);
                        if (screen instanceof WXEntryActivity) screen.finish();
                    }
                });
    }

    /**
     * After the server deletes the account the user is logged out.
     */
    private void showDeleteDialog() {
        askDialog = new AskDialog(this, getResString(R.string.screens_delete_account), getResString(R.string.screens_delete_account_tip));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickConfirm() {
                showLoadingDialog();
                SessionRequest request = new SessionRequest();
                request.setSession(getSession());
                RetrofitUtils.getApiUrl().cancellation(request)
                        .compose(observableToMain())
                        .subscribe(new MyObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                // Success goes straight to userLogout with no toast; the loading
                                // dialog is hidden only on the failure path.
                                userLogout();
                            }

                            @Override
                            public void onFailure(int code, int msg) {
                                hideLoadingDialog();
                                showToast(msg);
                            }
                        });
            }

            @Override
            public void clickCancel() {
            }
        });
        askDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // askDialog is still null here if the delete dialog was never opened.
        closeDialogSafety(askDialog);
    }
}
