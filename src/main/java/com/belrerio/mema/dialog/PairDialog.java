/*
 * Non-cancellable bottom sheet shown while a device pairs. It sets its title and image from the
 * device's entry, runs the progress bar animation from show until dismissal, and leaves the cancel
 * button to the caller through getTvCancel.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.ProgressBarView;
import com.belrerio.mema.utils.Constant;

public class PairDialog extends Dialog {

    private ProgressBarView progressBar;
    private TextView tvCancel,tvTitle;
    private ImageView ivDevice;

    public PairDialog(Context context,String dev) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_pair);
        initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // dev must be a decimal integer string whose value is a key in
        // Constant.deviceInfoSparseArray. Otherwise parseInt throws, or the lookup yields null and
        // the getName call fails.
        String title = context.getString(R.string.pair) + " " +context.getString(Constant.deviceInfoSparseArray.get(Integer.parseInt(dev)).getName());
        ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(dev)).getDevPairRes());
        tvTitle.setText(title);
        // Stops the animation that show started whenever the dialog closes, by any path, so it
        // does not keep running.
        setOnDismissListener(dialog -> {
            DeviceController.getInstance().logMsg("setOnDismissListener");
            progressBar.removeAnim();
        });
        progressBar.setProgress(0f);
        if (getWindow() != null){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
            getWindow().getDecorView().setPadding(0,0,0,0);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void show() {
        super.show();
        progressBar.startAnim();
    }

    private void initView() {
        progressBar = findViewById(R.id.progress_bar);
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        ivDevice = findViewById(R.id.iv_device);
    }

    public TextView getTvCancel() {
        return tvCancel;
    }
}
