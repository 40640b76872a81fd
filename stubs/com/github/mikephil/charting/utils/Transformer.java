// Stand-in for MPAndroidChart 3.1.0 (not the library): maps values of one y axis to pixels and
// back.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler mViewPort;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;

    public Transformer(ViewPortHandler viewPort) { mViewPort = viewPort; }

    public void setRanges(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXRange = Math.max(xMax - xMin, 1e-9f);
        mYMin = yMin;
        mYRange = Math.max(yMax - yMin, 1e-9f);
    }

    public MPPointD getPixelForValues(float x, float y) {
        android.graphics.RectF r = mViewPort.mContentRect;
        // A plain linear map with no zoom, pan or inversion, which the library's matrices support.
        return new MPPointD(r.left + (x - mXMin) / mXRange * r.width(), r.bottom - (y - mYMin) / mYRange * r.height());
    }

    public float getXValueForPixel(float px) {
        android.graphics.RectF r = mViewPort.mContentRect;
        return mXMin + (px - r.left) / Math.max(r.width(), 1f) * mXRange;
    }
}
