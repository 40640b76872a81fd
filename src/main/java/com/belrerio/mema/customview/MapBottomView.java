/*
 * Builds four equal-width entries in code, each a LinearLayout with a fixed id and a label. One
 * shared listener receives every click, and the host tells entries apart by view id. setSelect
 * takes an index from 0 to 3 and draws a frame only around that entry.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Map style picker shown at the bottom of the map: four entries with the ids ll_map_item1 to
 * ll_map_item4 (outdoors, satellite, hybrid, plain). The host's click listener is set on the
 * entries, and setSelect frames the chosen one.
 */
public class MapBottomView extends LinearLayout {

    /**
     * Parallel arrays indexed by entry position; the id is what a click listener sees.
     */
    private static final int[] IDS = {R.id.ll_map_item1, R.id.ll_map_item2, R.id.ll_map_item3, R.id.ll_map_item4};
    private static final int[] LABELS = {R.string.views_map_outdoors, R.string.map_item2, R.string.map_item3, R.string.views_map_plain};
    private final LinearLayout[] items = new LinearLayout[IDS.length];

    public MapBottomView(Context context) {
        this(context, null);
    }

    public MapBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        for (int i = 0; i < IDS.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setId(IDS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(label);
            // Width 0 with weight 1 splits the width equally between the four entries.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items[i] = item;
        }
    }

    /**
     * All entries share this listener, which can compare getId against the ids; each call replaces
     * the previous listener.
     */
    public void setOnClick(View.OnClickListener listener) {
        for (LinearLayout item : items) {
            item.setOnClickListener(listener);
        }
    }

    public void setSelect(int index) {
        // 2 dp frame.
        int stroke = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            if (i == index) {
                // Each call builds a fresh drawable and clears the other entries, so an index
                // outside 0..3 leaves no entry framed.
                GradientDrawable frame = new GradientDrawable();
                frame.setStroke(stroke, ContextCompat.getColor(getContext(), R.color.main_color));
                items[i].setBackground(frame);
            } else {
                items[i].setBackground(null);
            }
        }
    }
}
