/*
 * Applies a single Typeface, loaded from the app's assets, to every instance.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the bold number font from assets/fonts/arialbd.ttf, used for ride figures.
 */
public class CusFntTextView extends AppCompatTextView {

    /**
     * Static cache: the first instance loads the asset and later instances reuse it, so the file
     * is read once per process.
     */
    private static Typeface font;

    public CusFntTextView(Context context) {
        this(context, null);
    }

    public CusFntTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView styling when the view is built
        // without a style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CusFntTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/arialbd.ttf");
        }
        setTypeface(font);
    }
}
