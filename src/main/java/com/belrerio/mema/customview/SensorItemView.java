/*
 * Adds no behaviour: each constructor hands its arguments straight to BigSensorItemView, so any
 * change to how a cell looks or binds its data is made there.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Small cell of the sensor home grid. It shows a ShowItem exactly as BigSensorItemView does; only
 * the size given by the host layout differs.
 */
public class SensorItemView extends BigSensorItemView {

    public SensorItemView(Context context) {
        super(context);
    }

    public SensorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
