/*
 * Lets the user edit their nickname, prefilled from UserInfoHelper, and save it to the server. A
 * text watcher greys the save label when the trimmed text equals the stored nickname and uses the
 * main colour otherwise, while the save click sends only a non-empty trimmed name that differs. On
 * success the new name is written to UserInfoHelper, an UpdateUserInfoEvent is posted on EventBus,
 * and the screen closes; on failure a toast shows the returned message id.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.UpdateNickNameRequest;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.EventBus;

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText etNickname;
    private TextView tvSave;
    private CommonTitleView ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        initView();
        ctvTitle.setBackClick(this);
        // The prefill runs before the watcher is attached, so the save label keeps its layout
        // colour until the first edit.
        etNickname.setText(UserInfoHelper.getInstance().getNickname());
        tvSave.setOnClickListener(this);
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming here and in onClick means added spaces alone never count as a change;
                // an empty field still gets the main colour, but the save click ignores it.
                String nickName = s.toString().trim();
                if (UserInfoHelper.getInstance().getNickname().equals(nickName)) {
                    tvSave.setTextColor(getResColor(R.color.black_9));
                } else {
                    tvSave.setTextColor(getResColor(R.color.main_color));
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
        if (v.getId() == R.id.tv_save) {
            String nickName = etNickname.getText().toString().trim();
            String oldNickName = UserInfoHelper.getInstance().getNickname();
            if (!TextUtils.isEmpty(nickName) && !oldNickName.equals(nickName)) {
                updateNickName(nickName);
            }
        }
    }

    /**
     * The local nickname is updated only after the server accepts, so a failure leaves
     * UserInfoHelper holding the old name.
     */
    private void updateNickName(final String nickName) {
        showLoadingDialog();
        UpdateNickNameRequest request = new UpdateNickNameRequest();
        request.setNickName(nickName);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .updateNickName(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object res) {
                        hideLoadingDialog();
                        UserInfoHelper.getInstance().setNickname(nickName);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        showToast(msgId);
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen hides the keyboard before normal dispatch.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        etNickname = (EditText) findViewById(R.id.et_nickname);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
    }
}
