/*
 * Shows one large labelled reading of a ride metric: construction inflates a single item layout
 * and keeps its four text views, setSensorItemViewData fills title, value and unit for a chosen
 * ShowItem, and loadMode recolours them for night or day. Values come from static shared state in
 * Constant: session data, current lap, previous lap and the realtime sample, plus the hasPower and
 * isNightMode flags. Speed, cadence, heart rate, power and calorie readings equal to 0xFFFF are
 * treated as absent and shown as an invalid marker, or as zero for previous-lap figures.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

public class BigSensorItemView extends LinearLayout {
    /**
     * Main value text and the only view given the bold asset font; hidden while a balance item is
     * shown.
     */
    private TextView tvContent;
    /**
     * Alternate value text used only by the two left-right balance items, which hide tvContent in
     * its place.
     */
    private TextView tvContent1;
    private TextView tvTitle;
    /**
     * Unit label beside the title; emptied for time and balance items.
     */
    private TextView tvTitleUnit;

    /**
     * Kept for string lookups, the inflater service and the asset font, which init and
     * setSensorItemViewData need after construction.
     */
    private final Context context;

    /**
     * The shorter constructors chain down to the three-argument one, so init runs once on every
     * path.
     */
    public BigSensorItemView(Context context) {
        this(context, null);
    }

    public BigSensorItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigSensorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The text view fields are only assigned inside this branch; if the inflater service is
        // not returned, no child is added and the later setters find the fields unset.
        LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (systemService != null) {

            // Inflated against this view for layout parameters but not attached, so the addView
            // below adds it exactly once.
            @SuppressLint("InflateParams") View itemView = systemService.inflate(R.layout.sensor_item_1, this, false);
            initView(itemView);
            // The font is created from the assets on each construction and applied only to
            // tvContent, so balance text in tvContent1 keeps the layout's own typeface.
            Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/arialbd.ttf");
            tvContent.setTypeface(font);
            addView(itemView);
        }
    }
    /**
     * Fills the view for one metric. Only sessionData is checked for null; cases reading lapData,
     * lastLapData or mRealtimeBean need those set beforehand. An enum value with no case below
     * leaves title and value as they were.
     */
    public void setSensorItemViewData(ShowItem type) {
        if (Constant.sessionData == null) {
            return;
        }
        // Undoes the visibility swap made by the balance cases, so a view reused for another
        // metric shows tvContent again.
        tvContent1.setVisibility(GONE);
        tvContent.setVisibility(VISIBLE);
        switch (type) {

            case sport_time:
                tvTitle.setText(context.getString(R.string.time_sport));
                // Activity time here and elapsed time in the next case are formatted by timeToMS;
                // the unit label is emptied for every time item.
                tvContent.setText(UnitConversionUtil.timeToMS(Constant.sessionData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case total_time:
                tvTitle.setText(context.getString(R.string.total_time_details));
                tvContent.setText(UnitConversionUtil.timeToMS(Constant.sessionData.getElapsed_time()));
                tvTitleUnit.setText("");
                break;
            // The current-lap and previous-lap time items reuse the session title and differ only
            // in which record they read.
            case current_sport_time:
                tvTitle.setText(context.getString(R.string.time_sport));
                tvContent.setText(UnitConversionUtil.timeToMS(Constant.lapData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case last_sport_time:
                tvTitle.setText(context.getString(R.string.time_sport));
                tvContent.setText(UnitConversionUtil.timeToMS(Constant.lastLapData.getActivity_time()));
                tvTitleUnit.setText("");
                break;
            case sport_distance:
                tvTitle.setText(context.getString(R.string.distance_sport));
                // distanceSetting returns both the converted value text and its unit, so the unit
                // label comes from the same conversion as the value.
                UnitBean sportD = UnitConversionUtil.distanceSetting(Constant.sessionData.getDist_travelled());
                tvContent.setText(sportD.getValue());
                tvTitleUnit.setText(sportD.getUnit());
                break;
            case last_sport_distance:
                tvTitle.setText(context.getString(R.string.distance_sport));
                UnitBean lastSportD = UnitConversionUtil.distanceSetting(Constant.lastLapData.getDist_travelled());
                tvContent.setText(lastSportD.getValue());
                tvTitleUnit.setText(lastSportD.getUnit());
                break;
            case speed:
                // Speed is stored in tenths, so a raw 253 becomes 25.3 before conversion. The
                // conversion runs even for the 0xFFFF sentinel; its result is not shown in that
                // case.
                UnitBean sp = UnitConversionUtil.speedSetting((float) Constant.mRealtimeBean.getSpeed() / 10);
                tvTitle.setText(R.string.speed);
                tvTitleUnit.setText(sp.getUnit());
                // 0xFFFF marks a missing reading and shows the invalid marker. A converted value
                // of exactly 6553.5 is not written at all, so the value text keeps whatever it
                // showed before.
                if (Constant.mRealtimeBean.getSpeed() != 0xFFFF) {
                    if(!sp.getValue().equals("6553.5")){
                        tvContent.setText(sp.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case avg_speed:
                // Session average speed here and session maximum speed below follow the same
                // tenths scaling, sentinel test and 6553.5 skip as the realtime speed.
                UnitBean avgSp = UnitConversionUtil.speedSetting((float) Constant.sessionData.getAvg_speed() / 10);
                tvTitle.setText(R.string.average_speed);
                tvTitleUnit.setText(avgSp.getUnit());
                if (Constant.sessionData.getAvg_speed() != 0xFFFF) {
                    if(!avgSp.getValue().equals("6553.5")){
                        tvContent.setText(avgSp.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_speed:
                UnitBean maxSp = UnitConversionUtil.speedSetting((float) Constant.sessionData.getMax_speed() / 10);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(maxSp.getUnit());
                if (Constant.sessionData.getMax_speed() != 0xFFFF) {
                    if(!maxSp.getValue().equals("6553.5")){
                        tvContent.setText(maxSp.getValue());
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            // The current-lap speed items write the converted value without the 6553.5 skip; only
            // the raw 0xFFFF test applies.
            case current_avg_speed:
                UnitBean curAvgSp = UnitConversionUtil.speedSetting((float) Constant.lapData.getAvg_speed() / 10);
                tvTitle.setText(R.string.average_speed);
                tvTitleUnit.setText(curAvgSp.getUnit());
                if (Constant.lapData.getAvg_speed() != 0xFFFF) {
                    tvContent.setText(curAvgSp.getValue());
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case current_max_speed:
                UnitBean curMaxSp = UnitConversionUtil.speedSetting((float) Constant.lapData.getMax_speed() / 10);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(curMaxSp.getUnit());
                if (Constant.lapData.getMax_speed() != 0xFFFF) {
                    tvContent.setText(curMaxSp.getValue());
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            // Previous-lap speeds show 0.0 instead of the invalid marker when the raw value is
            // 0xFFFF, and the previous-lap cadence, heart rate and power items likewise show 0.
            case last_avg_speed:
                UnitBean curLastAvg = UnitConversionUtil.speedSetting((float) Constant.lastLapData.getAvg_speed() / 10);
                tvTitle.setText(R.string.average_speed);
                tvTitleUnit.setText(curLastAvg.getUnit());
                if (Constant.lastLapData.getAvg_speed() != 0xFFFF) {
                    tvContent.setText(curLastAvg.getValue());
                } else {
                    tvContent.setText("0.0");
                }
                break;
            case last_max_speed:
                UnitBean lastMaxSp = UnitConversionUtil.speedSetting((float) Constant.lastLapData.getMax_speed() / 10);
                tvTitle.setText(R.string.maximum_speed);
                tvTitleUnit.setText(lastMaxSp.getUnit());
                if (Constant.lastLapData.getMax_speed() != 0xFFFF) {
                    tvContent.setText(lastMaxSp.getValue());
                } else {
                    tvContent.setText("0.0");
                }
                break;
            // Cadence is shown as its raw value with no scaling; 0xFFFF is 65535, the absent
            // marker tested by each counter below.
            case cadence:
                tvTitle.setText(R.string.cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.mRealtimeBean.getCadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.mRealtimeBean.getCadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            // Session, current-lap and previous-lap cadence items differ only in the record read
            // and the title string; the same pattern repeats below for heart rate and power.
            case avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.sessionData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getAvg_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.sessionData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getMax_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.lapData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getAvg_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.lapData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getMax_cadence()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case last_avg_cadence:
                tvTitle.setText(R.string.average_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.lastLapData.getAvg_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getAvg_cadence()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_cadence:
                tvTitle.setText(R.string.maximum_cadence);
                tvTitleUnit.setText(R.string.cadence_unit);
                if (Constant.lastLapData.getMax_cadence() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getMax_cadence()));
                } else {
                    tvContent.setText("0");
                }
                break;
            // Realtime heart rate is read from the same realtime sample as speed and cadence, so
            // it needs mRealtimeBean set.
            case hrm:
                tvTitle.setText(R.string.heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.mRealtimeBean.getHrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.mRealtimeBean.getHrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.sessionData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getAvg_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.sessionData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getMax_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case current_avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.lapData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getAvg_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case current_max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.lapData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getMax_hrm()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case last_avg_hrm:
                tvTitle.setText(R.string.average_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.lastLapData.getAvg_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getAvg_hrm()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_hrm:
                tvTitle.setText(R.string.maximum_heart_rate);
                tvTitleUnit.setText(R.string.heart_unit);
                if (Constant.lastLapData.getMax_hrm() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getMax_hrm()));
                } else {
                    tvContent.setText("0");
                }
                break;

            // Realtime power is shown only when the hasPower flag is set; otherwise the invalid
            // marker appears whatever the sample holds.
            case power:
                tvTitle.setText(R.string.power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.hasPower) {
                    if (Constant.mRealtimeBean.getPower() != 0xFFFF) {
                        tvContent.setText(String.valueOf(Constant.mRealtimeBean.getPower()));
                    } else {
                        tvContent.setText(R.string.invalid_value);
                    }
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            // Balance text comes from AppUtils.powerBalance and goes into tvContent1 with
            // tvContent hidden; no 0xFFFF test is made in this case.
            case left_right_balance:
                tvTitle.setText(R.string.left_right_balance);
                tvTitleUnit.setText("");
                tvContent1.setVisibility(VISIBLE);
                tvContent.setVisibility(GONE);
                tvContent1.setText(AppUtils.powerBalance(context, Constant.mRealtimeBean.getPower_bal()));
                break;
            // Session average balance uses the same view swap and helper with the session's
            // avg_bal value.
            case avg_left_right_balance:
                tvTitle.setText(R.string.avg_left_right_balance);
                tvTitleUnit.setText("");
                tvContent1.setVisibility(VISIBLE);
                tvContent.setVisibility(GONE);
                tvContent1.setText(AppUtils.powerBalance(context, Constant.sessionData.getAvg_bal()));
                break;
            // Session, current-lap and previous-lap power items show the stored value without
            // scaling.
            case avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.sessionData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getAvg_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.sessionData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getMax_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;

            case current_avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.lapData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getAvg_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case current_max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.lapData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lapData.getMax_power()));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
            case last_avg_power:
                tvTitle.setText(R.string.average_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.lastLapData.getAvg_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getAvg_power()));
                } else {
                    tvContent.setText("0");
                }
                break;
            case last_max_power:
                tvTitle.setText(R.string.maximum_power);
                tvTitleUnit.setText(R.string.unit_w);
                if (Constant.lastLapData.getMax_power() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.lastLapData.getMax_power()));
                } else {
                    tvContent.setText("0");
                }
                break;

            // The sentinel test uses the stored value and only the displayed figure is divided by
            // 1000, so a stored 65535 never reaches the division.
            case calories:
                tvTitle.setText(R.string.calories);
                tvTitleUnit.setText(R.string.unit_cal);
                if (Constant.sessionData.getCalories() != 0xFFFF) {
                    tvContent.setText(String.valueOf(Constant.sessionData.getCalories() / 1000));
                } else {
                    tvContent.setText(R.string.invalid_value);
                }
                break;
        }
    }

    /**
     * 加载当前模式
     */
    public void loadMode() {
        // Only colours change here, not content, so it can run before or after
        // setSensorItemViewData; it does need init to have assigned the views.
        if (Constant.isNightMode) {
            // Night mode colours the values with night_text_color and swaps the day pairing,
            // giving the unit black_3 and the title black_9.
            tvContent.setTextColor(getResources().getColor(R.color.night_text_color));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.black_3));
            tvTitle.setTextColor(getResources().getColor(R.color.black_9));
            tvContent1.setTextColor(getResources().getColor(R.color.night_text_color));

        } else {
            tvContent.setTextColor(getResources().getColor(R.color.black_3));
            tvTitleUnit.setTextColor(getResources().getColor(R.color.black_9));
            tvTitle.setTextColor(getResources().getColor(R.color.black_3));
            tvContent1.setTextColor(getResources().getColor(R.color.black_3));
        }
    }

    /**
     * Looks up the four text views by id in the inflated sensor_item_1 layout; it runs before the
     * font is applied, which needs tvContent.
     */
    private void initView(View itemView) {
        tvContent = itemView.findViewById(R.id.tv_content);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvTitleUnit = itemView.findViewById(R.id.tv_title_unit);
        tvContent1 = itemView.findViewById(R.id.tv_content_1);

    }

}
