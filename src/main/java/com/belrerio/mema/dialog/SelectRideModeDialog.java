/*
 * Shows a ride-mode picker with a drive option and a ride option, highlights the one that matches
 * the mode passed in, and reports the user's choice through a callback. The constructor inflates
 * the layout, looks up the views, styles the current option and sends taps on all three clickable
 * areas to this class's onClick. A tap on either option dismisses the dialog and then calls
 * onSelMode with 1 for drive or 2 for ride. A tap on the root area only dismisses.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;

import java.util.Objects;

public class SelectRideModeDialog extends Dialog implements View.OnClickListener {
    private ImageView ivDrive, ivRide;
    private TextView tvDrive, tvRide;
    private LinearLayout viewDrive,viewRide,viewRoot;
    /**
     * Optional; when it is null, option taps still dismiss the dialog but nothing is reported.
     */
    private SelectRideModeDialog.OnClickListener onClickListener;

    public SelectRideModeDialog(@NonNull Context context,int mode) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_select_ride_mode);
        initView();
        // mode 2 = ride, otherwise drive
        if(mode== 2){
            tvRide.setTextColor(context.getResources().getColor(R.color.white));
            tvRide.setBackgroundResource(R.drawable.shape_main_16);
            ivRide.setBackgroundResource(R.drawable.shape_main_48);
            ivRide.setImageResource(R.drawable.ic_route_mode_ride_sel);
        }else {
            tvDrive.setTextColor(context.getResources().getColor(R.color.white));
            tvDrive.setBackgroundResource(R.drawable.shape_main_16);
            ivDrive.setBackgroundResource(R.drawable.shape_main_48);
            ivDrive.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewDrive.setOnClickListener(this);
        viewRide.setOnClickListener(this);
        viewRoot.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // These are changed after super.show() and written back with setAttributes. On every
        // showing this places the window at the end edge, at full width and content height, with
        // decor padding cleared.
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getWindow()).getAttributes();
        layoutParams.gravity = Gravity.END;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        viewDrive = (LinearLayout) findViewById(R.id.view_drive);
        tvDrive = (TextView) findViewById(R.id.tv_drive);
        ivDrive = (ImageView) findViewById(R.id.iv_drive);
        viewRide = (LinearLayout) findViewById(R.id.view_ride);
        tvRide = (TextView) findViewById(R.id.tv_ride);
        ivRide = (ImageView) findViewById(R.id.iv_ride);
        viewRoot = (LinearLayout) findViewById(R.id.view_root);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_drive) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onSelMode(1);
            }
        }else if (id == R.id.view_ride) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onSelMode(2);
            }
        } else if (id == R.id.view_root) {
            dismiss();
        }
    }

    public void setOnClickListener(SelectRideModeDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * onSelMode receives 1 for drive and 2 for ride, matching the constructor, which treats 2 as
     * ride and any other value as drive.
     */
    public interface OnClickListener {

        void onSelMode(int mode);
    }
}
