/*
 * A custom LinearLayout that inflates one card layout and fills its title, unit and value text
 * views with a single workout metric, chosen by a ShowItem value. setSensorItemViewData reads that
 * metric from the ExerciseViewModel's session, current-lap, previous-lap or realtime record,
 * formats it with UnitConversionUtil or AppUtils, and writes the text. Most items treat a raw
 * reading of 65535 as having no value and show the invalid-value string, while previous-lap items
 * show a zero instead. loadMode, showArrow and showArrowNight only restyle the same child views,
 * which are looked up once in the constructor and reused by every public method.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.viewmodel.ExerciseViewModel;

/**
 * Card view for one metric; it can be rebound to a different ShowItem at any time, so each bind
 * call sets title, unit, value and visibility again rather than relying on earlier state.
 */
public class ExerciseItemBigView extends LinearLayout {

    /**
     * Main value text, used by every item except the two left/right balance items.
     */
    private TextView tvContent;
    private ConstraintLayout viewTitle;
    private TextView tvTitle;
    private TextView tvTitleUnit;
    /**
     * Alternate value text, shown only for the balance items; the bind method hides it again at
     * the start of each call.
     */
    private TextView tvContent1;
    /**
     * Arrow icon, hidden or shown by the layout itself until showArrow or showArrowNight makes it
     * visible; nothing in this class hides it again.
     */
    private ImageView ivArrow;


    /**
     * Kept because init and the bind method need it for the inflater, string resources and
     * AppUtils.powerBalance.
     */
    private final Context context;

