/*
 * A chart marker that shows the highlighted entry's y value as a whole number, placed horizontally
 * centred on the touched point and raised above it.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.R;

public class LineChartMarkerView extends MarkerView {

    private final TextView tvContent;

    public LineChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The int cast truncates toward zero, so 12.8 shows "12" and -3.7 shows "-3".
        tvContent.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }


    @Override
    public MPPointF getOffset() {
        // This shifts the marker left by half its width and up by its own height plus the full
        // chart view height.
        return new MPPointF(-getWidth() / 2f, -getHeight() - getChartView().getHeight());
    }
}
