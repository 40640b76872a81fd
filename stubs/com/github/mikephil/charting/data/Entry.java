// Stand-in for MPAndroidChart 3.1.0 (not the library): one point (x, y) with an optional payload
// and icon.
package com.github.mikephil.charting.data;

/**
 * No Entry(x, y, data) constructor as in the library; use setData.
 */
public class Entry {
    private float x, y;
    private Object data;
    private android.graphics.drawable.Drawable icon;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, android.graphics.drawable.Drawable icon) {
        this(x, y);
        this.icon = icon;
    }

    public android.graphics.drawable.Drawable getIcon() { return icon; }
    public float getX() { return x; }
    public float getY() { return y; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
