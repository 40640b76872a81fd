/*
 * Collects a report about one piece of content. Intent extras name the content and the reported
 * user, a radio group picks a reason from 1 to 7, and an optional description can be typed. The
 * confirm button sends all of this as a ReportRequest through Retrofit. Confirm stays hidden until
 * a reason is checked, so a click always sends a reason of 1 to 7. On success the screen shows a
 * toast and closes; on failure it only hides the loading dialog and keeps the input.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.ReportRequest;

public class ReportActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RadioGroup rgReportType;
    private TextView tvDescriptionNumber;
    private TextView tvConfirm;
    private EditText etDescriptionContent;
    /**
     * contentId, contentType and reportedUserId default to 0 when their extras are missing;
     * content is null in that case.
     */
    private int contentId;
    private int contentType;
    private long reportedUserId;
    private String content;
    /**
     * Reason code sent to the server; 0 until a radio button is checked.
     */
    private int reportedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        contentId = getIntent().getIntExtra("contentId", 0);
        contentType = getIntent().getIntExtra("contentType", 0);
        reportedUserId = getIntent().getLongExtra("reportedUserId", 0);
        content = getIntent().getStringExtra("content");
        // The keyboard hide starts first, and finish is posted 100 ms later rather than called at
        // once.
        ctvTitle.setBackClickListener(v -> {
            hideSoftInput();
            new Handler().postDelayed(this::finish, 100);
        });
        // Each button maps to its own number; any other id, such as -1 when the group is cleared,
        // leaves reportedType and the button unchanged.
        rgReportType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId==R.id.rb_report_1){
                reportedType = 1;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_2){
                reportedType = 2;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_3){
                reportedType = 3;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_4){
                reportedType = 4;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_5){
                reportedType = 5;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_6){
                reportedType = 6;
                tvConfirm.setVisibility(View.VISIBLE);
            } else if (checkedId==R.id.rb_report_7){
                reportedType = 7;
                tvConfirm.setVisibility(View.VISIBLE);
            }
        });
        // Hidden at start, shown on the first reason pick, and never hidden again afterwards;
        // INVISIBLE keeps its space in the layout.
        tvConfirm.setVisibility(View.INVISIBLE);
        tvConfirm.setOnClickListener(v -> postReportInfo());

        etDescriptionContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, spaces included, so "ab c" shows 4; nothing here caps
                // the length.
                int number = s.length();
                //显示字数
                tvDescriptionNumber.setText(String.valueOf(number));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    /**
     * Shows the loading dialog, then builds the request from the intent values, the chosen reason
     * and the session. Every path that follows must hide the dialog.
     */
    private void postReportInfo() {
        showLoadingDialog();
        ReportRequest request = new ReportRequest();
        request.setSession(getSession());
        request.setReportedType(reportedType);
        request.setReportedUserId(reportedUserId);
        request.setContentId(contentId);
        request.setContentType(contentType);
        request.setContentDesc(content);
        // Read at send time and may be empty.
        request.setDescribes(etDescriptionContent.getText().toString());
        RetrofitUtils.getApiUrl().insertReportInfo(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                showToast(R.string.report_success);
                finish();
                hideLoadingDialog();
            }

            @Override
            public void onFailure(int code, int subCode) {
                // No message is shown on failure; the activity stays open so the user can press
                // confirm again.
                hideLoadingDialog();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches that no child view consumed, such as taps on empty space.
        hideSoftInput();//点击隐藏输入框
        return super.onTouchEvent(event);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rgReportType = findViewById(R.id.rg_report_type);
        tvDescriptionNumber = findViewById(R.id.tv_description_number);
        tvConfirm = findViewById(R.id.tv_confirm);
        etDescriptionContent = findViewById(R.id.et_description_content);
    }
}
