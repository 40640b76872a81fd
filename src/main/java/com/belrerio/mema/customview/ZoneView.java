/*
 * Compound row for one zone: the constructor inflates view_zone into itself, setType applies a
 * label and one background resource, and setData sets the time text, the width of the progress bar
 * and a percent label.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;

public class ZoneView extends ConstraintLayout {

    private TextView tvValue;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvSpite;
    private TextView tvProgress;
    private TextView tvPercent;

    public ZoneView(Context context) {
        this(context, null);
    }

    public ZoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_zone, this, false);
        initView(view);
        addView(view);
    }

    /**
     * type is a resource id applied as the background of both the type label and the bar, so the
     * two always share the same drawable.
     */
    public void setType(String zone, int type) {
        tvValue.setText(zone);
        tvType.setBackgroundResource(type);
        tvProgress.setBackgroundResource(type);
    }

    public void setData(String time, int percent,int totalPx) {
        tvTime.setText(time);

        LayoutParams lp = (LayoutParams) tvProgress.getLayoutParams();
        // Integer math runs left to right, so the third is truncated first: totalPx 1000 and
        // percent 40 give 1000/3 = 333, then 333*40 = 13320, then /100 = 133 pixels.
        lp.width = totalPx / 3 * percent / 100;
        tvProgress.setLayoutParams(lp);
        tvPercent.setText(percent + "" + "%");
    }

    private void initView(View rootView) {
        tvValue = rootView.findViewById(R.id.tv_value);
        tvType = rootView.findViewById(R.id.tv_type);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvSpite = rootView.findViewById(R.id.tv_spite);
        tvProgress = rootView.findViewById(R.id.tv_progress);
        tvPercent = rootView.findViewById(R.id.tv_percent);
    }
}
