/*
 * Centred dialog that cannot be cancelled and reuses the shared progress layout. The content text
 * and bottom area are hidden and the title is fixed to the sending text. The host pushes
 * percentages through setProgress, which updates the bar and the label together.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

/**
 * Progress of a pattern being sent to the light, 0 to 100. It cannot be dismissed by the user;
 * the host closes it when the transfer ends.
 */
public class SendLedDataDialog extends BaseCenterDialog {

    private final ProgressBar pbProgress;
    private final TextView tvProgress;

    public SendLedDataDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress_send);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.views_sending);
        findViewById(R.id.tv_content).setVisibility(View.GONE);
        findViewById(R.id.view_bottom).setVisibility(View.GONE);
        pbProgress = findViewById(R.id.pb_progress);
        tvProgress = findViewById(R.id.tv_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Starting at 0 makes the bar and the label agree from the first time the dialog is shown.
        setProgress(0);
    }

    /**
     * The value is not clamped and is shown as given: 42 sets the bar to 42 and the label to
     * "42%".
     */
    public void setProgress(int progress) {
        pbProgress.setProgress(progress);
        tvProgress.setText(progress + "%");
    }
}
