/*
 * Shows a modal loading indicator that spins an image while it is visible. The constructor
 * inflates the layout and prepares a rotation animation. show starts the spin once the window is
 * up, and hideDialog stops it and then dismisses.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrerio.mema.R;

public class DialogLoading extends Dialog {

    private final Animation rotateAnimation;
    private final ImageView ivLoading;

    public DialogLoading(Context context) {
        super(context, R.style.loading_style);
        setContentView(R.layout.dialog_loading);
        ivLoading = findViewById(R.id.iv_loading);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Replaces whatever interpolator the animation resource defines, so the rotation keeps a
        // constant speed instead of easing at each cycle.
        rotateAnimation.setInterpolator(linearInterpolator);
    }

    @Override
    public void show() {
        super.show();
        rotationAnimation();
    }

    public void hideDialog() {
        if (ivLoading != null) {
            // Clearing first stops the rotation on the image before the window goes away; calling
            // dismiss() directly skips this step.
            ivLoading.clearAnimation();
        }
        dismiss();
    }

    // 执行图片旋转动画
    private void rotationAnimation() {
        ivLoading.startAnimation(rotateAnimation);
    }
}
