/*
 * Builds its children in code: an ImageView showing a round GradientDrawable, with a TextView
 * below it. setCheckData sets the label for the tab index, tints the icon and the label with the
 * same colour, and updates the selected state.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * One tab of the home bottom bar: a round icon over its label. The tab index picks the label
 * (0 device, 1 square, 2 community, 3 mine, 4 route) and the checked tab is drawn in the main
 * colour.
 */
public class HomeBottomView extends LinearLayout {

    /**
     * Indexed by tab position, so the order here fixes which index shows which label.
     */
    private static final int[] LABELS = {R.string.views_tab_device, R.string.views_tab_square,
            R.string.views_tab_community, R.string.views_tab_mine, R.string.views_tab_route};

    private final ImageView ivIcon;
    private final TextView tvLabel;
    private final GradientDrawable icon = new GradientDrawable();

    public HomeBottomView(Context context) {
        this(context, null);
    }

    public HomeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The icon is a 22 dp square.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        icon.setShape(GradientDrawable.OVAL);
        ivIcon = new ImageView(context);
        ivIcon.setImageDrawable(icon);
        addView(ivIcon, new LayoutParams(size, size));
        tvLabel = new TextView(context);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvLabel.setGravity(Gravity.CENTER);
        addView(tvLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCheckData(boolean checked, int index) {
        // An out-of-range index keeps the previous label but still applies the colours.
        if (index >= 0 && index < LABELS.length) {
            tvLabel.setText(LABELS[index]);
        }
        int color = ContextCompat.getColor(getContext(), checked ? R.color.main_color : R.color.black_9);
        icon.setColor(color);
        // The drawable's colour changes in place, so the ImageView is invalidated to redraw it.
        ivIcon.invalidate();
        tvLabel.setTextColor(color);
        // setSelected also passes the state on to the icon and the label, so selector resources on
        // any of them follow the check.
        setSelected(checked);
    }
}
