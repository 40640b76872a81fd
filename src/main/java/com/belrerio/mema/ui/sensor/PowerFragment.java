/*
 * Shows a live power dashboard for an exercise session: peak, instant and average power, rolling
 * averages, a scaled PWR figure, left/right balance, NP, IF and TSS, all read from the inherited
 * exerciseViewModel's sessionData and mRealtimeBean. Views are bound once in onCreateView. The
 * first time the fragment becomes visible, it colors them for the current day/night setting, fills
 * them, and only then subscribes to EventBus. After that, each SensorDataChangeEvent repaints
 * every value and each NightModeEvent recolors the views, both on the main thread, until
 * onDestroyView unsubscribes. Raw fields use 65535 (or 255 for balance) to mean no reading, which
 * is shown as the invalid_value string.
 */
package com.belrerio.mema.ui.sensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.SensorTextView;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds only view references; every number it shows is fetched afresh from exerciseViewModel on
 * each repaint, so no displayed value is cached in the fragment.
 */
public class PowerFragment extends BaseFragment {

    /**
     * Top row: peak, instant and session-average power.
     */
    private SensorTextView stvValueLeft, stvValueCenter, stvValueRight;
    /**
     * Second row: PWR, current balance and session-average balance.
     */
    private SensorTextView stvValueLeft1, stvValueCenter1, stvValueRight1;
    private SensorTextView stvNp, stvIf, stvTss;
    /**
     * Rolling averages over windows from 5 seconds to 30 minutes, each read from mRealtimeBean.
     */
    private SensorTextView stvSeconds5, stvSeconds10, stvSeconds30, stvMinute1, stvMinute5, stvMinute30;
    /**
     * Divider views; initMode changes their background color rather than their text color.
     */
    private TextView tvLine1, tvLine2, tvLine3;
    private ScrollView sv;
    /**
     * Label views whose text is never set here; only their color follows the night mode flag.
     */
    private TextView tvBox1, tvBox2, tvBox3, tvBox4, tvBox5, tvBox6, tvBox7, tvBox8, tvBox9;
    private TextView tvBox101, tvBox102, tvBox111, tvBox112, tvBox121, tvBox122, tvBox131,
            tvBox132, tvBox141, tvBox142, tvBox151, tvBox152;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_sensor_power, container, false);
        // Every field must be bound here before onFragmentFirstVisible runs initMode and updateUi,
        // which use them all without null checks.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        initMode();
        updateUi();
        // Registration follows the initial paint, so the screen already holds current values and
        // colors when the first event arrives; the isRegistered check avoids EventBus throwing on
        // a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rewrites every value view from the view model on each call, with no diffing, so repeated
     * calls simply repaint. A 16-bit field equal to 65535 shows invalid_value; other values show
     * the raw integer or a scaled decimal.
     */
    private void updateUi() {
        //Peak Power
        stvValueLeft.setText(powerValue(exerciseViewModel.sessionData.getMax_power()));
        //Instant Power
        if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
            stvValueCenter.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getPower()));
        } else {
            stvValueCenter.setText(R.string.invalid_value);
        }
        //Average Power
        stvValueRight.setText(powerValue(exerciseViewModel.sessionData.getAvg_power()));


        //5 Seconds Avg.
        stvSeconds5.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP5s()));
        //10 Seconds Avg.
        stvSeconds10.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP10s()));
        //30 Seconds Avg.
        stvSeconds30.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP30s()));
        //1 Minutes Avg.
        stvMinute1.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP60s()));
        //5 Minutes Avg.
        stvMinute5.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP5m()));
        //30 Minutes Avg.
        stvMinute30.setText(powerValue(exerciseViewModel.mRealtimeBean.getAvgP30m()));

        //PWR, stored in hundredths
        if (exerciseViewModel.mRealtimeBean.getPWR() != 65535) {
            // For example, a raw PWR of 325 is displayed as 3.25.
            stvValueLeft1.setText(String.valueOf(AppUtils.multiplyDouble(exerciseViewModel.mRealtimeBean.getPWR(), 0.01)));
        } else {
            stvValueLeft1.setText(R.string.invalid_value);
        }

        //Power Balance
        stvValueCenter1.setText(powerBalance(exerciseViewModel.mRealtimeBean.getPower_bal()));

        //Average Power Balance
        stvValueRight1.setText(powerBalance(exerciseViewModel.sessionData.getAvg_bal()));

        //Normalized Power
        stvNp.setText(powerValue(exerciseViewModel.sessionData.getNP()));

        //Intensity Factor
        if (exerciseViewModel.sessionData.getIF() != 65535) {
            // IF is stored in thousandths: a raw 850 is displayed as 0.85.
            stvIf.setText(String.valueOf(AppUtils.multiplyDouble(exerciseViewModel.sessionData.getIF(), 0.001)));
        } else {
            stvIf.setText(R.string.invalid_value);
        }

        //Training Stress Score
        if (exerciseViewModel.sessionData.getTSS() != 65535) {
            // TSS is stored in tenths: a raw 1234 is displayed as 123.4.
            stvTss.setText(String.valueOf(AppUtils.multiplyDouble(exerciseViewModel.sessionData.getTSS(), 0.1)));
        } else {
            stvTss.setText(R.string.invalid_value);
        }
    }

    /**
     * Formats a whole-watt power field. 65535 marks no reading and maps to invalid_value; any
     * other int, including 0, is printed as is, e.g. 240 gives "240".
     */
    private String powerValue(int data) {
        if (data != 65535) {
            return String.valueOf(data);
        } else {
            return getResString(R.string.invalid_value);
        }
    }

    /**
     * Decodes a one-byte balance in which bit 7 is a flag and the low seven bits are a percentage.
     * With the flag clear, 52 gives "52%". With it set, 180 (0xB4) has low bits 52 and shows
     * "52%-48%", where the second part is 100 minus the first.
     */
    private String powerBalance(int data) {
        // The 255 test must come first: 255 has bit 7 set, so the split branch would otherwise
        // render it as "127%--27%".
        if (data == 255) {
            return getResString(R.string.invalid_value);
        } else if (((data >> 7) & 1) == 0) {
            return (data & 0x7F) + "%";
        } else {
            return (data & 0x7F) + "%-" + (100 - (data & 0x7F)) + "%";
        }
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, so updateUi can touch views even
     * when the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }


    /**
     * Reads the global Constant.isNightMode flag and recolors in three tiers. Headline values get
     * night_text_color or black_3, secondary values and labels get color_a3 or color_76777D, and
     * divider backgrounds get color_5c or line_colors. Both branches set the same views, so
     * switching modes leaves no view in the old color; a view added to one branch must also be
     * added to the other.
     */
    private void initMode() {
        if (Constant.isNightMode) {
            stvValueLeft.setTextColor(getResColor(R.color.night_text_color));
            stvValueCenter.setTextColor(getResColor(R.color.night_text_color));
            stvValueRight.setTextColor(getResColor(R.color.night_text_color));

            stvValueLeft1.setTextColor(getResColor(R.color.night_text_color));
            stvValueCenter1.setTextColor(getResColor(R.color.night_text_color));
            stvValueRight1.setTextColor(getResColor(R.color.night_text_color));

            stvNp.setTextColor(getResColor(R.color.color_a3));
            stvIf.setTextColor(getResColor(R.color.color_a3));
            stvTss.setTextColor(getResColor(R.color.color_a3));

            stvSeconds5.setTextColor(getResColor(R.color.color_a3));
            stvSeconds10.setTextColor(getResColor(R.color.color_a3));
            stvSeconds30.setTextColor(getResColor(R.color.color_a3));
            stvMinute1.setTextColor(getResColor(R.color.color_a3));
            stvMinute5.setTextColor(getResColor(R.color.color_a3));
            stvMinute30.setTextColor(getResColor(R.color.color_a3));

            tvLine1.setBackgroundColor(getResColor(R.color.color_5c));
            tvLine2.setBackgroundColor(getResColor(R.color.color_5c));
            tvLine3.setBackgroundColor(getResColor(R.color.color_5c));

            tvBox1.setTextColor(getResColor(R.color.color_a3));
            tvBox2.setTextColor(getResColor(R.color.color_a3));
            tvBox3.setTextColor(getResColor(R.color.color_a3));
            tvBox4.setTextColor(getResColor(R.color.color_a3));
            tvBox5.setTextColor(getResColor(R.color.color_a3));
            tvBox6.setTextColor(getResColor(R.color.color_a3));
            tvBox7.setTextColor(getResColor(R.color.color_a3));
            tvBox8.setTextColor(getResColor(R.color.color_a3));
            tvBox9.setTextColor(getResColor(R.color.color_a3));

            tvBox101.setTextColor(getResColor(R.color.color_a3));
            tvBox102.setTextColor(getResColor(R.color.color_a3));
            tvBox111.setTextColor(getResColor(R.color.color_a3));
            tvBox112.setTextColor(getResColor(R.color.color_a3));
            tvBox121.setTextColor(getResColor(R.color.color_a3));
            tvBox122.setTextColor(getResColor(R.color.color_a3));
            tvBox131.setTextColor(getResColor(R.color.color_a3));
            tvBox132.setTextColor(getResColor(R.color.color_a3));
            tvBox141.setTextColor(getResColor(R.color.color_a3));
            tvBox142.setTextColor(getResColor(R.color.color_a3));
            tvBox151.setTextColor(getResColor(R.color.color_a3));
            tvBox152.setTextColor(getResColor(R.color.color_a3));
        } else {
            stvValueLeft.setTextColor(getResColor(R.color.black_3));
            stvValueCenter.setTextColor(getResColor(R.color.black_3));
            stvValueRight.setTextColor(getResColor(R.color.black_3));

            stvValueLeft1.setTextColor(getResColor(R.color.black_3));
            stvValueCenter1.setTextColor(getResColor(R.color.black_3));
            stvValueRight1.setTextColor(getResColor(R.color.black_3));

            stvNp.setTextColor(getResColor(R.color.color_76777D));
            stvIf.setTextColor(getResColor(R.color.color_76777D));
            stvTss.setTextColor(getResColor(R.color.color_76777D));

            stvSeconds5.setTextColor(getResColor(R.color.color_76777D));
            stvSeconds10.setTextColor(getResColor(R.color.color_76777D));
            stvSeconds30.setTextColor(getResColor(R.color.color_76777D));
            stvMinute1.setTextColor(getResColor(R.color.color_76777D));
            stvMinute5.setTextColor(getResColor(R.color.color_76777D));
            stvMinute30.setTextColor(getResColor(R.color.color_76777D));

            tvLine1.setBackgroundColor(getResColor(R.color.line_colors));
            tvLine2.setBackgroundColor(getResColor(R.color.line_colors));
            tvLine3.setBackgroundColor(getResColor(R.color.line_colors));

            tvBox1.setTextColor(getResColor(R.color.color_76777D));
            tvBox2.setTextColor(getResColor(R.color.color_76777D));
            tvBox3.setTextColor(getResColor(R.color.color_76777D));
            tvBox4.setTextColor(getResColor(R.color.color_76777D));
            tvBox5.setTextColor(getResColor(R.color.color_76777D));
            tvBox6.setTextColor(getResColor(R.color.color_76777D));
            tvBox7.setTextColor(getResColor(R.color.color_76777D));
            tvBox8.setTextColor(getResColor(R.color.color_76777D));
            tvBox9.setTextColor(getResColor(R.color.color_76777D));

            tvBox101.setTextColor(getResColor(R.color.color_76777D));
            tvBox102.setTextColor(getResColor(R.color.color_76777D));
            tvBox111.setTextColor(getResColor(R.color.color_76777D));
            tvBox112.setTextColor(getResColor(R.color.color_76777D));
            tvBox121.setTextColor(getResColor(R.color.color_76777D));
            tvBox122.setTextColor(getResColor(R.color.color_76777D));
            tvBox131.setTextColor(getResColor(R.color.color_76777D));
            tvBox132.setTextColor(getResColor(R.color.color_76777D));
            tvBox141.setTextColor(getResColor(R.color.color_76777D));
            tvBox142.setTextColor(getResColor(R.color.color_76777D));
            tvBox151.setTextColor(getResColor(R.color.color_76777D));
            tvBox152.setTextColor(getResColor(R.color.color_76777D));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering follows the view's lifetime, so events stop once the fields point at a
        // destroyed layout. The isRegistered check covers a view destroyed before the fragment was
        // ever visible, when no registration took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Looks up each view by id in the inflated layout. A missing id yields null, which fails later
     * in initMode or updateUi rather than here.
     */
    private void initView(View view) {
        stvValueLeft = view.findViewById(R.id.stv_value_left);
        stvValueCenter = view.findViewById(R.id.stv_value_center);
        stvValueRight = view.findViewById(R.id.stv_value_right);
        stvValueLeft1 = view.findViewById(R.id.stv_value_left_1);
        stvValueCenter1 = view.findViewById(R.id.stv_value_center_1);
        stvValueRight1 = view.findViewById(R.id.stv_value_right_1);
        stvNp = view.findViewById(R.id.stv_np);
        stvIf = view.findViewById(R.id.stv_if);
        stvTss = view.findViewById(R.id.stv_tss);


        stvSeconds5 = view.findViewById(R.id.stv_seconds_5);
        stvSeconds10 = view.findViewById(R.id.stv_seconds_10);
        stvSeconds30 = view.findViewById(R.id.stv_seconds_30);

        stvMinute1 = view.findViewById(R.id.stv_minute_1);
        stvMinute5 = view.findViewById(R.id.stv_minute_5);
        stvMinute30 = view.findViewById(R.id.stv_minute_30);

        tvLine1 = view.findViewById(R.id.tv_line_1);
        tvLine2 = view.findViewById(R.id.tv_line_2);
        tvLine3 = view.findViewById(R.id.tv_line_3);

        sv = view.findViewById(R.id.sv);
        tvBox1 = view.findViewById(R.id.tv_box_1);
        tvBox2 = view.findViewById(R.id.tv_box_2);
        tvBox3 = view.findViewById(R.id.tv_box_3);
        tvBox4 = view.findViewById(R.id.tv_box_4);
        tvBox5 = view.findViewById(R.id.tv_box_5);
        tvBox6 = view.findViewById(R.id.tv_box_6);
        tvBox7 = view.findViewById(R.id.tv_box_7);
        tvBox8 = view.findViewById(R.id.tv_box_8);
        tvBox9 = view.findViewById(R.id.tv_box_9);

        // Ids tv_box_10_1 through tv_box_15_2 map to fields with the underscores dropped, e.g.
        // tv_box_12_2 to tvBox122.
        tvBox101 = view.findViewById(R.id.tv_box_10_1);
        tvBox102 = view.findViewById(R.id.tv_box_10_2);
        tvBox111 = view.findViewById(R.id.tv_box_11_1);
        tvBox112 = view.findViewById(R.id.tv_box_11_2);
        tvBox121 = view.findViewById(R.id.tv_box_12_1);
        tvBox122 = view.findViewById(R.id.tv_box_12_2);
        tvBox131 = view.findViewById(R.id.tv_box_13_1);
        tvBox132 = view.findViewById(R.id.tv_box_13_2);
        tvBox141 = view.findViewById(R.id.tv_box_14_1);
        tvBox142 = view.findViewById(R.id.tv_box_14_2);
        tvBox151 = view.findViewById(R.id.tv_box_15_1);
        tvBox152 = view.findViewById(R.id.tv_box_15_2);

    }
}
