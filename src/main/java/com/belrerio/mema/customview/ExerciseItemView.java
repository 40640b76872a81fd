/*
 * A single exercise-metric row that inflates a shared item layout into itself. On each
 * setSensorItemViewData call it picks a title, a unit and a value for the requested ShowItem from
 * one of four ExerciseViewModel sources: session totals, the current lap, the last lap or the
 * realtime sample. Raw values equal to 0xFFFF count as absent and show the invalid_value string,
 * or a literal zero for last-lap items. loadMode, showArrow and showArrowNight recolor the same
 * child views, so whichever of them runs last decides the title color.
 */
package com.belrerio.mema.customview;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.viewmodel.ExerciseViewModel;

/**
 * Shows one labelled value. The same instance can be refilled with a different ShowItem, so each
 * case sets or clears every field it owns.
 */
public class ExerciseItemView extends LinearLayout {

    /**
     * Kept for context.getString and for AppUtils.powerBalance, which takes a Context. It is the
     * context the view was constructed with.
     */
    private final Context context;

    /**
     * These are filled once by initView. If the inflater service was unavailable they stay null,
     * and every public method below dereferences them without a check.
     */
    private ConstraintLayout viewTitle;
    private ImageView ivArrow;
    private TextView tvTitleUnit, tvTitle, tvContent;

    public ExerciseItemView(Context context) {
        // Delegates with no attributes, for creating the row in code.
        this(context, null);
    }

    public ExerciseItemView(Context context, @Nullable AttributeSet attrs) {
        // This is the constructor used when the row is inflated from XML. It passes a zero default
        // style attribute.
        this(context, attrs, 0);
    }

