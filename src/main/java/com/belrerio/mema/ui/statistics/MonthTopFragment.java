/*
 * The monthly version of PeriodTopFragment: type 1, periods that start on day 1 and step by whole
 * months, a yyyy.MM label, and MonthTotalChartView as the chart, whose scrolling goes to onScroll.
 */
package com.belrerio.mema.ui.statistics;

import android.view.View;

import com.belrerio.mema.customview.MonthTotalChartView;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;

import java.util.Calendar;
import java.util.List;

/**
 * Totals of one calendar month.
 */
public class MonthTopFragment extends PeriodTopFragment {
    private MonthTotalChartView chartView;

    @Override
    protected int type() {
        return 1;
    }

    @Override
    protected View createChart() {
        chartView = new MonthTotalChartView(context);
        chartView.setOnScrollListener(this::onScroll);
        return chartView;
    }

    @Override
    protected void showChart(long startTime, List<MotionTotalResponse.SumListData> list) {
        chartView.setData(startTime, list);
    }

    @Override
    protected void toFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    protected void step(Calendar c, int n) {
        c.add(Calendar.MONTH, n);
    }

    @Override
    protected String label(long startTime, long endTime) {
        // Only the start month is shown, so endTime is not used.
        return date(startTime, "yyyy.MM");
    }
}
