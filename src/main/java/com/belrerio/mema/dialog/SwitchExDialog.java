/*
 * Bottom sheet dialog for choosing between an indoor and an outdoor ride. The constructor inflates
 * the layout, highlights the current choice from its type argument and wires three clicks: the
 * backdrop dismisses, and each option row reports 0 or 1 through OnChangeCallBack and then
 * dismisses. show() then makes the window fill the screen so the backdrop surrounds the rows.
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

import com.belrerio.mema.R;

public class SwitchExDialog extends Dialog {

    private LinearLayout viewRideIndoor;
    private ImageView ivRideIndoor;
    private LinearLayout viewRideOutdoor;
    private ImageView ivRideOutdoor;
    private LinearLayout viewRoot;

    private OnChangeCallBack onChangeCallBack;


    public SwitchExDialog(Context context,int type) {
        super(context, R.style.dialog_style_1);

        setContentView(R.layout.dialog_ex_switch);
        initView();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Only 0 highlights indoor; any other value highlights outdoor, which matches the 1 that
        // the outdoor row reports.
        if (type==0){
            ivRideIndoor.setImageResource(R.drawable.ic_indoor_ride_sel);
        }else {
            ivRideOutdoor.setImageResource(R.drawable.ic_outdoor_ride_sel);
        }
        // viewRoot is the full-screen backdrop, so a tap anywhere outside the option rows closes
        // the dialog.
        viewRoot.setOnClickListener(v -> dismiss());
        viewRideIndoor.setOnClickListener(v -> {
            // The callback is optional; with none set, the row still dismisses.
            if (onChangeCallBack!=null)
                onChangeCallBack.onChang(0);
            dismiss();
        });
        viewRideOutdoor.setOnClickListener(v -> {
            if (onChangeCallBack!=null)
                onChangeCallBack.onChang(1);
            dismiss();
        });

    }

    private void initView() {
        viewRideIndoor = findViewById(R.id.view_ride_indoor);
        ivRideIndoor = findViewById(R.id.iv_ride_indoor);
        viewRideOutdoor = findViewById(R.id.view_ride_outdoor);
        ivRideOutdoor = findViewById(R.id.iv_ride_outdoor);
        viewRoot = findViewById(R.id.view_root);
    }

    @Override
    public void show() {
        // The attributes are changed after super.show() so they apply to the window that is now on
        // screen.
        super.show();
        Window window = this.getWindow();
        if (window != null) {


            final WindowManager.LayoutParams params = window.getAttributes();

            	/* 屏幕底部 */

            params.gravity = Gravity.BOTTOM;


                // FILL_PARENT has the same value as MATCH_PARENT, so the window fills both
                // directions.
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;


            // Clears the decor padding so the content reaches the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);

            window.setAttributes(params);
        }

    }

    public interface OnChangeCallBack{
        void onChang(int i);
    }

    public void setOnChangeCallBack(OnChangeCallBack onChangeCallBack) {
        this.onChangeCallBack = onChangeCallBack;
    }
}