    /**
     * Code-only constructor; it passes a null attribute set down the chain so all three
     * constructors end in the same init.
     */
    public ExerciseItemBigView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when the view is inflated from XML; the default style attribute is 0.
     */
    public ExerciseItemBigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is stored before init is called, because init reads the field to get the layout
     * inflater.
     */
    public ExerciseItemBigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }


    /**
     * Inflates the card layout and adds it as this view's only child, then caches its child views.
     */
    private void init() {
        // If the system returns no inflater, no child is added and the cached view fields stay
        // null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflating with this as parent but attachToRoot false lets the root get LinearLayout
            // layout params, while addView below does the actual attaching after initView has
            // looked up the children.
            View view = inflater.inflate(R.layout.sensor_item_new_big, this, false);
            initView(view);
            addView(view);
        }
    }


    /**
     * 数据设置显示
     *
     * @param item 显示项
     * @param vm   ExerciseViewModel
     */
    public void setSensorItemViewData(ShowItem item, ExerciseViewModel vm) {
        // When sessionData is null nothing is updated, so the card keeps what it showed before.
        // Only sessionData is checked; items reading lapData, lastLapData or mRealtimeBean need
        // those to be non-null as well.
        if (vm.sessionData != null) {

            // Reset to the default pair first, so a card that last showed a balance item goes back
            // to the main value text for every other item.
            tvContent1.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);

            // Each case sets the title, then the unit label, then the value; an item not listed
            // here leaves all three unchanged apart from the visibility reset above.
            switch (item) {
                case sport_time: //运动时间
                    tvTitle.setText(context.getString(R.string.time_sport));
                    // Time items clear the unit label, so a unit left over from an earlier speed
                    // or distance binding is not shown beside the formatted time.
                    tvContent.setText(UnitConversionUtil.timeToMS(vm.sessionData.getActivity_time()));
                    tvTitleUnit.setText("");
                    break;
                case total_time: //总时间
                    tvTitle.setText(context.getString(R.string.total_time_details));
                    tvContent.setText(UnitConversionUtil.timeToMS(vm.sessionData.getElapsed_time()));
                    tvTitleUnit.setText("");

                    break;
                case current_sport_time: //当前圈运动时间
                    tvTitle.setText(context.getString(R.string.time_sport));
                    tvContent.setText(UnitConversionUtil.timeToMS(vm.lapData.getActivity_time()));
                    tvTitleUnit.setText("");
                    break;

                case last_sport_time: //上一圈运动时间
                    tvTitle.setText(context.getString(R.string.time_sport));
                    tvContent.setText(UnitConversionUtil.timeToMS(vm.lastLapData.getActivity_time()));
                    tvTitleUnit.setText("");
                    break;
                case last_sport_distance: //上一圈运动距离
                    tvTitle.setText(context.getString(R.string.distance_sport));
                    // distanceSetting returns a UnitBean carrying both the display value and its
                    // unit label, and both are written, so value and unit always come from the
                    // same conversion.
                    UnitBean lsd = UnitConversionUtil.distanceSetting(vm.lastLapData.getDist_travelled());
                    tvContent.setText(lsd.getValue());
                    tvTitleUnit.setText(lsd.getUnit());

                    break;
                case sport_distance: //行驶里程
                    tvTitle.setText(context.getString(R.string.distance_sport));
                    UnitBean sd = UnitConversionUtil.distanceSetting(vm.sessionData.getDist_travelled());
                    tvContent.setText(sd.getValue());
                    tvTitleUnit.setText(sd.getUnit());
                    break;
                case speed: //实时速度
                    // The raw speed is divided by 10 before conversion, so a reading of 253 is
                    // passed as 25.3. The unit is written before the validity check, so it appears
                    // even when the value is invalid.
                    UnitBean s = UnitConversionUtil.speedSetting(vm.mRealtimeBean.getSpeed() / 10F);
                    tvTitle.setText(R.string.speed);
                    tvTitleUnit.setText(s.getUnit());

                    // A raw 65535 means no valid speed and shows the invalid-value string.
                    if (vm.mRealtimeBean.getSpeed() != 65535) {
                        // If the formatted value equals "6553.5", tvContent is not written at all
                        // and keeps the text it had before this call.
                        if (!s.getValue().equals("6553.5")) {
                            tvContent.setText(s.getValue());
                        }

                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case avg_speed: //平均速度
                    // Same scaling and checks as realtime speed, but read from the session
                    // average; for example a raw 187 is passed to speedSetting as 18.7.
                    UnitBean avg_s = UnitConversionUtil.speedSetting(vm.sessionData.getAvg_speed() / 10F);
                    tvTitle.setText(R.string.avg_move_speed);
                    tvTitleUnit.setText(avg_s.getUnit());

                    if (vm.sessionData.getAvg_speed() != 65535) {
                        if (!avg_s.getValue().equals("6553.5")) {
                            tvContent.setText(avg_s.getValue());
                        }
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }

                    break;
                case max_speed: //最大速度
                    UnitBean max_s = UnitConversionUtil.speedSetting(vm.sessionData.getMax_speed() / 10F);
                    tvTitle.setText(R.string.maximum_speed);
                    tvTitleUnit.setText(max_s.getUnit());

                    if (vm.sessionData.getMax_speed() != 65535) {
                        if (!max_s.getValue().equals("6553.5")) {
                            tvContent.setText(max_s.getValue());
                        }
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }

                    break;
                case cadence: //实时踏频
                    tvTitle.setText(R.string.cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);
                    // Cadence is an unscaled number shown as-is, with a fixed unit string instead
                    // of a converted one.
                    if (vm.mRealtimeBean.getCadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.mRealtimeBean.getCadence()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case avg_cadence: //平均踏频
                    tvTitle.setText(R.string.average_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);
                    if (vm.sessionData.getAvg_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getAvg_cadence()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case max_cadence: //最大踏频
                    tvTitle.setText(R.string.maximum_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);
                    if (vm.sessionData.getMax_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getMax_cadence()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case hrm: //实时心率
                    tvTitle.setText(R.string.heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    // Heart rate follows the cadence pattern: raw number when valid, the
                    // invalid-value string when the reading is 65535.
                    if (vm.mRealtimeBean.getHrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.mRealtimeBean.getHrm()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case avg_hrm: //运动平均心率
                    tvTitle.setText(R.string.average_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    if (vm.sessionData.getAvg_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getAvg_hrm()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case max_hrm: //最大心率
                    tvTitle.setText(R.string.maximum_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    if (vm.sessionData.getMax_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getMax_hrm()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case power: //实时功率

                    tvTitle.setText(R.string.power);
                    tvTitleUnit.setText(R.string.unit_w);

                    // Realtime power is shown only when the view model reports a power source.
                    // Without one the invalid-value string is shown whatever the reading is.
                    if (vm.hasPower) {
                        if (vm.mRealtimeBean.getPower() != 65535) {
                            tvContent.setText(String.valueOf(vm.mRealtimeBean.getPower()));
                        } else {
                            tvContent.setText(R.string.invalid_value);
                        }
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }

                    break;
                // Balance items swap which value view is visible and write to tvContent1. The raw
                // balance is passed to AppUtils.powerBalance without a 65535 check, so any special
                // value is left to that helper.
                case left_right_balance: // 实时左右均衡

                    tvTitle.setText(R.string.left_right_balance);
                    tvTitleUnit.setText("");

                    tvContent1.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.GONE);

                    tvContent1.setText(AppUtils.powerBalance(context, vm.mRealtimeBean.getPower_bal()));

                    break;
                case avg_left_right_balance: //平均左右均衡

                    tvTitle.setText(R.string.avg_left_right_balance);
                    // The unit label is cleared because the balance text is built completely by
                    // AppUtils.powerBalance.
                    tvTitleUnit.setText("");

                    tvContent1.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.GONE);

                    tvContent1.setText(AppUtils.powerBalance(context, vm.sessionData.getAvg_bal()));

                    break;
                case avg_power: //平均功率
                    tvTitle.setText(R.string.average_power);
                    tvTitleUnit.setText(R.string.unit_w);

                    // Session power items use the 65535 check but, unlike realtime power, do not
                    // depend on hasPower.
                    if (vm.sessionData.getAvg_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getAvg_power()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case max_power: //最大功率

                    tvTitle.setText(R.string.maximum_power);
                    tvTitleUnit.setText(R.string.unit_w);

                    if (vm.sessionData.getMax_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.sessionData.getMax_power()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case calories: //卡路里

                    tvTitle.setText(R.string.calories);
                    tvTitleUnit.setText(R.string.unit_cal);

                    if (vm.sessionData.getCalories() != 65535) {
                        // The raw calories are divided by 1000 before display. The 65535 check
                        // applies to the raw value, not the divided one.
                        tvContent.setText(String.valueOf(vm.sessionData.getCalories() / 1000));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_avg_speed: //当前圈平均速度
                    // Current-lap speeds are scaled by 10 like session speeds. Here only the raw
                    // 65535 check is made, with no "6553.5" string check, so any other formatted
                    // value is written.
                    UnitBean lap_avg_s = UnitConversionUtil.speedSetting(vm.lapData.getAvg_speed() / 10F);
                    tvTitle.setText(R.string.average_speed);
                    tvTitleUnit.setText(lap_avg_s.getUnit());


                    if (vm.lapData.getAvg_speed() != 65535) {
                        tvContent.setText(lap_avg_s.getValue());
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_max_speed: //当前圈最大速度
                    UnitBean lap_max_s = UnitConversionUtil.speedSetting(vm.lapData.getMax_speed() / 10F);

                    tvTitle.setText(R.string.maximum_speed);
                    tvTitleUnit.setText(lap_max_s.getUnit());

                    if (vm.lapData.getMax_speed() != 65535) {
                        tvContent.setText(lap_max_s.getValue());
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_avg_cadence: //当前圈平均踏频
                    tvTitle.setText(R.string.average_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);

                    // Current-lap cadence, heart rate and power cases read lapData and use the
                    // same 65535 check and invalid-value fallback as the session cases.
                    if (vm.lapData.getAvg_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getAvg_cadence()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_max_cadence: //当前最大踏频
                    tvTitle.setText(R.string.maximum_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);

                    if (vm.lapData.getMax_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getMax_cadence()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_avg_hrm: //当前圈平均心率
                    tvTitle.setText(R.string.average_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);
                    if (vm.lapData.getAvg_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getAvg_hrm()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_max_hrm: //当前圈最大心率
                    tvTitle.setText(R.string.maximum_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    if (vm.lapData.getMax_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getMax_hrm()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_avg_power: //当前圈平均功率

                    tvTitle.setText(R.string.average_power);
                    tvTitleUnit.setText(R.string.unit_w);

                    if (vm.lapData.getAvg_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getAvg_power()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                case current_max_power: //当前圈最大功率

                    tvTitle.setText(R.string.maximum_power);
                    tvTitleUnit.setText(R.string.unit_w);

                    if (vm.lapData.getMax_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.lapData.getMax_power()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                    break;
                // Previous-lap items read lastLapData and, instead of the invalid-value string,
                // fall back to a literal zero.
                case last_avg_speed:  //上一圈平均速度
                    UnitBean last_avg_s = UnitConversionUtil.speedSetting(vm.lastLapData.getAvg_speed() / 10F);
                    tvTitle.setText(R.string.average_speed);
                    tvTitleUnit.setText(last_avg_s.getUnit());

                    if (vm.lastLapData.getAvg_speed() != 65535) {
                        tvContent.setText(last_avg_s.getValue());
                    } else {
                        // A raw 65535 for previous-lap speed shows "0.0", which matches the
                        // one-decimal look of a speed.
                        tvContent.setText("0.0");
                    }

                    break;
                case last_max_speed:  //上一圈最大速度
                    UnitBean last_max_s = UnitConversionUtil.speedSetting(vm.lastLapData.getMax_speed() / 10F);
                    tvTitle.setText(R.string.maximum_speed);
                    tvTitleUnit.setText(last_max_s.getUnit());

                    if (vm.lastLapData.getMax_speed() != 65535) {
                        tvContent.setText(last_max_s.getValue());
                    } else {
                        tvContent.setText("0.0");
                    }
                    break;
                case last_avg_cadence:  //上一圈平均踏频
                    tvTitle.setText(R.string.average_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);

                    if (vm.lastLapData.getAvg_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getAvg_cadence()));
                    } else {
                        // Integer previous-lap metrics such as cadence, heart rate and power fall
                        // back to "0" without a decimal.
                        tvContent.setText("0");
                    }
                    break;
                case last_max_cadence: //上一圈最大踏频
                    tvTitle.setText(R.string.maximum_cadence);
                    tvTitleUnit.setText(R.string.cadence_unit);

                    if (vm.lastLapData.getMax_cadence() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getMax_cadence()));
                    } else {
                        tvContent.setText("0");
                    }
                    break;
                case last_avg_hrm:  //上一圈平均心率
                    tvTitle.setText(R.string.average_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    if (vm.lastLapData.getAvg_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getAvg_hrm()));
                    } else {
                        tvContent.setText("0");
                    }
                    break;
                case last_max_hrm: //上一圈最大心率
                    tvTitle.setText(R.string.maximum_heart_rate);
                    tvTitleUnit.setText(R.string.heart_unit);

                    if (vm.lastLapData.getMax_hrm() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getMax_hrm()));
                    } else {
                        tvContent.setText("0");
                    }
                    break;
                case last_avg_power:  //上一圈平均功率
                    tvTitle.setText(R.string.average_power);
                    tvTitleUnit.setText(R.string.unit_w);
                    // Previous-lap power uses the same zero fallback and, like the session power
                    // cases, ignores hasPower.
                    if (vm.lastLapData.getAvg_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getAvg_power()));
                    } else {
                        tvContent.setText("0");
                    }

                    break;
                case last_max_power:  //上一圈最大功率
                    tvTitle.setText(R.string.maximum_power);
                    tvTitleUnit.setText(R.string.unit_w);
                    if (vm.lastLapData.getMax_power() != 65535) {
                        tvContent.setText(String.valueOf(vm.lastLapData.getMax_power()));
                    } else {
                        tvContent.setText("0");
                    }
                    break;


            }
        }
    }


    /**
     * Recolors the value, unit and title texts from the global Constant.isNightMode flag. It
     * changes colors only and does not touch the title background or arrow.
     */
    public void loadMode(){

        // The night and day branches each set all four text views, so calling this again after a
        // mode change fully replaces the earlier colors.
        if (Constant.isNightMode){
            // getColor(int) on Resources uses the resources of this view's own context.
            tvContent.setTextColor(getResources().getColor(R.color.night_text_color));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.night_text_other_color));
            tvTitle.setTextColor(getResources().getColor(R.color.night_text_other_color));
            tvContent1.setTextColor(getResources().getColor(R.color.night_text_color));
        }else {
            tvContent.setTextColor(getResources().getColor(R.color.black_3));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.color_76777D));
            tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
            tvContent1.setTextColor(getResources().getColor(R.color.black_3));
        }
    }

    /**
     * Title设置背景颜色
     */
    public void showArrow() {
        // Sets the title background, makes the arrow visible and sets the title text color. This
        // class has loadMode set the same title color too, so whichever of the two is called last
        // decides it in night mode.
        viewTitle.setBackgroundColor(context.getResources().getColor(R.color.bg));
        ivArrow.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
    }


    /**
     * Same as showArrow except that the title background is the white color resource; the title
     * text color is the same color_76777D in both methods.
     */
    public void showArrowNight() {
        viewTitle.setBackgroundColor(context.getResources().getColor(R.color.white));
        ivArrow.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        // The ids are looked up in the inflated child only. If the layout lacks one, findViewById
        // returns null and later calls that use that field fail.
        tvContent = view.findViewById(R.id.tv_content);

        //标题
        tvTitle = view.findViewById(R.id.tv_title);

        //标题单位
        tvTitleUnit = view.findViewById(R.id.tv_title_unit);

        // Second value view, used only by the balance cases in the bind method.
        tvContent1 = view.findViewById(R.id.tv_content_1);

        //卡片标题布局
        viewTitle = view.findViewById(R.id.view_title);

        // Arrow icon that only showArrow and showArrowNight change.
        ivArrow = view.findViewById(R.id.iv_arrow);

    }

}
