/*
 * Modal spinner dialog in loading_style. It loads loading_anim once with a linear interpolator,
 * starts it on the image each time the dialog is shown, and hideDialog clears it before
 * dismissing.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrerio.mema.R;

public class LoadingDialog extends Dialog {

    private final ImageView ivLoading;
    private final Animation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_style);
        setContentView(R.layout.dialog_loading);
        ivLoading = findViewById(R.id.iv_loading);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        // A linear interpolator keeps the rotation at a constant rate.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        super.show();
        // The animation restarts on every show, so a dialog reused after hideDialog spins again.
        rotationAnimation();
    }

    /**
     * 关闭Dialog
     */
    public void hideDialog() {
        if (ivLoading != null) {
            // Removing the animation before dismiss stops it from staying attached to the image
            // while hidden.
            ivLoading.clearAnimation();
        }
        dismiss();
    }

    /**
     * 旋转动画
     */
    private void rotationAnimation() {
        ivLoading.startAnimation(rotateAnimation);
    }

}
