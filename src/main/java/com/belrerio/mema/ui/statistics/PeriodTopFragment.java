/*
 * Base page for week, month and year totals, where the subclasses supply the period type, the
 * chart, the period start, the step and the label. start holds the period shown: prev and next
 * move it and request asks the parent StatisticsRecordHomeFragment to fetch that period. The
 * parent then hands the result back through updateData. The first request goes through
 * getFirstRecordDate, and later ones go through getRecordDate.
 */
package com.belrerio.mema.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MotionTotalDataView;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Totals of one week, month or year: a period bar to step back and forth, the distance chart of the
 * period and its summary. StatisticsRecordHomeFragment fetches a period's totals and hands them
 * back through updateData.
 */
abstract class PeriodTopFragment extends BaseFragment {
    /** First day of the period shown, at 00:00. */
    protected final Calendar start = Calendar.getInstance();
    private TextView tvPeriod;
    private TextView tvValue;
    private MotionTotalDataView totalView;

    /** 0 week, 1 month, 2 year, as StatisticsRecordHomeFragment and MotionTotalDataView count. */
    protected abstract int type();

    /** The chart, which reports the distance under its marker to onScroll. */
    protected abstract View createChart();

    /**
     * list is null when no response could be had.
     */
    protected abstract void showChart(long startTime, List<MotionTotalResponse.SumListData> list);

    /** Moves c to the first day of its period. */
    protected abstract void toFirstDay(Calendar c);

    /** Moves c by n periods. */
    protected abstract void step(Calendar c, int n);

    protected abstract String label(long startTime, long endTime);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_period_top, container, false);
        tvPeriod = view.findViewById(R.id.tv_period);
        tvValue = view.findViewById(R.id.tv_value);
        totalView = view.findViewById(R.id.total_view);
        FrameLayout flChart = view.findViewById(R.id.fl_chart);
        // createChart runs once per view, and the chart fills the frame.
        flChart.addView(createChart(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tv_prev).setOnClickListener(v -> {
            step(start, -1);
            request(false);
        });
        view.findViewById(R.id.tv_next).setOnClickListener(v -> {
            step(start, 1);
            request(false);
        });
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Set to today at 00:00 and then moved to the start of its period, e.g. day 1 of the
        // current month for the monthly page.
        start.setTimeInMillis(System.currentTimeMillis());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        toFirstDay(start);
        request(true);
    }

    private void request(boolean first) {
        Calendar end = (Calendar) start.clone();
        // One period on and then back one day gives the last day of the period, e.g. a 30-day
        // month from the 1st ends on the 30th at 00:00.
        step(end, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        // Assumes the parent is StatisticsRecordHomeFragment, since the cast throws for any other
        // parent.
        StatisticsRecordHomeFragment parent = (StatisticsRecordHomeFragment) getParentFragment();
        if (first) {
            parent.getFirstRecordDate(type(), start.getTimeInMillis(), end.getTimeInMillis());
        } else {
            parent.getRecordDate(type(), start.getTimeInMillis(), end.getTimeInMillis());
        }
    }

    protected void onScroll(Double value) {
        // Locale.US keeps a decimal point whatever the device locale, e.g. 12.34 shows as "12.3"
        // followed by the unit.
        tvValue.setText(String.format(Locale.US, "%.1f", value) + UnitConversionUtil.getUnit());
    }

    /**
     * The totals of startTime..endTime; null when they could not be had.
     */
    public void updateData(MotionTotalResponse response, long startTime, long endTime) {
        // Results that arrive before the view exists are dropped.
        if (tvPeriod == null) return;
        tvPeriod.setText(label(startTime, endTime));
        showChart(startTime, response == null ? null : response.getSumListData());
        totalView.motiontotalRecordData(type(), response);
    }

    /**
     * A ride changed: the period shown is fetched again.
     */
    public void deleteRecord() {
        // Fetches again only while the view and the parent exist.
        if (tvPeriod != null && getParentFragment() != null) {
            request(false);
        }
    }

    protected static String date(long time, String pattern) {
        return AppUtils.timeToString(time, pattern);
    }
}
