/*
 * Form for writing a team notice, used for both creating and editing. The "isEdit" extra decides
 * the mode. In edit mode the form is prefilled from "desc", and "notice_id" is kept for the update
 * request. Submit ignores empty text, then sends either addTeamNotice or updateTeamNotice with the
 * session, team id and text. On success it posts UpdateTeamNoticeEvent so the notice list reloads,
 * and closes. On failure it only hides the loading dialog, so the text stays for another try.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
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
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.UpdateTeamNoticeEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.TeamNoticeRequest;

import org.greenrobot.eventbus.EventBus;

public class TeamNoticePostActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private EditText etContent;
    private MediumBoldTextView tvSubmit;
    private TextView tvCount;

    private int teamId;
    private boolean isEdit;
    private int notice_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_notice_post);
        initView();
        ctvTitle.setBackClick(this);
        // teamId falls back to 0 when the extra is missing.
        teamId = getIntent().getIntExtra("teamId", 0);
        isEdit = getIntent().getBooleanExtra("isEdit",false);

        // The watcher is added before the edit branch's setText, so the prefilled text fires
        // onTextChanged and the counter shows its length at once.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is the String length of the whole text; for example "hello" shows 5.
                // No limit is enforced here.
                tvCount.setText(String.valueOf(etContent.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // isEmpty rejects only zero-length text, so whitespace-only content is still sent.
                if(TextUtils.isEmpty(content)){
                    return;
                }
                // The mode is fixed from the intent in onCreate; the submit button never switches
                // it.
                if(isEdit){
                    updateNotice();
                }else{
                    postNotice();
                }
            }
        });
        if(isEdit){
            // notice_id is read only in edit mode; otherwise it stays 0, and only updateNotice
            // sends it.
            notice_id = getIntent().getIntExtra("notice_id",0);
            String content = getIntent().getStringExtra("desc");
            etContent.setText(content);
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @SuppressLint("CheckResult")
    private void postNotice(){
        showLoadingDialog();
        TeamNoticeRequest request = new TeamNoticeRequest();
        request.setSession(getSession());
        request.setTeamId(teamId);
        // The text is read again at send time, so it matches what was shown when submit was
        // pressed.
        request.setDesc(etContent.getText().toString());
        RetrofitUtils.getApiUrl().addTeamNotice(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        // 通知刷新列表
                        EventBus.getDefault().post(new UpdateTeamNoticeEvent());
                        // finish runs after the event is posted, so the notice list is already
                        // reloading when this screen closes.
                        finish();
                    }
                    @Override
                    public void onFailure(int code, int errcode) {
                        // On failure the dialog is hidden but the screen and its text stay, so the
                        // user can retry.
                        hideLoadingDialog();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void updateNotice(){
        showLoadingDialog();
        TeamNoticeRequest request = new TeamNoticeRequest();
        request.setSession(getSession());
        request.setTeamId(teamId);
        // The id selects which notice the server updates; teamId is sent too, just as in
        // postNotice.
        request.setId(notice_id);
        request.setDesc(etContent.getText().toString());
        RetrofitUtils.getApiUrl().updateTeamNotice(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        // 通知刷新列表
                        EventBus.getDefault().post(new UpdateTeamNoticeEvent());
                        finish();
                    }
                    @Override
                    public void onFailure(int code, int errcode) {
                        hideLoadingDialog();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        tvSubmit = findViewById(R.id.tv_submit);
        tvCount = findViewById(R.id.tv_count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent receives only touches no child view consumed, so tapping empty space hides
        // the keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
}
