/*
 * Shows one activity-type row: a label, an icon, a horizontal bar scaled by this type's share of
 * the total distance, a percent label, a count and a formatted distance. The constructors inflate
 * view_activity_type into this layout and bind the child views once. After that, callers push
 * values through setData. The bar width comes from the container's measured size, so setData only
 * gives a visible bar once layout has happened.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class ActivityTypeView extends LinearLayout {

    private TextView tvType;
    private ImageView ivType;
    private TextView bar1N;
    private LinearLayout barContainer1;
    private TextView bar1;
    private TextView percent1;
    private LinearLayout llCount1;
    private TextView tvCount1;
    private TextView tvDistance1;

    public ActivityTypeView(Context context) {
        this(context, null);
    }

    public ActivityTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path reaches here, so the child views are bound before setData can run.
     */
    public ActivityTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_activity_type, this, true);
        initView();
    }

    private void initView() {
        tvType = findViewById(R.id.tv_type);
        ivType = findViewById(R.id.iv_type);
        bar1N = findViewById(R.id.bar1_n);
        barContainer1 = findViewById(R.id.bar_container1);
        bar1 = findViewById(R.id.bar1);
        percent1 = findViewById(R.id.percent1);
        llCount1 = findViewById(R.id.ll_count_1);
        tvCount1 = findViewById(R.id.tv_count_1);
        tvDistance1 = findViewById(R.id.tv_distance_1);
    }

    /**
     * The same icon resource is used as the image and as the background of both bars, so the bars
     * take the type's colour or graphic.
     */
    public void setData(int typeTxtRes, int typeIconRes, String percent, double dis, double totalDis, int count, double totalDistance) {
        tvType.setText(typeTxtRes);
        ivType.setImageResource(typeIconRes);
        bar1N.setBackgroundResource(typeIconRes);
        bar1.setBackgroundResource(typeIconRes);
        // Until the views are measured, getWidth returns 0 here and the bar gets width 0.
        int totalWidth = barContainer1.getWidth() - percent1.getWidth();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bar1.getLayoutParams();
        // The *100/100.0 cancels out, so the result is totalWidth * dis / totalDis. For example,
        // totalWidth 300, dis 2 and totalDis 6 give a bar 100 px wide.
        layoutParams1.width = (int) (totalWidth * dis / totalDis * 100 / 100.0);
        bar1.setLayoutParams(layoutParams1);
        percent1.setText(percent);
        // With no recorded activities, the percent and count area are hidden but keep their space,
        // and the distance text is left as it was.
        if (count == 0) {
            percent1.setVisibility(INVISIBLE);
            llCount1.setVisibility(INVISIBLE);
            return;
        }
        llCount1.setVisibility(VISIBLE);
        percent1.setVisibility(VISIBLE);
        // In Chinese, the times_1 string is appended as a counter suffix; in other languages only
        // the bare number is shown.
        String countStr = AppUtils.isChinese() ? count + getResources().getString(R.string.times_1) : String.valueOf(count);
        tvCount1.setText(countStr);
        double speedMph = UnitConversionUtil.distanceConvert(totalDistance);
        // A converted value above 100 is truncated to a whole number with the unit. Smaller values
        // use the value and unit returned by distanceSetting.
        if (speedMph > 100) {
            String s = ((int) speedMph) + UnitConversionUtil.getUnit();
            tvDistance1.setText(s);
        } else {
            UnitBean unitBean = UnitConversionUtil.distanceSetting(totalDistance);
            String dis1 = unitBean.getValue() + unitBean.getUnit();
            tvDistance1.setText(dis1);
        }
    }
}
