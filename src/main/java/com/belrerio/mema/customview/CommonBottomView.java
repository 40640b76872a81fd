/*
 * Wraps an inflated bottom layout whose single text view acts as the button. setBottomView sets
 * its label, colour and click listener in one call, either from resource ids or from a literal
 * string and colour value.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

public class CommonBottomView extends LinearLayout {

    private TextView tvTitle;

    public CommonBottomView(Context context) {
        this(context, null);
    }

    public CommonBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // tvTitle is assigned only when an inflater is returned, and both setBottomView overloads
        // depend on it.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.common_bottom_view, this, false);
            initView(view);
            addView(view);
        }
    }

    /**
     * colorId到color的转换
     */
    public void setBottomView(int textId, int colorId, OnClickListener onClickListener) {
        tvTitle.setText(textId);
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorId));
        // The listener goes on the text view only, so taps elsewhere in this layout are not
        // handled here.
        tvTitle.setOnClickListener(onClickListener);
    }

    /**
     * Takes an already resolved colour int, unlike the overload above, which resolves a colour
     * resource id.
     */
    public void setBottomView(String title, int color, OnClickListener onClickListener) {
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
        tvTitle.setOnClickListener(onClickListener);
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
    }


}
