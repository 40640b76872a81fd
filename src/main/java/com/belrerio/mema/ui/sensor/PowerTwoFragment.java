/*
 * Shows a live power screen for an exercise session: the maximum, current and average power, plus
 * seven power zones with a label, time spent, percentage and a proportional bar for each. The zone
 * bounds come once from the database for the current user. Every reading comes from
 * exerciseViewModel's sessionData and mRealtimeBean, which this class never writes. updateUi
 * redraws from that data on each SensorDataChangeEvent, and initMode recolors the views for day or
 * night mode on each NightModeEvent before calling updateUi. initView must run before any of
 * these, since every other method uses the fields it fills.
 */
package com.belrerio.mema.ui.sensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.SensorTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerTwoFragment extends BaseFragment {

    /**
     * The left, center and right values show the session maximum, the real-time power and the
     * session average, in that order, as set in updateUi.
     */
    private SensorTextView stvValueLeft;
    private SensorTextView stvValueCenter;
    private SensorTextView stvValueRight;
    /**
     * Each numbered zone from 1 to 7 has five text views: a bounds label, time in zone, a
     * separator recolored by mode, a bar whose width is set from the zone's percentage, and the
     * percentage text.
     */
    private TextView tvPowerValue1;
    private TextView tvPowerTime1;
    private TextView tvPowerSpite1;
    private TextView tvPowerProgress1;
    private TextView tvPowerPercent1;
    private TextView tvPowerValue2;
    private TextView tvPowerTime2;
    private TextView tvPowerSpite2;
    private TextView tvPowerProgress2;
    private TextView tvPowerPercent2;
    private TextView tvPowerValue3;
    private TextView tvPowerTime3;
    private TextView tvPowerSpite3;
    private TextView tvPowerProgress3;
    private TextView tvPowerPercent3;
    private TextView tvPowerValue4;
    private TextView tvPowerTime4;
    private TextView tvPowerSpite4;
    private TextView tvPowerProgress4;
    private TextView tvPowerPercent4;
    private TextView tvPowerValue5;
    private TextView tvPowerTime5;
    private TextView tvPowerSpite5;
    private TextView tvPowerProgress5;
    private TextView tvPowerPercent5;
    private TextView tvPowerValue6;
    private TextView tvPowerTime6;
    private TextView tvPowerSpite6;
    private TextView tvPowerProgress6;
    private TextView tvPowerPercent6;
    private TextView tvPowerValue7;
    private TextView tvPowerTime7;
    private TextView tvPowerSpite7;
    private TextView tvPowerProgress7;
    private TextView tvPowerPercent7;
    /**
     * Containers for the seven zone rows; updateUi uses their backgrounds to mark the zone the
     * current power falls in.
     */
    private ConstraintLayout viewZone1;
    private ConstraintLayout viewZone2;
    private ConstraintLayout viewZone3;
    private ConstraintLayout viewZone4;
    private ConstraintLayout viewZone5;
    private ConstraintLayout viewZone6;
    private ConstraintLayout viewZone7;
    private TextView tvPowerTip1;
    private TextView tvPowerTip2;
    private TextView tvPowerTip3;
    private TextView tvLine;
    private ScrollView sv;
    private TextView tvMaxTitle;
    private TextView tvRealTitle;
    private TextView tvAvgTitle;
    /**
     * Loaded once in onFragmentFirstVisible; while it is null, no zone labels are written and no
     * zone is highlighted.
     */
    private PowerZoneEntity powerZoneEntity;
    /**
     * Display width in pixels, used to scale the zone bars; it stays 0 until
     * onFragmentFirstVisible reads it, and also if there is no activity at that point.
     */
    private int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fm_power_two, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // initMode ends by calling updateUi, so this first pass runs with screenWidth still 0 and
        // powerZoneEntity not yet loaded: bars get width 0 and no zone is highlighted until the
        // updateUi call below repaints with both in place.
        initMode();
        if (getActivity() != null) {
            // Read before the updateUi call below, so the bars there are scaled to the real screen
            // width.
            screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }

        // Queried only on first visibility, so zone bounds changed later in the database are not
        // seen while this fragment lives.
        powerZoneEntity = DbUtils.queryPowerZoneEntity(getUserId());

        if (powerZoneEntity != null) {
            // Zones 1 and 7 are open-ended, shown as at most zoneValue1 and at least zoneValue7,
            // using the less_equal and greater_equal strings.
            String zone1 = getResString(R.string.zone_1) + "(" + getResString(R.string.less_equal) + powerZoneEntity.getZoneValue1() + ")";
            // Each middle zone N runs from zoneValueN up to one below the next zone's start; with
            // zoneValue2 = 101 and zoneValue3 = 150, the label reads zone_2 followed by (101-149).
            String zone2 = getResString(R.string.zone_2) + "(" + powerZoneEntity.getZoneValue2() + "-" + (powerZoneEntity.getZoneValue3() - 1) + ")";
            String zone3 = getResString(R.string.zone_3) + "(" + powerZoneEntity.getZoneValue3() + "-" + (powerZoneEntity.getZoneValue4() - 1) + ")";
            String zone4 = getResString(R.string.zone_4) + "(" + powerZoneEntity.getZoneValue4() + "-" + (powerZoneEntity.getZoneValue5() - 1) + ")";
            String zone5 = getResString(R.string.zone_5) + "(" + powerZoneEntity.getZoneValue5() + "-" + (powerZoneEntity.getZoneValue6() - 1) + ")";
            String zone6 = getResString(R.string.zone_6) + "(" + powerZoneEntity.getZoneValue6() + "-" + (powerZoneEntity.getZoneValue7() - 1) + ")";
            String zone7 = getResString(R.string.zone_7) + "(" + getResString(R.string.greater_equal) + powerZoneEntity.getZoneValue7() + ")";

            tvPowerValue1.setText(zone1);
            tvPowerValue2.setText(zone2);
            tvPowerValue3.setText(zone3);
            tvPowerValue4.setText(zone4);
            tvPowerValue5.setText(zone5);
            tvPowerValue6.setText(zone6);
            tvPowerValue7.setText(zone7);
        }


        // Fills in the current readings before events arrive, so the screen is filled even if no
        // sensor event comes soon after the fragment appears.
        updateUi();
        // Guarded because EventBus throws if the same subscriber is registered twice; registration
        // happens here rather than in onCreateView, so events are only handled after first
        // visibility.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Rewrites every value from the view model on each call, with no diff against earlier values,
     * so calling it twice in a row gives the same screen.
     */
    private void updateUi() {
        // powerValue turns the 65535 marker into the invalid_value string instead of printing the
        // number.
        stvValueLeft.setText(powerValue(exerciseViewModel.sessionData.getMax_power()));
        // All seven backgrounds are reset to the mode's base color first; without this, the zone
        // highlighted on the previous update would stay marked after power moved to another zone.
        if (Constant.isNightMode) {
            viewZone1.setBackgroundResource(R.color.night_mode);
            viewZone2.setBackgroundResource(R.color.night_mode);
            viewZone3.setBackgroundResource(R.color.night_mode);
            viewZone4.setBackgroundResource(R.color.night_mode);
            viewZone5.setBackgroundResource(R.color.night_mode);
            viewZone6.setBackgroundResource(R.color.night_mode);
            viewZone7.setBackgroundResource(R.color.night_mode);
        } else {
            viewZone1.setBackgroundResource(R.color.white);
            viewZone2.setBackgroundResource(R.color.white);
            viewZone3.setBackgroundResource(R.color.white);
            viewZone4.setBackgroundResource(R.color.white);
            viewZone5.setBackgroundResource(R.color.white);
            viewZone6.setBackgroundResource(R.color.white);
            viewZone7.setBackgroundResource(R.color.white);
        }
        // 65535 is treated as no current reading: the center shows invalid_value and no zone is
        // highlighted.
        if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
            int power = exerciseViewModel.mRealtimeBean.getPower();
            stvValueCenter.setText(String.valueOf(power));

            // The bounds are checked in rising order and the first match wins, so each reading
            // highlights exactly one zone. With zoneValue1 = 100, zoneValue3 = 150 and zoneValue4
            // = 180, power 100 selects zone 1, 120 selects zone 2, and 150 selects zone 3. Any
            // power above zoneValue1 reaches the zone 2 test, so zoneValue2 itself is not used
            // here.
            if (powerZoneEntity != null) {
                // 选中的区间
                if (power <= powerZoneEntity.getZoneValue1()) {
                    if (Constant.isNightMode) {
                        viewZone1.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone1.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else if (power <= (powerZoneEntity.getZoneValue3() - 1)) {
                    if (Constant.isNightMode) {
                        viewZone2.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone2.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else if (power <= (powerZoneEntity.getZoneValue4() - 1)) {
                    if (Constant.isNightMode) {
                        viewZone3.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone3.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else if (power <= (powerZoneEntity.getZoneValue5() - 1)) {
                    if (Constant.isNightMode) {
                        viewZone4.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone4.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else if (power <= powerZoneEntity.getZoneValue6() - 1) {
                    if (Constant.isNightMode) {
                        viewZone5.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone5.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else if (power <= powerZoneEntity.getZoneValue7() - 1) {
                    if (Constant.isNightMode) {
                        viewZone6.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone6.setBackgroundResource(R.color.cur_zone_sel);
                    }
                } else {
                    if (Constant.isNightMode) {
                        viewZone7.setBackgroundResource(R.color.cur_zone_sel_night);
                    } else {
                        viewZone7.setBackgroundResource(R.color.cur_zone_sel);
                    }
                }
            }

        } else {
            stvValueCenter.setText(R.string.invalid_value);
        }
        // Set whether or not the average is valid; only the zone percentages and bars below depend
        // on the 65535 check.
        stvValueRight.setText(powerValue(exerciseViewModel.sessionData.getAvg_power()));

        // When the average is the 65535 marker, the percentage texts and bar widths are left as
        // the previous update set them, but the zone times further down are still refreshed.
        if (exerciseViewModel.sessionData.getAvg_power() != 65535) {

            // The seven zone durations from sessionData go in; the returned list is read by index
            // 0 to 6, one entry per zone, so it must hold at least seven items.
            List<Integer> percentages =
                    AppUtils.percentage(
                            exerciseViewModel.sessionData.getPower_zone1(),
                            exerciseViewModel.sessionData.getPower_zone2(),
                            exerciseViewModel.sessionData.getPower_zone3(),
                            exerciseViewModel.sessionData.getPower_zone4(),
                            exerciseViewModel.sessionData.getPower_zone5(),
                            exerciseViewModel.sessionData.getPower_zone6(),
                            exerciseViewModel.sessionData.getPower_zone7());

            // Each percentage is shown as its integer value followed by a percent sign, for
            // example 25 becomes 25%.
            String p1 = percentages.get(0) + "%";
            String p2 = percentages.get(1) + "%";
            String p3 = percentages.get(2) + "%";
            String p4 = percentages.get(3) + "%";
            String p5 = percentages.get(4) + "%";
            String p6 = percentages.get(5) + "%";
            String p7 = percentages.get(6) + "%";

            tvPowerPercent1.setText(p1);
            tvPowerPercent2.setText(p2);
            tvPowerPercent3.setText(p3);
            tvPowerPercent4.setText(p4);
            tvPowerPercent5.setText(p5);
            tvPowerPercent6.setText(p6);
            tvPowerPercent7.setText(p7);


            // The same percentages drive the bar widths, so the bar length and the printed
            // percentage of a zone always come from one value.
            setTextWith(tvPowerProgress1, percentages.get(0));
            setTextWith(tvPowerProgress2, percentages.get(1));
            setTextWith(tvPowerProgress3, percentages.get(2));
            setTextWith(tvPowerProgress4, percentages.get(3));
            setTextWith(tvPowerProgress5, percentages.get(4));
            setTextWith(tvPowerProgress6, percentages.get(5));
            setTextWith(tvPowerProgress7, percentages.get(6));
        }

        // Zone durations from sessionData are turned into hours, minutes and seconds text by
        // UnitConversionUtil.timeToHMS on every update.
        tvPowerTime1.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone1()));
        tvPowerTime2.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone2()));
        tvPowerTime3.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone3()));
        tvPowerTime4.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone4()));
        tvPowerTime5.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone5()));
        tvPowerTime6.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone6()));
        tvPowerTime7.setText(UnitConversionUtil.timeToHMS(exerciseViewModel.sessionData.getPower_zone7()));

    }

    /**
     * Shared by the maximum and average values so both treat 65535 the same way as the real-time
     * value does in updateUi.
     */
    private String powerValue(int power) {
        if (power != 65535) {
            return String.valueOf(power);
        }
        return getResString(R.string.invalid_value);
    }

    /**
     * Sets a bar's width through its layout params, so the view must sit directly inside a
     * ConstraintLayout or the cast fails.
     */
    private void setTextWith(TextView tv, int percent) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tv.getLayoutParams();
        // A bar at 100 percent fills a third of the screen width. With screenWidth = 1080 and
        // percent = 25: 1080 / 3 = 360, 25 * 360 = 9000, 9000 / 100 = 90 pixels. All steps are
        // integer math, and screenWidth 0 gives width 0.
        layoutParams.width = percent * (screenWidth / 3) / 100;
        tv.setLayoutParams(layoutParams);
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which updateUi needs because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        updateUi();
    }

    /**
     * Also delivered on the UI thread; initMode both recolors and redraws, so one event is enough
     * to switch modes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }

    /**
     * Picks text and background colors for every labelled view from Constant.isNightMode. Zone row
     * backgrounds are not set here but in updateUi, which this method calls at its end.
     */
    private void initMode() {

        if (Constant.isNightMode) {

            stvValueLeft.setTextColor(getResColor(R.color.night_text_color));
            stvValueRight.setTextColor(getResColor(R.color.night_text_color));
            stvValueCenter.setTextColor(getResColor(R.color.night_text_color));

            tvLine.setBackgroundColor(getResColor(R.color.color_5c));

            tvPowerPercent1.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent2.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent3.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent4.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent5.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent6.setTextColor(getResColor(R.color.night_text_color));
            tvPowerPercent7.setTextColor(getResColor(R.color.night_text_color));

            tvPowerSpite1.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite2.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite3.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite4.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite5.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite6.setBackgroundColor(getResColor(R.color.color_5c));
            tvPowerSpite7.setBackgroundColor(getResColor(R.color.color_5c));

            // In night mode tip views 1 and 3 get a white background while tip 2 gets white text;
            // day mode mirrors this with black_3.
            tvPowerTip1.setBackgroundColor(getResColor(R.color.white));
            tvPowerTip3.setBackgroundColor(getResColor(R.color.white));
            tvPowerTip2.setTextColor(getResColor(R.color.white));

            tvPowerTime1.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime2.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime3.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime4.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime5.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime6.setTextColor(getResColor(R.color.color_a3));
            tvPowerTime7.setTextColor(getResColor(R.color.color_a3));

            tvPowerValue1.setTextColor(getResColor(R.color.white));
            tvPowerValue2.setTextColor(getResColor(R.color.white));
            tvPowerValue3.setTextColor(getResColor(R.color.white));
            tvPowerValue4.setTextColor(getResColor(R.color.white));
            tvPowerValue5.setTextColor(getResColor(R.color.white));
            tvPowerValue6.setTextColor(getResColor(R.color.white));
            tvPowerValue7.setTextColor(getResColor(R.color.white));

            tvMaxTitle.setTextColor(getResColor(R.color.color_a3));
            tvRealTitle.setTextColor(getResColor(R.color.color_a3));
            tvAvgTitle.setTextColor(getResColor(R.color.color_a3));

        } else {

            stvValueLeft.setTextColor(getResColor(R.color.black_3));
            stvValueRight.setTextColor(getResColor(R.color.black_3));
            stvValueCenter.setTextColor(getResColor(R.color.black_3));

            tvLine.setBackgroundColor(getResColor(R.color.black_3_20));

            tvPowerPercent1.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent2.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent3.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent4.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent5.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent6.setTextColor(getResColor(R.color.black_3));
            tvPowerPercent7.setTextColor(getResColor(R.color.black_3));

            tvPowerSpite1.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite2.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite3.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite4.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite5.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite6.setBackgroundColor(getResColor(R.color.line_colors));
            tvPowerSpite7.setBackgroundColor(getResColor(R.color.line_colors));

            tvPowerTip1.setBackgroundColor(getResColor(R.color.black_3));
            tvPowerTip3.setBackgroundColor(getResColor(R.color.black_3));
            tvPowerTip2.setTextColor(getResColor(R.color.black_3));

            tvPowerTime1.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime2.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime3.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime4.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime5.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime6.setTextColor(getResColor(R.color.color_76777D));
            tvPowerTime7.setTextColor(getResColor(R.color.color_76777D));

            tvPowerValue1.setTextColor(getResColor(R.color.black_3));
            tvPowerValue2.setTextColor(getResColor(R.color.black_3));
            tvPowerValue3.setTextColor(getResColor(R.color.black_3));
            tvPowerValue4.setTextColor(getResColor(R.color.black_3));
            tvPowerValue5.setTextColor(getResColor(R.color.black_3));
            tvPowerValue6.setTextColor(getResColor(R.color.black_3));
            tvPowerValue7.setTextColor(getResColor(R.color.black_3));

            tvMaxTitle.setTextColor(getResColor(R.color.color_76777D));
            tvRealTitle.setTextColor(getResColor(R.color.color_76777D));
            tvAvgTitle.setTextColor(getResColor(R.color.color_76777D));
        }
        // Without this call a mode switch would recolor the text but keep the zone backgrounds and
        // highlight in the old mode's colors, since only updateUi sets those.
        updateUi();
    }

    /**
     * Looks up every view once from the inflated layout; each id must exist in fm_power_two or the
     * matching field stays null and later calls on it fail.
     */
    private void initView(View view) {
        stvValueLeft = view.findViewById(R.id.stv_value_left);
        stvValueCenter = view.findViewById(R.id.stv_value_center);
        stvValueRight = view.findViewById(R.id.stv_value_right);
        tvPowerValue1 = view.findViewById(R.id.tv_power_value_1);
        tvPowerTime1 = view.findViewById(R.id.tv_power_time_1);
        tvPowerSpite1 = view.findViewById(R.id.tv_power_spite_1);
        tvPowerProgress1 = view.findViewById(R.id.tv_power_progress_1);
        tvPowerPercent1 = view.findViewById(R.id.tv_power_percent_1);
        tvPowerValue2 = view.findViewById(R.id.tv_power_value_2);
        tvPowerTime2 = view.findViewById(R.id.tv_power_time_2);
        tvPowerSpite2 = view.findViewById(R.id.tv_power_spite_2);
        tvPowerProgress2 = view.findViewById(R.id.tv_power_progress_2);
        tvPowerPercent2 = view.findViewById(R.id.tv_power_percent_2);
        tvPowerValue3 = view.findViewById(R.id.tv_power_value_3);
        tvPowerTime3 = view.findViewById(R.id.tv_power_time_3);
        tvPowerSpite3 = view.findViewById(R.id.tv_power_spite_3);
        tvPowerProgress3 = view.findViewById(R.id.tv_power_progress_3);
        tvPowerPercent3 = view.findViewById(R.id.tv_power_percent_3);
        tvPowerValue4 = view.findViewById(R.id.tv_power_value_4);
        tvPowerTime4 = view.findViewById(R.id.tv_power_time_4);
        tvPowerSpite4 = view.findViewById(R.id.tv_power_spite_4);
        tvPowerProgress4 = view.findViewById(R.id.tv_power_progress_4);
        tvPowerPercent4 = view.findViewById(R.id.tv_power_percent_4);
        tvPowerValue5 = view.findViewById(R.id.tv_power_value_5);
        tvPowerTime5 = view.findViewById(R.id.tv_power_time_5);
        tvPowerSpite5 = view.findViewById(R.id.tv_power_spite_5);
        tvPowerProgress5 = view.findViewById(R.id.tv_power_progress_5);
        tvPowerPercent5 = view.findViewById(R.id.tv_power_percent_5);
        tvPowerValue6 = view.findViewById(R.id.tv_power_value_6);
        tvPowerTime6 = view.findViewById(R.id.tv_power_time_6);
        tvPowerSpite6 = view.findViewById(R.id.tv_power_spite_6);
        tvPowerProgress6 = view.findViewById(R.id.tv_power_progress_6);
        tvPowerPercent6 = view.findViewById(R.id.tv_power_percent_6);
        tvPowerValue7 = view.findViewById(R.id.tv_power_value_7);
        tvPowerTime7 = view.findViewById(R.id.tv_power_time_7);
        tvPowerSpite7 = view.findViewById(R.id.tv_power_spite_7);
        tvPowerProgress7 = view.findViewById(R.id.tv_power_progress_7);
        tvPowerPercent7 = view.findViewById(R.id.tv_power_percent_7);
        viewZone1 = view.findViewById(R.id.view_zone_1);
        viewZone2 = view.findViewById(R.id.view_zone_2);
        viewZone3 = view.findViewById(R.id.view_zone_3);
        viewZone4 = view.findViewById(R.id.view_zone_4);
        viewZone5 = view.findViewById(R.id.view_zone_5);
        viewZone6 = view.findViewById(R.id.view_zone_6);
        viewZone7 = view.findViewById(R.id.view_zone_7);
        tvPowerTip1 = view.findViewById(R.id.tv_power_tip_1);
        tvPowerTip2 = view.findViewById(R.id.tv_power_tip_2);
        tvPowerTip3 = view.findViewById(R.id.tv_power_tip_3);
        tvLine = view.findViewById(R.id.tv_line);
        sv = view.findViewById(R.id.sv);
        tvMaxTitle = view.findViewById(R.id.tv_max_title);
        tvRealTitle = view.findViewById(R.id.tv_real_title);
        tvAvgTitle = view.findViewById(R.id.tv_avg_title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops sensor and night-mode events from reaching this fragment's
        // views once they are destroyed; the isRegistered check covers a view destroyed before
        // onFragmentFirstVisible ever registered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
