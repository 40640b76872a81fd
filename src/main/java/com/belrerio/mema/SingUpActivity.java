/*
 * Collects name, ID number, phone, WeChat, email and remarks as typed. Gender comes from a
 * single-choice dialog, and a place comes from SelectAddressActivity. Submit packs these, the
 * session and a fixed activity id into a SignUpRequest and sends it through addSignUpInfo. Gender
 * and place are read back from the TextViews that the dialog and the address result write into.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.SignUpRequest;

import java.util.ArrayList;
import java.util.List;

public class SingUpActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewAddress;
    private TextView tvPositionName;
    private TextView tvPosition;
    private TextView tvSubmit;
    private EditText etName;
    private TextView tvSex;
    private EditText etCardId;
    private EditText etPhone;
    private EditText etWechat;
    private EditText etEmail;
    private EditText etRemark;
    private SingleDialog sexDialog;
    private LinearLayout viewGender;

    /**
     * Registered as a field initializer, which meets the rule that result launchers be registered
     * before the activity is started. Only an OK result with data updates the views: "content"
     * goes to tvPosition and "name" to tvPositionName.
     */
    private final ActivityResultLauncher<Intent> launcherSelAddress = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String content = result.getData().getStringExtra("content");
            tvPosition.setText(content);

            result.getData().getStringExtra("lat");
            result.getData().getStringExtra("lon");
            result.getData().getStringExtra("city");

            String name = result.getData().getStringExtra("name");
            tvPositionName.setText(name);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        initView();

        ctvTitle.setBackClick(this);

        viewGender.setOnClickListener(this);
        viewAddress.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * The lint warning is suppressed because the switch compares view ids against R.id values.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_gender:
                showSexDialog();
                break;
            case R.id.view_address:
                // The chosen place comes back through launcherSelAddress rather than
                // onActivityResult.
                Intent intent = new Intent(this, SelectAddressActivity.class);
                launcherSelAddress.launch(intent);
                break;
            case R.id.tv_submit:
                postData();
                break;
        }
    }

    /**
     * Builds a new dialog each time with two options. The chosen text is stored only in tvSex,
     * which postData reads as the gender.
     */
    private void showSexDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.man));
        list.add(getString(R.string.woman));

        sexDialog = new SingleDialog(this, list, getString(R.string.gender), 0);
        sexDialog.setSelectClickListener((content, position) -> {
            tvSex.setText(content);
        });
        sexDialog.show();
    }


    /**
     * Sends the raw text of every field with no checks, so empty fields go out as empty strings.
     * Gender and address are whatever the TextViews currently display.
     */
    private void postData() {
        showLoadingDialog();

        String name = etName.getText().toString();
        String cardId = etCardId.getText().toString();
        String phone = etPhone.getText().toString();
        String wechat = etWechat.getText().toString();
        String email = etEmail.getText().toString();
        String remarks = etRemark.getText().toString();

        String sex = tvSex.getText().toString();
        String address = tvPosition.getText().toString();
        String addr = tvPositionName.getText().toString();

        SignUpRequest signUpRequest = new SignUpRequest();
        // The activity id is fixed at 1 for every submission.
        signUpRequest.setActivitId(1);
        signUpRequest.setUserName(name);
        signUpRequest.setNumberId(cardId);
        signUpRequest.setMobileNum(phone);
        signUpRequest.setWechat(wechat);
        signUpRequest.setEmail(email);
        signUpRequest.setRemarks(remarks);
        // Attaches the session from the base class to identify the user to the server.
        signUpRequest.setSession(getSession());

        signUpRequest.setGender(sex);
        signUpRequest.setAddress(address);
        signUpRequest.setRegion(addr);

        // observableToMain comes from the base class; both callbacks hide the loading dialog, so
        // it cannot stay on screen after a reply.
        RetrofitUtils.getApiUrl().addSignUpInfo(signUpRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();


                    }

                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                    }
                });
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewAddress = findViewById(R.id.view_address);
        tvPositionName = findViewById(R.id.tv_position_name);
        tvPosition = findViewById(R.id.tv_position);
        tvSubmit = findViewById(R.id.tv_submit);
        etName = findViewById(R.id.et_name);
        tvSex = findViewById(R.id.tv_sex);
        etCardId = findViewById(R.id.et_card_id);
        etPhone = findViewById(R.id.et_phone);
        etWechat = findViewById(R.id.et_wechat);
        etEmail = findViewById(R.id.et_email);
        etRemark = findViewById(R.id.et_remark);
        viewGender = findViewById(R.id.view_gender);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the gender dialog if it is still showing when the screen goes away.
        closeDialogSafety(sexDialog);
    }

}
