// Stand-in for MPAndroidChart 3.1.0 (not the library): what the app reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    boolean isHighlightEnabled();

    /** The entry whose x is closest to xValue; among equal x, the one closest to closestToY. Null when empty. */
    Entry getEntryForXValue(float xValue, float closestToY);

    YAxis.AxisDependency getAxisDependency();

    int getCircleHoleColor();
}
