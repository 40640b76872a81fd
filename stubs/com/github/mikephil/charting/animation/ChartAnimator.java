// Stand-in for MPAndroidChart 3.1.0 (not the library). Nothing here animates, so the chart is
// always fully shown (phase 1).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseY = 1f;

    public float getPhaseY() { return mPhaseY; }
}
