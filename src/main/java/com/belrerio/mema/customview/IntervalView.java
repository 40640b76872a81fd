/*
 * Built in code: a title line, then a horizontal row holding the bar, a filler view and the value
 * text. The bar and the filler share 100 weight units, so the bar takes percent of the width left
 * after the value text. setIntervalView resolves a drawable resource and bind takes a drawable
 * directly, which lets same-package charts pass their own.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * One zone row of a zone chart: "name range  description" on top, below it a bar as long as the
 * zone's share, then the time and the percentage.
 */
public class IntervalView extends LinearLayout {

    private final TextView tvTitle;
    private final View bar;
    private final View rest;
    private final TextView tvValue;

    public IntervalView(Context context) {
        this(context, null);
    }

    public IntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A 4 dp unit used for the row padding, the text gap (8 dp) and the bar height (12 dp).
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black_6));
        addView(tvTitle);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        bar = new View(context);
        rest = new View(context);
        tvValue = new TextView(context);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvValue.setTextColor(ContextCompat.getColor(context, R.color.black_3));
        tvValue.setPadding(pad * 2, 0, 0, 0);
        int barHeight = pad * 3;
        // Weights start at 0 and 100, an empty bar until bind runs.
        row.addView(bar, new LayoutParams(0, barHeight, 0));
        row.addView(rest, new LayoutParams(0, barHeight, 100));
        row.addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param barRes  background of the bar
     * @param percent share of the zone, 0 to 100
     * @param range   zone bounds such as "(121-140)", may be empty
     */
    public void setIntervalView(int barRes, String name, String time, Integer percent, String range, String desc) {
        bind(ContextCompat.getDrawable(getContext(), barRes), name, time, percent, range, desc);
    }

    void bind(Drawable barDrawable, String name, String time, Integer percent, String range, String desc) {
        // A null percent shows as 0, and values are clamped: 130 becomes 100 and -5 becomes 0.
        int p = percent == null ? 0 : Math.max(0, Math.min(100, percent));
        // The range follows the name with no space, so an empty range leaves just the name.
        tvTitle.setText(name + range + "  " + desc);
        bar.setBackground(barDrawable);
        ((LayoutParams) bar.getLayoutParams()).weight = p;
        ((LayoutParams) rest.getLayoutParams()).weight = 100 - p;
        // The weights were changed in place on the existing params, which on its own does not
        // re-measure; example p 35 gives the bar 35 and the filler 65 of the free width.
        bar.requestLayout();
        tvValue.setText(time + "  " + p + "%");
    }
}
