/*
 * Shows one month's ride totals and its per-day ride counts. One Calendar, month, is shared by the
 * previous and next buttons and by every request. getCalendarData asks the server for the first to
 * the last day of that month. It then fills the summary line and the day list from the response.
 */
package com.belrerio.mema.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.MotionRequest;
import com.belrerio.mema.network.bean.response.MotionCalendarResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Calendar;

/**
 * Calendar of one month: its totals and the days with rides, with the ride count of each day.
 */
public class CalendarFragment extends BaseFragment {
    /**
     * Kept on day 1 of the month shown, so adding months never lands on a day the month lacks.
     */
    private final Calendar month = Calendar.getInstance();
    private TextView tvMonth;
    private TextView tvSum;
    private final BaseQuickAdapter<MotionCalendarResponse.DayConut, BaseViewHolder> dayAdapter =
            new BaseQuickAdapter<MotionCalendarResponse.DayConut, BaseViewHolder>(R.layout.item_calendar_day) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, MotionCalendarResponse.DayConut day) {
                    // motionDate reads as yyyyMMdd, e.g. 20250303.
                    String date = String.valueOf(day.getMotionDate());
                    if (date.length() == 8) {
                        // E.g. 20250303 becomes 2025.03.03, and text of any other length is shown
                        // unchanged.
                        date = date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6);
                    }
                    holder.setText(R.id.tv_day, date);
                    holder.setText(R.id.tv_count, getString(R.string.screens_ride_count, day.getMotionCount()));
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_calendar, container, false);
        tvMonth = view.findViewById(R.id.tv_month);
        tvSum = view.findViewById(R.id.tv_sum);
        RecyclerView rvDay = view.findViewById(R.id.rv_day);
        rvDay.setLayoutManager(new LinearLayoutManager(context));
        rvDay.setAdapter(dayAdapter);
        view.findViewById(R.id.tv_prev).setOnClickListener(v -> {
            // Each tap moves one month and fetches that month again.
            month.add(Calendar.MONTH, -1);
            getCalendarData();
        });
        view.findViewById(R.id.tv_next).setOnClickListener(v -> {
            month.add(Calendar.MONTH, 1);
            getCalendarData();
        });
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without this, stepping from the 31st would clamp to the 28th of February, and every
        // later month would then start on the 28th.
        month.set(Calendar.DAY_OF_MONTH, 1);
        getCalendarData();
    }

    private void getCalendarData() {
        Calendar end = (Calendar) month.clone();
        // getActualMaximum gives the real length of the month, e.g. 29 for a leap-year February.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        tvMonth.setText(AppUtils.timeToString(month.getTimeInMillis(), "yyyy.MM"));
        MotionRequest request = new MotionRequest();
        request.setMotionType(0);
        request.setDataType(3);
        request.setTimeZone(DateUtils.getCurrentTimeZone());
        request.setSession(getSession());
        request.setStartDate(AppUtils.timeToString(month.getTimeInMillis(), Config.DEFAULT_PATTERN));
        request.setEndDate(AppUtils.timeToString(end.getTimeInMillis(), Config.DEFAULT_PATTERN));
        // The loading dialog is hidden in both the success and the failure callback.
        showLoadingDialog();
        RetrofitUtils.getApiUrl().queryCalendarData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionCalendarResponse>() {
                    @Override
                    public void onSuccess(MotionCalendarResponse response) {
                        hideLoadingDialog();
                        MotionCalendarResponse.CyclingSumData sum = response == null ? null : response.getCyclingSumData();
                        // A missing response or missing totals are shown from an empty
                        // CyclingSumData instead, so the summary line is always set.
                        if (sum == null) {
                            sum = new MotionCalendarResponse.CyclingSumData();
                        }
                        UnitBean distance = UnitConversionUtil.distanceSetting(sum.getSumDistance());
                        tvSum.setText(getString(R.string.screens_calendar_sum, sum.getSumMotion(),
                                distance.getValue() + distance.getUnit(), UnitConversionUtil.timeToHM(sum.getSumTime())));
                        // The list receives null when there was no response.
                        dayAdapter.setList(response == null ? null : response.getDayConut());
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }
}
