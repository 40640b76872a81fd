// Stand-in for MPAndroidChart 3.1.0 (not the library): only the gesture kinds the chart reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    /**
     * Lacks the library's zoom and ROTATE kinds.
     */
    public enum ChartGesture { NONE, DRAG, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }
}
