// Stand-in for MPAndroidChart 3.1.0 (not the library): the area the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    public final RectF mContentRect = new RectF();

    public boolean isInBounds(float x, float y) {
        return x >= mContentRect.left - 1f && x <= mContentRect.right + 1f && y >= mContentRect.top - 1f && y <= mContentRect.bottom + 1f;
    }
}
