/*
 * An ImageSpan centred on the text. While measuring, getSize widens the line's ascent and descent
 * so the image fits around the text's vertical centre. While drawing, draw puts the image's middle
 * on that centre. Both use the same centre, (ascent + descent) / 2 from the paint's metrics, so
 * the reserved space and the painted image line up.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image centred on the text line instead of resting on the baseline.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int height = d.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int center = (pfm.descent + pfm.ascent) / 2;
            // Ascent is negative, so min only raises the line when the image is taller than the
            // text. For example, ascent -30 and descent 10 give a centre of -10, and a 60 px image
            // needs -40 to 20.
            fm.ascent = Math.min(pfm.ascent, center - height / 2);
            fm.descent = Math.max(pfm.descent, center + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is the drawable's right bound, which equals its width when its bounds start
        // at 0.
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline. Adding the centre offset and subtracting half the image height places
        // the image's top so that its middle sits on the text centre.
        float transY = y + (fm.descent + fm.ascent) / 2f - d.getBounds().height() / 2f;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
