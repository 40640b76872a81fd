// Stand-in for MPAndroidChart 3.1.0 (not the library): an offset or position.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * New object each call; the library hands out pooled instances.
     */
    public static MPPointF getInstance(float x, float y) { return new MPPointF(x, y); }
}
