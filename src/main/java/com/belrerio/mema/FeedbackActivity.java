/*
 * Collects feedback text and an optional contact line, checks that the text is not blank, and
 * posts both with the session to the feedback service. A loading dialog covers the request.
 * Success toasts and closes the screen; failure toasts the returned message and keeps the input
 * for another try.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.AddFeedbackRequest;

/**
 * Sends the user's feedback, with an optional way to reach them, and closes once it is taken.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        EditText etContent = findViewById(R.id.et_content);
        EditText etContact = findViewById(R.id.et_contact);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_feedback));
        findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // Content is trimmed before the blank check, so input of only spaces counts as empty
            // and gets the toast.
            String content = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.screens_feedback_empty);
                return;
            }
            // The fast-click guard comes after the blank check, so an empty submit always shows
            // its toast, while repeated taps on valid input don't send twice.
            if (isFastClick()) return;
            AddFeedbackRequest request = new AddFeedbackRequest();
            request.setSession(getSession());
            request.setContent(content);
            // Contact is optional and is sent trimmed, possibly as an empty string.
            request.setContact(etContact.getText().toString().trim());
            showLoadingDialog();
            RetrofitUtils.getApiUrl().addFeedback(request)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            hideLoadingDialog();
                            showToast(R.string.screens_feedback_sent);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, int msg) {
                            hideLoadingDialog();
                            showToast(msg);
                        }
                    });
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }
}
