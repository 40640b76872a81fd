/*
 * Bottom-sheet dialog that only inflates dialog_report and exposes its two option rows and its
 * report text. It sets no listeners of its own, so the caller attaches all click handling,
 * including any dismissal after a choice.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class ReportDialog extends BaseBottomDialog {

    private LinearLayout view1;
    private LinearLayout view2;
    private TextView tvReport;

    public ReportDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_report);
        initView();

    }

    @Override
    public void show() {
        super.show();


    }

    private void initView() {
        view1 = (LinearLayout) findViewById(R.id.view_1);
        view2 = (LinearLayout) findViewById(R.id.view_2);
        tvReport = (TextView) findViewById(R.id.tv_report);
    }

    public LinearLayout getView1() {
        return view1;
    }

    public LinearLayout getView2() {
        return view2;
    }

    public TextView getTvReport() {
        return tvReport;
    }
}
