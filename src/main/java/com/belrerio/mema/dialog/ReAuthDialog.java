/*
 * Centered dialog asking the user to authorise a linked service again. The type argument picks the
 * service name inserted into the strava_token_tip format string and the matching icon. Types 1, 2
 * and 4 are handled; any other value leaves the layout's default text and image. Cancel dismisses
 * the dialog, but the confirm view gets no listener here, so the caller wires it through
 * getTvConfirm.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class ReAuthDialog extends BaseCenterDialog {

    private TextView tvContent;
    private View viewLine;
    private LinearLayout llBottom;
    private TextView tvCancel;
    private TextView tvConfirm;
    private ImageView ivType;

    public ReAuthDialog(Context context, int type) {
        super(context);
        setContentView(R.layout.dialog_re_auth);
        initView();

        // String.format puts the service name into the resource string, so the string needs a
        // placeholder for it.
        if (type == 1) {
            // Strava authorization is overdue
            tvContent.setText(String.format(context.getResources().getString(R.string.strava_token_tip), "Strava"));
            ivType.setImageResource(R.drawable.login_strava);
        } else if (type == 2) {
            // Komoot authorization is overdue
            tvContent.setText(String.format(context.getResources().getString(R.string.strava_token_tip), "Komoot"));
            ivType.setImageResource(R.drawable.share_kom);
        } else if (type == 4) {
            // TrainingPeaks authorization is overdue
            tvContent.setText(String.format(context.getResources().getString(R.string.strava_token_tip), "TrainingPeaks"));
            ivType.setImageResource(R.drawable.ic_auth_tp);
        }


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void initView() {
        tvContent = (TextView) findViewById(R.id.tv_content);
        viewLine = (View) findViewById(R.id.view_line);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        ivType = (ImageView) findViewById(R.id.iv_type);
    }

    /**
     * Exposes the confirm button so the caller can attach the re-authorisation action and decide
     * when to dismiss.
     */
    public TextView getTvConfirm() {
        return tvConfirm;
    }

    @Override
    public void show() {
        super.show();
    }
}
