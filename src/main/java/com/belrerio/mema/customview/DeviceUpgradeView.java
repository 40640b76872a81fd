/*
 * Draws a grey full ring, then over it a coloured arc proportional to progress/max, and the
 * percentage in the centre. setMax and updateProgress use postInvalidate, so either can be called
 * off the UI thread.
 */
package com.belrerio.mema.customview;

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
 * Upgrade progress ring with the percentage in the middle: progress out of max, starting at 12
 * o'clock.
 */
public class DeviceUpgradeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public DeviceUpgradeView(Context context) {
        this(context, null);
    }

    public DeviceUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 6 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the stroke, which is centred on the circle, inside
        // the smaller side of the view.
        float r = size / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // Integer percent clamped to 0..100; a max of 0 or less gives 0. Example: progress 37 of
        // max 50 gives 3700/50 = 74, an arc of 266.4 degrees.
        int percent = max <= 0 ? 0 : Math.max(0, Math.min(100, progress * 100 / max));
        int main = ContextCompat.getColor(getContext(), R.color.main_color);
        paint.setColor(main);
        // A start angle of -90 is 12 o'clock, and the sweep runs clockwise.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        // Text size is one fifth of the side, and the y offset centres the text vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
