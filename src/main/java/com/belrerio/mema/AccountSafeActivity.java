package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.BindChangeEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account and security: the linked phone and e-mail, changing the e-mail or the password, and
 * deleting the account. The linked accounts are fetched again on opening.
 */
public class AccountSafeActivity extends BaseActivity {
    private TextView tvPhone;
    private TextView tvEmail;
    private AskDialog askDialog;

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
        updateUi();
        RxHelper.getBindInfoList();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void updateUi() {
        String phone = UserInfoHelper.getInstance().getPhone();
        String mail = UserInfoHelper.getInstance().getMail();
        tvPhone.setText(DbUtils.isBindPhone(getUserId_2()) && !TextUtils.isEmpty(phone) ? phone : getResString(R.string.screens_not_linked));
        tvEmail.setText(DbUtils.isBindEMail(getUserId_2()) && !TextUtils.isEmpty(mail) ? mail : getResString(R.string.screens_not_linked));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindChangeEvent(BindChangeEvent event) {
        updateUi();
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
        closeDialogSafety(askDialog);
    }
}
