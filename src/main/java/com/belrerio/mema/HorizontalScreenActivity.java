/*
 * Shows a ChartDetailFragment in a full-screen container. It reads the chart type, line chart type
 * and motion id from the launching intent. The two ints go to the fragment as arguments, the
 * motion id through a setter, and then status and navigation bar insets are applied.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ui.record.ChartDetailFragment;

public class HorizontalScreenActivity extends BaseActivity {

    private LinearLayout viewTitle;
    private FrameLayout flContent;

    private long motionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_screen);
        initView();

        // Missing extras default to 0, for both type ints and for motionId.
        int chartType = getIntent().getIntExtra("chartType", 0);
        int line_chart_type = getIntent().getIntExtra("LINE_CHART_TYPE", 0);
        motionId = getIntent().getLongExtra("motionId", 0);

        ChartDetailFragment chartDetailFragment = new ChartDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chartType", chartType);
        bundle.putInt("LINE_CHART_TYPE", line_chart_type);
        // motionId is handed over through a setter, not through the argument bundle built above.
        chartDetailFragment.setMotionId(motionId);
        chartDetailFragment.setArguments(bundle);
        // replace leaves this fragment as the only one in fl_content, even when onCreate runs
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, chartDetailFragment).commitAllowingStateLoss();
        setApplyStatusBars(viewTitle);
        setApplyNavigationBars();


    }


    private void initView() {
        viewTitle = (LinearLayout) findViewById(R.id.view_title);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
    }
}
