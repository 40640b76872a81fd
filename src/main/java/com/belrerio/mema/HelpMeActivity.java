/*
 * Lets the user view, save and delete a help contact record (phone number or email, plus a user
 * code) kept on the server under the session. On creation it wires the title buttons and shows
 * either the phone or the email field, depending on AppUtils.isChinese(). It then asks the server
 * for the stored record and fills the fields from it. If there is no record or the call fails, it
 * fills them from UserInfoHelper's cached user data instead. Send checks the shown field before
 * posting all three fields, and a successful delete clears every field.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.HelpInfo;
import com.belrerio.mema.network.bean.request.AddHelpInfoRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

/**
 * Works only with the layout activity_help_me, whose views initView binds to these fields.
 */
public class HelpMeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private EditText etPhone;
    private EditText etEmail;
    private View viewLine1;
    private TextView tvSend;
    private EditText etId;
    private View viewLine2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_me);
        initView();
        ctvTitle.setBackClick(this);
        // The right-hand title icon acts as the delete button for the stored help record.
        ctvTitle.setRightDraw(R.drawable.ic_del_msg);
        ctvTitle.setRightVisible();
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               delHelpInfo();
            }
        });
        // The same locale test recurs in setHelpInfo and queryHelpInfo, so the field that is shown
        // is also the one that gets validated and filled.
        if (AppUtils.isChinese()) {
            etPhone.setVisibility(View.VISIBLE);
        } else {
            etEmail.setVisibility(View.VISIBLE);
        }
        // Runs before any send, so the fields start with the stored or cached values rather than
        // empty.
        queryHelpInfo();
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHelpInfo();
            }
        });
    }

    /**
     * 判断输入的参数
     */
    private void setHelpInfo() {
        // Both fields are read here, but only the one for the current locale is checked;
        // addHelpInfo still sends the text of both.
        String phone = etPhone.getText().toString();
        String email = etEmail.getText().toString();
        if (AppUtils.isChinese()) {
            //如果为中国版本输入中国电话号
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.phone_isnull);
            } else {
                // Only a phone that AppUtils.isNumLegal accepts reaches the network call; anything
                // else shows the account error.
                if (AppUtils.isNumLegal(phone)) {
                    addHelpInfo();
                } else {
                    showToast(getResString(R.string.account_err));
                }
            }
        } else {
            if (TextUtils.isEmpty(email)) {
                showToast(R.string.email_isnull);
            } else {
                if (AppUtils.isEmail(email)) {
                    addHelpInfo();
                } else {
                    showToast(R.string.CODE_120002);
                }
            }
        }

    }

    /**
     * 获取帮助信息
     */
    private void queryHelpInfo() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().selectUserHelpInfo(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<HelpInfo>() {

                    @Override
                    public void onSuccess(HelpInfo result) {
                        // A null result means the server has no record yet, so the else branch
                        // falls back to cached user data.
                        if (result != null) {
                            if (AppUtils.isChinese()) {
                                etPhone.setText(result.getPhoneNum());
                            } else {
                                etEmail.setText(result.getMail());
                            }
                            etId.setText(result.getUserCode());

                        } else {
                            if (AppUtils.isChinese()) {
                                etPhone.setText(UserInfoHelper.getInstance().getPhone());
                            } else {
                                etEmail.setText(UserInfoHelper.getInstance().getMail());
                            }
                            // String.valueOf turns the cached user code into text so it can go
                            // into the EditText.
                            etId.setText(String.valueOf(UserInfoHelper.getInstance().getUserCode()));
                        }
                    }

                    // A failed query uses the same cached fallback as an empty result, so the
                    // fields are filled either way.
                    @Override
                    public void onFailure(int code, int errorId) {
                        if (AppUtils.isChinese()) {
                            etPhone.setText(UserInfoHelper.getInstance().getPhone());
                        } else {
                            etEmail.setText(UserInfoHelper.getInstance().getMail());
                        }
                        etId.setText(String.valueOf(UserInfoHelper.getInstance().getUserCode()));
                    }
                });
    }


    /**
     * 添加帮助信息
     */
    private void addHelpInfo() {
        // Values are sent exactly as typed, so the user code comes from the editable etId field,
        // not from the cache.
        String id = etId.getText().toString();
        String phone = etPhone.getText().toString();
        String email = etEmail.getText().toString();
        AddHelpInfoRequest addHelpInfoRequest = new AddHelpInfoRequest();
        addHelpInfoRequest.setMail(email);
        addHelpInfoRequest.setUserCode(id);
        addHelpInfoRequest.setPhoneNum(phone);
        // The session ties the saved record to the logged-in user, the same way the query and
        // delete requests do.
        addHelpInfoRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().insertUserHelpInfo(addHelpInfoRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        showToast(R.string.success);
                    }

                    @Override
                    public void onFailure(int code, int errorId) {

                    }
                });
    }

    /**
     * 删除帮助信息
     */
    private void delHelpInfo() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().deleteUserHelpInfo(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        showToast(R.string.success);
                        // All three fields are cleared, including the hidden one, so an immediate
                        // send will not post the deleted values again.
                        etEmail.setText("");
                        etPhone.setText("");
                        etId.setText("");
                    }

                    @Override
                    public void onFailure(int code, int errorId) {

                    }
                });
    }


    /**
     * Must run right after setContentView and before any listener or locale branch touches these
     * fields.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etEmail = (EditText) findViewById(R.id.et_email);
        viewLine1 = (View) findViewById(R.id.view_line_1);
        tvSend = (TextView) findViewById(R.id.tv_send);
        etId = (EditText) findViewById(R.id.et_id);
        viewLine2 = (View) findViewById(R.id.view_line_2);
    }
}
