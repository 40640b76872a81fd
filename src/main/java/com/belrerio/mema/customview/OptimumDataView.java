/*
 * A compound row that inflates its own layout and shows a value, its unit and a type label, plus a
 * divider image that can be hidden. Callers fill it through setData after construction.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;

public class OptimumDataView extends LinearLayout {
    private TextView tvValue;
    private TextView tvValueUnit;
    private TextView tvType;
    private ImageView tvLine;

    public OptimumDataView(Context context) {
        this(context, null);
    }

    public OptimumDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptimumDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // initView can find them; initView must run after this call.
        LayoutInflater.from(context).inflate(R.layout.view_optimum_data, this, true);
        initView();
    }

    private void initView() {
        tvValue = findViewById(R.id.tv_value);
        tvValueUnit = findViewById(R.id.tv_value_unit);
        tvType = findViewById(R.id.tv_type);
        tvLine = findViewById(R.id.tv_line);
    }

    /**
     * type is handed to TextView.setText(int), which reads it as a string resource ID; a value
     * that is not a valid ID throws Resources.NotFoundException.
     */
    public void setData(String value, String valueUnit, int type) {
        tvValue.setText(value);
        tvValueUnit.setText(valueUnit);
        tvType.setText(type);
    }

    /**
     * INVISIBLE hides the divider but keeps its space, so the row's layout does not shift.
     */
    public void setLineGone() {
        tvLine.setVisibility(View.INVISIBLE);
    }
}
