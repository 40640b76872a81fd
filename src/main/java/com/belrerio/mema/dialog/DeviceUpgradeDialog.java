/*
 * Shows a centered, full-width upgrade prompt for a device, with tip text from the caller and an
 * estimated update duration chosen from the product number. The constructor fills the views and
 * wires the close and confirm buttons to onClick, and show then sizes the window to the measured
 * content. Confirm closes the dialog and then calls the registered OnUpdateClickListener, so that
 * listener should be set before the dialog is shown.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceHelper;

public class DeviceUpgradeDialog extends Dialog implements View.OnClickListener {

    private LinearLayout llContent;
    private ImageView ivClose, ivDevice;
    private TextView tvFoundVersion, tvTips, tvTime;
    private TextView tvConfirm;
    private OnUpdateClickListener onUpdateClickListener;

    public DeviceUpgradeDialog(Context context, String updateTips, String productNo) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_device_upgrade);
        initView();
        tvTips.setText(updateTips);
        // Product families map to duration strings: L1 gets the L1 text, L2, L2 Plus and S2 share
        // the L2 text, and L3 gets its own text. Any other product number hides the duration line
        // entirely.
        if (DeviceHelper.isL1Device(productNo)) {
            tvTime.setText(R.string.update_time_l1);
        } else if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
            tvTime.setText(R.string.update_time_l2);
        } else if (DeviceHelper.isL3Device(productNo)) {
            tvTime.setText(R.string.update_time_l3);
        }else {
            tvTime.setVisibility(View.GONE);
        }

        tvConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The window and its decor view are only fully set up once the base show has run, so the
        // size changes must come after it.
        super.show();
        Window window = getWindow();
        if (null != window) {
            View decorView = window.getDecorView();
            // A measure spec of 0 means unspecified mode with no size limit, so the decor view
            // reports its natural height, which then becomes the fixed window height.
            decorView.measure(0,0);
            int contentHeight = decorView.getMeasuredHeight();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = contentHeight;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_confirm) {
            // Confirm closes the dialog first and then notifies the listener; with no listener
            // set, it only closes the dialog.
            dismiss();
            if (onUpdateClickListener != null) {
                onUpdateClickListener.onUpdate();
            }
        }
    }

    public interface OnUpdateClickListener {
        void onUpdate();
    }

    public void setOnUpdateClickListener(OnUpdateClickListener listener) {
        this.onUpdateClickListener = listener;
    }

    private void initView() {
        llContent = findViewById(R.id.ll_content);
        tvFoundVersion = findViewById(R.id.tv_found_version);
        tvTips = findViewById(R.id.tv_tips);
        tvTime = findViewById(R.id.tv_time);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivClose = findViewById(R.id.iv_close);
        ivDevice = findViewById(R.id.iv_device);
    }
}
