/*
 * Changes only the text paint, just before the normal TextView drawing.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn half-bold: the glyphs get a thin stroke on top of the fill, lighter than a bold
 * face.
 */
public class MediumBoldTextView extends AppCompatTextView {

    /**
     * Raw pixels, not scaled by density, so the stroke is 0.8 px on every screen.
     */
    private static final float STROKE_WIDTH = 0.8f;

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // getPaint returns the TextView's own paint, so setting it right before super.onDraw
        // applies to this draw, and the setting stays on the paint afterwards.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        super.onDraw(canvas);
    }
}
