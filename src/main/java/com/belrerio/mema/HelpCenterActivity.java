/*
 * Help menu screen with two rows that open FeedbackActivity and CommonProblemActivity. The
 * activity is the click listener for both rows and picks the target in onClick by the clicked
 * view's id.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.UserItemView;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvHelpCenter;
    private UserItemView viewFeedback;
    private UserItemView viewCommonProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initView();
        ctvHelpCenter.setBackClick(this);
        viewFeedback.setOnClickListener(this);
        viewCommonProblem.setOnClickListener(this);
        setApplyStatusBars(ctvHelpCenter);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvHelpCenter = findViewById(R.id.ctv_help_center);
        viewFeedback = findViewById(R.id.view_feedback);
        viewCommonProblem = findViewById(R.id.view_common_problem);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two rows fall through both branches, so such clicks do nothing.
        int i = v.getId();
        if (i == R.id.view_feedback) {
            jumpPage(FeedbackActivity.class);

        } else if (i == R.id.view_common_problem) {
            jumpPage(CommonProblemActivity.class);

        }
    }

}
