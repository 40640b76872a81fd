/*
 * Shows a centered, non-cancelable loading dialog with a spinning image. Callers start the spin
 * with startAnim and stop it with stopAnim, and dismissing the dialog also clears the animation.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrerio.mema.R;

public class SyncDataDialog  extends Dialog {

    private ImageView ivLoading;

    private Animation rotateAnimation;

    public SyncDataDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_sync_data);
        initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Clears the animation on every dismissal, which covers callers that dismiss the dialog
        // without calling stopAnim.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ivLoading != null) {
                    ivLoading.clearAnimation();
                }
            }
        });
    }

    public  void startAnim() {
        // Loads a new animation on each call, and the linear interpolator keeps the rotation at a
        // constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        ivLoading.startAnimation(rotateAnimation); //开始动画
    }

    public void stopAnim() {
        if (ivLoading != null) {
            ivLoading.clearAnimation(); // 停止动画
        }
    }

    @Override
    public void show() {
        // Window attributes are set after super.show(). The dialog is centered and sized to its
        // content, and the decor view's padding is removed so the layout fills that space.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(lp);
        }
    }

    private void initView() {
        ivLoading = findViewById(R.id.iv_loading);
    }
}
