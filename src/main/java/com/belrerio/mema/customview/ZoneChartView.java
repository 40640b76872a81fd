/*
 * Stacks its children vertically in the order the constructor adds them: top divider, title,
 * rowCount IntervalView rows, and a bottom divider that starts hidden. Subclasses reach the rows
 * through the protected array and fill them, using bar for the coloured swatch each row needs.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Shared body of the power and slope zone charts: a divider line on top, a title, one
 * IntervalView per zone and a divider line at the bottom. changeLine moves the divider from the
 * top to the bottom.
 */
abstract class ZoneChartView extends LinearLayout {

    private final View topLine;
    private final View bottomLine;
    protected final IntervalView[] rows;

    ZoneChartView(Context context, AttributeSet attrs, int titleRes, int rowCount) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        // line adds the view to this layout as it builds it, so each call's place in the
        // constructor decides where that divider appears.
        topLine = line(context);
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(ContextCompat.getColor(context, R.color.black_3));
        title.setPadding(pad, pad, pad, pad / 2);
        addView(title);
        rows = new IntervalView[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = new IntervalView(context);
            rows[i].setPadding(pad, 0, pad, 0);
            addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        bottomLine = line(context);
        bottomLine.setVisibility(GONE);
    }

    private View line(Context context) {
        View v = new View(context);
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.line_colors));
        // Divider height is one dp in whole pixels, and never less than 1 px even when density is
        // below 1.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) getResources().getDisplayMetrics().density)));
        return v;
    }

    protected static GradientDrawable bar(Context context, int colorRes) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(ContextCompat.getColor(context, colorRes));
        return d;
    }

    /**
     * Nothing turns the top divider back on, so the move is one way.
     */
    public void changeLine() {
        topLine.setVisibility(GONE);
        bottomLine.setVisibility(VISIBLE);
    }
}
