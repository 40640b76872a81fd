/*
 * Adds nothing of its own: all three constructors pass straight to CusFntTextView, so the font and
 * any text handling come from there and change there.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Live sensor value text, in the same number font as CusFntTextView.
 */
public class SensorTextView extends CusFntTextView {

    public SensorTextView(Context context) {
        super(context);
    }

    public SensorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
