/*
 * Draws a circular progress ring: a thin outline circle and, on top, an arc or filled wedge whose
 * sweep is progress out of max. Colours, progress width, max, the text flag and style come from
 * the view's styled attributes; the outline width is fixed at 1.5 dp. setProgress clamps values
 * above max and posts a redraw, and onDraw computes everything from the current size.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class DeviceUploadView extends View {
    private final Paint paint = new Paint();
    private final int roundColor;
    private final int roundProgressColor;
    private int textColor;
    private float textSize;
    private final float roundWidth;
    private final float roundProgressWidth;
    private final float max;
    private int progress;
    private final boolean textIsDisplayable;
    private final int style;
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private final RectF oval;

    public DeviceUploadView(Context context) {
        this(context, null);
    }

    public DeviceUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by their index within the DeviceUploadView styleable, so the indices
        // must match the attribute order declared there.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviceUploadView);

        roundColor = mTypedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.black_3));
        roundProgressColor = mTypedArray.getColor(3, ContextCompat.getColor(getContext(), R.color.main_color));
        textColor = mTypedArray.getColor(7, ContextCompat.getColor(getContext(), R.color.main_color));
        textSize = mTypedArray.getDimension(9, 0);
        roundWidth = AppUtils.dipToPx(context, 1.5f);
        roundProgressWidth = mTypedArray.getDimension(4, 7);
        max = mTypedArray.getInteger(1, 100);
        textIsDisplayable = mTypedArray.getBoolean(8, true);
        style = mTypedArray.getInt(6, 0);
        oval = new RectF();

        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2;
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(roundColor);
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The radius leaves one outline width inside the half width so the stroke is not cut at
        // the edge.
        int radius = (int) (centre - (roundWidth));//圆环的半径
        canvas.drawCircle(centre, getHeight() / 2f, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);//加粗

        // The percentage is truncated: progress 1 of max 3 gives 33.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        if (textIsDisplayable && percent != 0 && style == STROKE) {
            canvas.drawText("", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        paint.setStrokeWidth(roundProgressWidth);
        paint.setColor(roundProgressColor);
        // The box is centred at (centre, centre), both taken from the width, so the arc matches
        // the circle only when the view is square.
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // Sweeps clockwise from the 3 o'clock position; progress 25 of max 100 gives 90
                // degrees, ending at 6 o'clock. FILL draws the same sweep as a wedge through the
                // centre, and other style values draw no arc.
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                break;
            }
        }
    }

    public synchronized void setProgress(int progress) {
        // Only values above max are clamped; being synchronized and using postInvalidate, it can
        // be called from a background thread.
        this.progress = progress > max ? (int) max : progress;
        postInvalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The text colour and size setters do not redraw; the change appears on the next onDraw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
