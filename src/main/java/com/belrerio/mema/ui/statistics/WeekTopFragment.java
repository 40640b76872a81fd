/*
 * Fills in the week-specific hooks of PeriodTopFragment. It builds a WeekTotalChartView whose
 * scrolls go to onScroll and snaps a Calendar back to its Monday. It also moves the Calendar n
 * whole weeks at a time and labels a range with the full start date and the month and day of the
 * end.
 */
package com.belrerio.mema.ui.statistics;

import android.view.View;

import com.belrerio.mema.customview.WeekTotalChartView;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;

import java.util.Calendar;
import java.util.List;

/**
 * Totals of one week, Monday to Sunday.
 */
public class WeekTopFragment extends PeriodTopFragment {
    private WeekTotalChartView chartView;

    @Override
    protected int type() {
        return 0;
    }

    @Override
    protected View createChart() {
        chartView = new WeekTotalChartView(context);
        chartView.setOnScrollListener(this::onScroll);
        return chartView;
    }

    @Override
    protected void showChart(long startTime, List<MotionTotalResponse.SumListData> list) {
        chartView.setData(startTime, list);
    }

    @Override
    protected void toFirstDay(Calendar c) {
        // Calendar counts Sunday as day 1: Sunday goes back six days, any other day to Monday.
        int day = c.get(Calendar.DAY_OF_WEEK);
        // For example, Wednesday is day 4, so it moves Monday (2) minus 4, which is back two days;
        // Sunday (1) alone needs the special case, because 2 - 1 would move it forward.
        c.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
    }

    @Override
    protected void step(Calendar c, int n) {
        // n can be negative to go back; each step is exactly seven calendar days from the current
        // Monday, so the Monday stays a Monday.
        c.add(Calendar.DAY_OF_MONTH, 7 * n);
    }

    @Override
    protected String label(long startTime, long endTime) {
        return date(startTime, "yyyy.MM.dd") + "-" + date(endTime, "MM.dd");
    }
}