    public ExerciseItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // init has to run here so the child fields exist before any setter or color method can be
        // called.
        init();
    }

    private void init() {
        View view;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // attachToRoot is false so inflate returns the layout's own root. initView then
            // searches that root and addView attaches it. With true, the return value would be
            // this view instead of the inflated root.
            view = inflater.inflate(R.layout.sensor_item_new, this, false);
            initView(view);
            addView(view);
        }
    }

    /**
     * Writes the title, unit and value for the metric named by showItem. Only sessionData is
     * null-checked. lapData, lastLapData and mRealtimeBean are read directly, so they must be
     * populated before their items are requested.
     */
    public void setSensorItemViewData(ShowItem showItem,  ExerciseViewModel viewModel) {

        // This returns early even for items that never read sessionData, such as the realtime,
        // current-lap and last-lap cases.
        if (viewModel.sessionData == null) {
            return;
        }

        switch (showItem) {
            case sport_time:
                tvTitle.setText(R.string.time_sport);
                // timeToMS formats the raw time value. The unit is cleared because a reused row
                // may still show a unit from an earlier metric.
                tvContent.setText(UnitConversionUtil.timeToMS(viewModel.sessionData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case total_time:
                tvTitle.setText(R.string.total_time_details);
                tvContent.setText(UnitConversionUtil.timeToMS(viewModel.sessionData.getElapsed_time()));
                tvTitleUnit.setText("");
                break;
            case current_sport_time:
                tvTitle.setText(R.string.time_sport);
                tvContent.setText(UnitConversionUtil.timeToMS(viewModel.lapData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case sport_distance:
                tvTitle.setText(R.string.distance_sport);
                // unitBean is declared in this case but reused by every later case, because all
                // cases share one switch scope. Moving or deleting this case means moving the
                // declaration too. distanceSetting supplies both the number and its unit label.
                UnitBean unitBean = UnitConversionUtil.distanceSetting(viewModel.sessionData.getDist_travelled());
                tvContent.setText(unitBean.getValue());
                tvTitleUnit.setText(unitBean.getUnit());
                break;
            case speed:
                // The raw speed is divided by 10 before conversion, so a raw 253 enters
                // speedSetting as 25.3. The unit label is set whether or not the value turns out
                // valid.
                unitBean = UnitConversionUtil.speedSetting(viewModel.mRealtimeBean.getSpeed() / 10.0f);
                tvTitle.setText(R.string.speed);
                tvTitleUnit.setText(unitBean.getUnit());
                // The sentinel test uses the raw integer, not the converted value, so unit
                // settings do not affect which readings count as absent.
                if (viewModel.mRealtimeBean.getSpeed() != 0xFFFF) {
                    // A null converted value, or the text "6553.5" (65535 / 10), is not displayed.
                    // In that case tvContent keeps whatever text it held before this call.
                    if (unitBean.getValue() != null && !unitBean.getValue().equals("6553.5")) {
                        tvContent.setText(unitBean.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case avg_speed:
                // Session average speed follows the same scale, sentinel and text checks as the
                // realtime speed above.
                unitBean = UnitConversionUtil.speedSetting(viewModel.sessionData.getAvg_speed() / 10.0f);
                tvTitle.setText(R.string.avg_move_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                if (viewModel.sessionData.getAvg_speed() != 0xFFFF) {
                    if (unitBean.getValue() != null && !unitBean.getValue().equals("6553.5")) {
                        tvContent.setText(unitBean.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_speed:
                // Session maximum speed repeats the same pattern, reading getMax_speed for both
                // the conversion and the sentinel test.
                unitBean = UnitConversionUtil.speedSetting(viewModel.sessionData.getMax_speed() / 10.0f);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                if (viewModel.sessionData.getMax_speed() != 0xFFFF) {
                    if (unitBean.getValue() != null && !unitBean.getValue().equals("6553.5")) {
                        tvContent.setText(unitBean.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case cadence:
                tvTitle.setText(R.string.cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                // Integer metrics are shown as the raw number in decimal text, and 0xFFFF shows
                // invalid_value. The cadence, heart-rate and power cases below all follow this
                // shape with their own unit strings.
                if (viewModel.mRealtimeBean.getCadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.mRealtimeBean.getCadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (viewModel.sessionData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getAvg_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (viewModel.sessionData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getMax_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case hrm:
                tvTitle.setText(R.string.heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.mRealtimeBean.getHrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.mRealtimeBean.getHrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.sessionData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getAvg_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.sessionData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getMax_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case power:
                tvTitle.setText(R.string.power);
                tvTitleUnit.setText(R.string.unit_w);
                // Without hasPower the row shows invalid_value whatever mRealtimeBean currently
                // holds. Only when it is set is the usual 0xFFFF test applied.
                if (viewModel.hasPower) {
                    if (viewModel.mRealtimeBean.getPower() != 0xFFFF) {
                        tvContent.setText(String.valueOf(viewModel.mRealtimeBean.getPower()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }

                break;
            case left_right_balance:
                tvTitle.setText(R.string.left_right_balance);
                tvTitleUnit.setText("");
                // powerBalance builds the complete display text from the raw balance, so the unit
                // label is cleared. No 0xFFFF test is made here, and any handling of absent values
                // is left to powerBalance.
                tvContent.setText(AppUtils.powerBalance(context, viewModel.mRealtimeBean.getPower_bal()));
                break;
            case avg_left_right_balance:
                tvTitle.setText(R.string.avg_left_right_balance);
                tvTitleUnit.setText("");
                // This is the same conversion as the realtime balance, but applied to the session
                // average.
                tvContent.setText(AppUtils.powerBalance(context, viewModel.sessionData.getAvg_bal()));
                break;
            case avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.sessionData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getAvg_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.sessionData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.sessionData.getMax_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case calories:
                tvTitle.setText(R.string.calories);
                tvTitleUnit.setText(R.string.unit_cal);
                if (viewModel.sessionData.getCalories() != 0xFFFF) {
                    // The stored value is divided by 1000 before display. For example, a stored
                    // 52000 appears as 52 next to unit_cal.
                    tvContent.setText(String.valueOf(viewModel.sessionData.getCalories() / 1000));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_avg_speed:
                // Current-lap speeds use the same divide-by-10 scaling but skip the null and
                // "6553.5" checks. Any non-sentinel raw value therefore sets the converted text
                // directly.
                unitBean = UnitConversionUtil.speedSetting(viewModel.lapData.getAvg_speed() / 10.0f);
                tvTitle.setText(R.string.average_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                if (viewModel.lapData.getAvg_speed() != 0xFFFF) {
                    tvContent.setText(unitBean.getValue());
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_speed:
                unitBean = UnitConversionUtil.speedSetting(viewModel.lapData.getMax_speed() / 10.0f);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                if (viewModel.lapData.getMax_speed() != 0xFFFF) {
                    tvContent.setText(unitBean.getValue());
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                // Current-lap integer metrics mirror the session ones but read lapData, which is
                // not null-checked.
                if (viewModel.lapData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getAvg_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (viewModel.lapData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getMax_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.lapData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getAvg_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.lapData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getMax_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.lapData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getAvg_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.lapData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lapData.getMax_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case last_avg_speed:
                unitBean = UnitConversionUtil.speedSetting(viewModel.lastLapData.getAvg_speed() / 10.0f);
                tvTitle.setText(R.string.average_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                // Last-lap items write a literal zero when the raw value is 0xFFFF, instead of
                // invalid_value. Speeds get "0.0", and the integer metrics below get "0".
                if (viewModel.lastLapData.getAvg_speed() != 0xFFFF) {
                    tvContent.setText(unitBean.getValue());
                } else {
                    tvContent.setText("0.0");
                }
                break;
            case last_max_speed:
                unitBean = UnitConversionUtil.speedSetting(viewModel.lastLapData.getMax_speed() / 10.0f);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(unitBean.getUnit());
                if (viewModel.lastLapData.getMax_speed() != 0xFFFF) {
                    tvContent.setText(unitBean.getValue());
                } else {
                    tvContent.setText("0.0");
                }
                break;
            case last_avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                // The last-lap cadence, heart-rate and power cases all fall back to "0" on the
                // 0xFFFF value, keeping the unit label set above.
                if (viewModel.lastLapData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getAvg_cadence()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (viewModel.lastLapData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getMax_cadence()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.lastLapData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getAvg_hrm()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (viewModel.lastLapData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getMax_hrm()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.lastLapData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getAvg_power()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (viewModel.lastLapData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(viewModel.lastLapData.getMax_power()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_sport_time:
                // The string is resolved through context.getString instead of the resource-id
                // overload used elsewhere. The displayed text is the same.
                tvTitle.setText(context.getString(R.string.time_sport));
                tvContent.setText(UnitConversionUtil.timeToMS(viewModel.lastLapData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case last_sport_distance:
                tvTitle.setText(context.getString(R.string.distance_sport));
                // This has the same distance conversion as sport_distance, but reads the last lap
                // with no sentinel test.
                unitBean = UnitConversionUtil.distanceSetting(viewModel.lastLapData.getDist_travelled());
                tvContent.setText(unitBean.getValue());
                tvTitleUnit.setText(unitBean.getUnit());
                break;
            // ShowItem values not listed leave the title, unit and value exactly as they were.
            default:
                break;
        }
    }

    /**
     * Recolors the three text views from the global Constant.isNightMode flag as read at call
     * time. It must be called again after the flag changes. A later showArrow or showArrowNight
     * call overwrites the title color it sets.
     */
    public void loadMode() {
        if (Constant.isNightMode) {
            tvContent.setTextColor(getResources().getColor(R.color.night_text_color));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.night_text_other_color));
            tvTitle.setTextColor(getResources().getColor(R.color.night_text_other_color));
        } else {
            tvContent.setTextColor(getResources().getColor(R.color.black_3));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.color_76777D));
            tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
        }
    }

    /**
     * Reveals the arrow and gives the title area the bg color. Nothing in this class hides the
     * arrow again, so a row keeps it once shown.
     */
    public void showArrow() {
        viewTitle.setBackgroundColor(context.getResources().getColor(R.color.bg));
        ivArrow.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
    }

    /**
     * Identical to showArrow except for a white title background. Both methods set the same gray
     * title color, whatever loadMode chose.
     */
    public void showArrowNight() {
        viewTitle.setBackgroundColor(context.getResources().getColor(R.color.white));
        ivArrow.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.color_76777D));
    }

    /**
     * Looks up children by id inside the inflated root. A missing id leaves its field null, and
     * the first use of that field then throws.
     */
    private void initView(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitleUnit = view.findViewById(R.id.tv_title_unit);
        viewTitle = view.findViewById(R.id.view_title);
        ivArrow = view.findViewById(R.id.iv_arrow);
    }

}
