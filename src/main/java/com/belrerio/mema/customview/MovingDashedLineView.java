/*
 * Draws one white 5dp vertical dashed line down the centre of the view. Once showAnimator is
 * called, the dash pattern shifts continuously so the dashes appear to travel along the line. The
 * animator and onDraw share the paint: each animation frame swaps in a new path effect and
 * redraws, and stopLineAnim cancels the frame updates.
 */
package com.belrerio.mema.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belrerio.mema.utils.AppUtils;

public class MovingDashedLineView extends View {

    private Paint paint;
    private ValueAnimator animator;
    private float[] dashPath;

    private int gap;

    public MovingDashedLineView(Context context) {
        this(context, null);
    }

    public MovingDashedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovingDashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(AppUtils.dipToPx(context, 5));
        paint.setStyle(Paint.Style.STROKE);
        gap = AppUtils.dipToPx(context, 10);
        // The pattern is gap on, gap off, repeated, so one full period is 4 * gap.
        dashPath = new float[]{gap, gap, gap, gap};
        paint.setPathEffect(new DashPathEffect(dashPath, 0));

    }

    public void showAnimator() {
        // The phase moves through exactly one pattern period (0 to -4 * gap) every 2 seconds, so
        // restarting at 0 looks the same as the last frame and the motion has no jump.
        animator = ValueAnimator.ofFloat(0, -gap * 4);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // A new effect is built each frame because a DashPathEffect's phase is fixed when
                // it is created.
                paint.setPathEffect(new DashPathEffect(dashPath, v));
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLineAnim() {
        if (animator != null) {
            // This does nothing if showAnimator was never called, and after a cancel the dashes
            // stay where the last frame left them.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
    }
}
