// Stand-in for MPAndroidChart 3.1.0 (not the library): a pixel position.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x, y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
