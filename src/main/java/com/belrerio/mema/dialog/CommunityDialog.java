/*
 * Only cancel is wired here; the two row views and the first row's icon and text are exposed
 * through getters. The host fills the first row for its case and attaches every click handler
 * after construction.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

/**
 * More menu of a post: a first action whose icon and text the caller sets (privacy or report)
 * and a delete action. The caller sets both handlers; cancel dismisses.
 */
public class CommunityDialog extends BaseBottomDialog {

    private final View view1;
    private final View view2;
    private final ImageView ivReport;
    private final TextView tvReport;

    public CommunityDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_community_more);
        // view_1 and view_2 are the clickable rows; nothing here dismisses on their click, so the
        // host's handlers must close the dialog.
        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        ivReport = findViewById(R.id.iv_report);
        tvReport = findViewById(R.id.tv_report);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public View getView1() {
        return view1;
    }

    public View getView2() {
        return view2;
    }

    public ImageView getIvReport() {
        return ivReport;
    }

    public TextView getTvReport() {
        return tvReport;
    }
}
