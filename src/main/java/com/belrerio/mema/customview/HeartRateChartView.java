/*
 * Shows time spent in five heart-rate zones as five IntervalView rows inflated from a layout, with
 * zone 5 in the top row and zone 1 in the bottom. The constructor chain inflates the layout and
 * binds the rows and two divider views. updateHeartChart then takes five per-zone durations,
 * formats them with timeToHMS, pairs them with percentages and can label each row with a numeric
 * range parsed from a comma-separated threshold string. changeLine swaps which divider is visible.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class HeartRateChartView extends LinearLayout {
    /**
     * Rows from top to bottom: iv1 shows zone 5 and iv5 shows zone 1, so list index 4 goes to iv1
     * and index 0 goes to iv5.
     */
    private IntervalView iv1, iv2, iv3, iv4, iv5;
    private View viewLine1,viewLine2;
    /**
     * Kept for inflation and for the string lookups in updateHeartChart.
     */
    private final Context context;
    public HeartRateChartView(Context context) {
        this(context, null);
    }

    public HeartRateChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so init runs once whichever constructor is used.
     */
    public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is added and every row field stays null, so a later
        // updateHeartChart or changeLine call would throw NullPointerException.
        if (inflater != null) {
            // Inflated with this view as parent but not attached, so the root gets this layout's
            // params; addView then adds it as a child once initView has bound the rows.
            final View view = inflater.inflate(R.layout.heart_rate_view, this, false);
            initView(view);
            addView(view);
        }
    }

    /**
     * damageSecondList needs at least five entries, indexes 0 to 4 for zones 1 to 5; a shorter
     * list throws IndexOutOfBoundsException. Only when i equals 1 do the range labels survive; any
     * other value rewrites every row with an empty label at the end.
     */
    public void updateHeartChart(List<Long> damageSecondList, int i,String hr_zone_ltd){
        // Percentages come from the same five values in zone order and are read with the same
        // index as the durations below.
        List<Integer> percentage = AppUtils.percentage(damageSecondList.get(0),damageSecondList.get(1),damageSecondList.get(2),  damageSecondList.get(3),damageSecondList.get(4));
        // With no threshold string, each row shows its duration and percentage with an empty range
        // label.
        if(hr_zone_ltd==null||hr_zone_ltd.isEmpty()){
            // Each Long duration becomes an int through its string form, so a value outside int
            // range makes parseInt throw NumberFormatException.
            iv1.setIntervalView(R.drawable.shape_rectangle_b7,context.getString(R.string.zone_5),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(4)))),percentage.get(4),"",context.getString(R.string.chart_zone_5));
            iv2.setIntervalView(R.drawable.shape_rectangle_ee,context.getString(R.string.zone_4),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(3)))),percentage.get(3),"",context.getString(R.string.chart_zone_4));
            iv3.setIntervalView(R.drawable.shape_rectangle_main,context.getString(R.string.zone_3),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(2)))),percentage.get(2),"",context.getString(R.string.chart_zone_3));
            iv4.setIntervalView(R.drawable.shape_rectangle_57,context.getString(R.string.zone_2),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(1)))),percentage.get(1),"",context.getString(R.string.chart_zone_2));
            iv5.setIntervalView(R.drawable.shape_rectangle_99,context.getString(R.string.zone_1),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(0)))),percentage.get(0),"",context.getString(R.string.chart_zone_1));
        }else {
            Log.e("HeartRateChart","hrZone=="+hr_zone_ltd);
            // Splits on bare commas without trimming, so a space next to a number makes parseInt
            // throw.
            String[] split = hr_zone_ltd.split(",");
            // Worked example: "100,120,140,160,180" gives zone 1 (≤120), zone 2 (121-140), zone 3
            // (141-160), zone 4 (161-180) and zone 5 (≥181). split[0] is never read and entries
            // past index 4 are ignored, and each lower bound is the previous threshold plus one so
            // adjacent ranges do not overlap.
            if (split.length>=5){
                iv1.setIntervalView(R.drawable.shape_rectangle_b7,context.getString(R.string.zone_5),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(4)))),percentage.get(4),"(≥"+(Integer.parseInt(split[4])+1)+")",context.getString(R.string.chart_zone_5));
                iv2.setIntervalView(R.drawable.shape_rectangle_ee,context.getString(R.string.zone_4),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(3)))),percentage.get(3),"("+(Integer.parseInt(split[3])+1)+"-"+Integer.parseInt(split[4])+")",context.getString(R.string.chart_zone_4));
                iv3.setIntervalView(R.drawable.shape_rectangle_main,context.getString(R.string.zone_3),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(2)))),percentage.get(2),"("+(Integer.parseInt(split[2])+1)+"-"+Integer.parseInt(split[3])+")",context.getString(R.string.chart_zone_3));
                iv4.setIntervalView(R.drawable.shape_rectangle_57,context.getString(R.string.zone_2),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(1)))),percentage.get(1),"("+(Integer.parseInt(split[1])+1)+"-"+Integer.parseInt(split[2])+")",context.getString(R.string.chart_zone_2));
                // Zone 1's upper bound is concatenated as the raw string, not parsed, so it
                // appears exactly as given.
                iv5.setIntervalView(R.drawable.shape_rectangle_99,context.getString(R.string.zone_1),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(0)))),percentage.get(0),"(≤"+split[1]+")",context.getString(R.string.chart_zone_1));
            }else {
                iv1.setIntervalView(R.drawable.shape_rectangle_b7,context.getString(R.string.zone_5),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(4)))),percentage.get(4),"",context.getString(R.string.chart_zone_5));
                iv2.setIntervalView(R.drawable.shape_rectangle_ee,context.getString(R.string.zone_4),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(3)))),percentage.get(3),"",context.getString(R.string.chart_zone_4));
                iv3.setIntervalView(R.drawable.shape_rectangle_main,context.getString(R.string.zone_3),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(2)))),percentage.get(2),"",context.getString(R.string.chart_zone_3));
                iv4.setIntervalView(R.drawable.shape_rectangle_57,context.getString(R.string.zone_2),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(1)))),percentage.get(1),"",context.getString(R.string.chart_zone_2));
                iv5.setIntervalView(R.drawable.shape_rectangle_99,context.getString(R.string.zone_1),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(0)))),percentage.get(0),"",context.getString(R.string.chart_zone_1));
            }

        }

        // This runs after the branches above, so for any i other than 1 it replaces whatever range
        // labels they set with empty ones.
        if (i!=1){
            iv1.setIntervalView(R.drawable.shape_rectangle_b7,context.getString(R.string.zone_5),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(4)))),percentage.get(4),"",context.getString(R.string.chart_zone_5));
            iv2.setIntervalView(R.drawable.shape_rectangle_ee,context.getString(R.string.zone_4),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(3)))),percentage.get(3),"",context.getString(R.string.chart_zone_4));
            iv3.setIntervalView(R.drawable.shape_rectangle_main,context.getString(R.string.zone_3),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(2)))),percentage.get(2),"",context.getString(R.string.chart_zone_3));
            iv4.setIntervalView(R.drawable.shape_rectangle_57,context.getString(R.string.zone_2),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(1)))),percentage.get(1),"",context.getString(R.string.chart_zone_2));
            iv5.setIntervalView(R.drawable.shape_rectangle_99,context.getString(R.string.zone_1),UnitConversionUtil.timeToHMS(Integer.parseInt(String.valueOf(damageSecondList.get(0)))),percentage.get(0),"",context.getString(R.string.chart_zone_1));
        }
    }

    /**
     * Must run before addView and before any update, since every other method dereferences these
     * fields.
     */
    private void initView(View view) {
        iv5 = view.findViewById(R.id.iv_5);
        iv4 = view.findViewById(R.id.iv_4);
        iv3 = view.findViewById(R.id.iv_3);
        iv2 = view.findViewById(R.id.iv_2);
        iv1 = view.findViewById(R.id.iv_1);
        viewLine1 = view.findViewById(R.id.view_line_1);
        viewLine2 = view.findViewById(R.id.view_line_2);
    }

    /**
     * A one-way switch: nothing here shows viewLine1 again or hides viewLine2.
     */
    public void changeLine(){
        viewLine1.setVisibility(GONE);
        viewLine2.setVisibility(VISIBLE);
    }

}
