/*
 * Modal centered dialog that shows a name and a route number, with a progress bar the caller
 * advances through setProgress and a close icon the caller wires up. Back and outside touches
 * cannot cancel it, so it stays open until code dismisses it.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class SendToDeviceDialog extends BaseCenterDialog {
    private TextView tvName,tvRouteNo,tvTest;
    private ProgressBar pbProgress;
    private ImageView ivClose;

    public SendToDeviceDialog(@NonNull Context context, String name, String routeNo) {
        super(context);
        setContentView(R.layout.dialog_send_to_device);
        initView();
        tvName.setText(name);
        tvRouteNo.setText(routeNo);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();

    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvRouteNo = (TextView) findViewById(R.id.tv_route_no);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTest = (TextView) findViewById(R.id.tv_test);
    }

    public void setProgress(int totalByte,int currentByte){
        // Gives an integer percentage: 512 of 2048 bytes gives 25, and 1 of 3 truncates to 33.
        // totalByte must be nonzero, and currentByte * 100 must fit in an int.
        int progress = currentByte *100 /totalByte;
        pbProgress.setProgress(progress);
    }

    public ImageView getIvClose() {
        return ivClose;
    }

    public void setTest(String test) {
        tvTest.setText(test);
    }
}
