/*
 * Shows the current, average and maximum heart rate taken from exerciseViewModel, and five zone
 * rows built in code. Zone bounds are read once from the database on first show, following the
 * user's selected mode. updateUi redraws everything again on each sensor data or night mode event.
 */
package com.belrerio.mema.ui.sensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Heart rate page of the phone ride screen: current, average and maximum heart rate, and the user's
 * five heart rate zones with the current one marked. 0xFFFF marks a value with no reading.
 */
public class HeartRateFragment extends BaseFragment {
    private TextView tvCurrent, tvAvg, tvMax;
    /**
     * Filled in onCreateView with rows created in code rather than from the layout.
     */
    private final TextView[] tvZones = new TextView[5];
    /** Zone starts (zone 1: its end) of the user's chosen zone mode. */
    private int[] zones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_sensor_heart_rate, container, false);
        tvCurrent = view.findViewById(R.id.tv_hr_current);
        tvAvg = view.findViewById(R.id.tv_hr_avg);
        tvMax = view.findViewById(R.id.tv_hr_max);
        LinearLayout llZones = view.findViewById(R.id.ll_zones);
        for (int i = 0; i < 5; i++) {
            tvZones[i] = new TextView(context);
            tvZones[i].setPadding(dipToPx(6), dipToPx(6), dipToPx(6), dipToPx(6));
            llZones.addView(tvZones[i]);
        }
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        HeartZoneEntity e = DbUtils.queryHeartZoneEntity(getUserId());
        // A select value of 1 picks the reserve-based zones, and any other value picks the
        // maximum-based ones.
        zones = e.getSelect() == 1
                ? new int[]{e.getReserveZoneValue1(), e.getReserveZoneValue2(), e.getReserveZoneValue3(), e.getReserveZoneValue4(), e.getReserveZoneValue5()}
                : new int[]{e.getMaxZoneValue1(), e.getMaxZoneValue2(), e.getMaxZoneValue3(), e.getMaxZoneValue4(), e.getMaxZoneValue5()};
        updateUi();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private String hr(int value) {
        return value != 0xFFFF ? String.valueOf(value) : getResString(R.string.invalid_value);
    }

    private void updateUi() {
        int current = exerciseViewModel.mRealtimeBean.getHrm();
        tvCurrent.setText(hr(current));
        tvAvg.setText(hr(exerciseViewModel.sessionData.getAvg_hrm()));
        tvMax.setText(hr(exerciseViewModel.sessionData.getMax_hrm()));
        // The colour is chosen again on every redraw, which is how a night mode event takes
        // effect.
        int textColor = getResColor(Constant.isNightMode ? R.color.night_text_color : R.color.black_3);
        for (int i = 0; i < 5; i++) {
            // With zones {114, 115, 133, 152, 171}, zone 2 reads 115-132, zone 3 reads 133-151 and
            // zone 4 reads 152-170, each ending one below the next start.
            String range = i == 0 ? getString(R.string.less_equal) + zones[0]
                    : i == 4 ? getString(R.string.greater_equal) + zones[4]
                    : zones[i] + "-" + (zones[i + 1] - 1);
            tvZones[i].setText(getString(R.string.screens_zone_range, i + 1, range));
            // The zone holding the current reading is marked in the main colour.
            boolean in = current != 0xFFFF && current > 0
                    && (i == 0 ? current <= zones[0] : current >= zones[i] && (i == 4 || current < zones[i + 1]));
            // With the zones above, a reading of 140 marks only zone 3, and a reading of 0 marks
            // no zone.
            tvZones[i].setTextColor(in ? getResColor(R.color.main_color) : textColor);
        }
        tvCurrent.setTextColor(textColor);
        tvAvg.setTextColor(textColor);
        tvMax.setTextColor(textColor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        // The event's content is not used; the values are read again from exerciseViewModel.
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        updateUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops the redraws that would otherwise touch released views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
