/*
 * Draws a grey rounded track across the whole view and, over it, a fill in the app's main colour
 * whose width is the current fraction of the view width. The animator started by startAnim only
 * calls setProgress on each frame, so manual and animated progress take the same path. Detaching
 * from the window stops the animator.
 */
package com.belrerio.mema.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Rounded horizontal bar filled to a fraction from 0 to 1. startAnim keeps sweeping the fill from
 * 0 to 1 while a wait goes on; removeAnim stops it where it is.
 */
public class ProgressBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private ValueAnimator animator;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Clamps to 0..1 so the fill never runs past either end; 1.3 draws as 1 and -0.2 as 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void startAnim() {
        // Cancelling any earlier animator first keeps a second call from leaving two animators
        // writing the same progress.
        removeAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.start();
    }

    public void removeAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius makes both ends of the bar semicircles.
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, r, r, paint);
        rect.right = getWidth() * progress;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
