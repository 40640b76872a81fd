/*
 * One layout serves two states: the notice with its button bar, and a progress view that replaces
 * the bar once confirm is pressed. The host sets the listener, then feeds updateProgress with
 * values as the download runs. On failure it calls updateFail, which restores the bar so the user
 * can confirm again or, unless forced, cancel.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

/**
 * New app version notice with the release notes. Confirm starts the update through the listener
 * and shows the download progress; updateFail brings the buttons back. A forced upgrade
 * (isUpgrade 2) has no cancel and cannot be dismissed.
 */
public class AppUpdateDialog extends BaseCenterDialog {

    private final ProgressBar pbProgress;
    private final TextView tvProgress;
    private final View viewBottom;
    private AppUpdateConfirmListener appUpdateConfirmListener;

    public AppUpdateDialog(Context context, int isUpgrade, String content) {
        super(context);
        // Reuses the dialog_progress_send layout; the title, confirm text and hidden progress
        // views set below turn it into the update notice.
        setContentView(R.layout.dialog_progress_send);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.views_new_version);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        pbProgress = findViewById(R.id.pb_progress);
        tvProgress = findViewById(R.id.tv_progress);
        viewBottom = findViewById(R.id.view_bottom);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm.setText(R.string.views_update_now);
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        // Only the value 2 forces the update; any other value keeps cancel and the base dialog's
        // cancel behaviour.
        if (isUpgrade == 2) {
            tvCancel.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        tvCancel.setOnClickListener(v -> dismiss());
        tvConfirm.setOnClickListener(v -> {
            // Hiding the button bar keeps confirm from being pressed again while the download
            // runs.
            viewBottom.setVisibility(View.GONE);
            pbProgress.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
            // Resets the bar and text to 0%, so a retry after updateFail does not start from the
            // old value.
            updateProgress(0);
            if (appUpdateConfirmListener != null) {
                appUpdateConfirmListener.onConfirm();
            }
        });
    }

    public void setAppUpdateConfirmListener(AppUpdateConfirmListener appUpdateConfirmListener) {
        this.appUpdateConfirmListener = appUpdateConfirmListener;
    }

    public void updateProgress(int progress) {
        pbProgress.setProgress(progress);
        // The value is shown as given, for example 42 gives "42%"; nothing limits it to 0 to 100.
        tvProgress.setText(progress + "%");
    }

    public void updateFail() {
        // Only the bar is hidden; the percentage text stays and now shows the error, and the next
        // confirm brings the bar back.
        pbProgress.setVisibility(View.GONE);
        tvProgress.setText(R.string.update_error);
        viewBottom.setVisibility(View.VISIBLE);
    }

    public interface AppUpdateConfirmListener {
        void onConfirm();
    }
}
