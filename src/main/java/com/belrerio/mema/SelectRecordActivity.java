/*
 * Lets the user pick cycling records to merge: it pages through the server's mergeable ride list,
 * groups the rides under month header rows, and hands the selection on to SortMergeRecordActivity.
 * Records come from queryMergeCyclinList in pages of ten. onlineCycleList collects every
 * server-built row across pages and is appended in full to the adapter's list on each response.
 * The adapter callback writes the current selection into the shared RecordData.mergeList, which
 * the Next button, the summary line and the EventBus handlers all read. A MergeOkEvent closes the
 * screen; the subscriber is registered in onCreate and unregistered in onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.SelectRecordAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.MergeOkEvent;
import com.belrerio.mema.eventbus.UpdateSelectRecordEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.MotionInfoRequest;
import com.belrerio.mema.network.bean.response.MotionCyclingNodeResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectRecordActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private TextView tvNext;

    private TextView tvMsg;
    /**
     * Page number sent with the next request; reset to 1 on pull-to-refresh and set to the
     * response's page plus one while more pages remain.
     */
    private int pageNum = 1;
    /**
     * List backing the adapter; server-built entries (those whose row id is above zero) are
     * stripped and re-added on every response, while any other entries are kept in front.
     */
    private List<CyclingRecord> cyclingRecordList;
    private SelectRecordAdapter selectRecordAdapter;
    /**
     * Every header and ride row built from server data since the last first-page answer; it grows
     * across pages and is cleared only when page 1 is answered.
     */
    private List<CyclingRecord> onlineCycleList = new ArrayList<>();
    /**
     * Shared selection holder looked up by motionId; its mergeList is what the Next check, the
     * summary line and the next screen read.
     */
    private RecordData recordData;
    /**
     * Created on first use by showCommonDialog and reused for every later message.
     */
    private CommonTipDialog commonTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_record);
        initView();


        // A missing extra gives 0; the same id is forwarded to SortMergeRecordActivity so both
        // screens look up the same RecordData.
        long motionId = getIntent().getLongExtra("motionId", 0);
        recordData = recordViewModel.getRecordData(motionId);
        // Cleared so a selection left over from an earlier visit does not count toward the limits
        // or the Next check.
        recordData.mergeList.clear();

        ctvTitle.setBackClick(this);
        cyclingRecordList = new ArrayList<>();
        selectRecordAdapter = new SelectRecordAdapter(cyclingRecordList);
        selectRecordAdapter.setCallBack(new SelectRecordAdapter.CallBack() {
            @Override
            public void onOutDistance() {
                // The cap in the message uses the same fixed value 2000000 * 10 as the summary
                // line, formatted for display by distanceSetting111.
                UnitBean unitBean = UnitConversionUtil.distanceSetting111(2000000 * 10);

                String format = String.format(getResString(R.string.max_merge_distance), unitBean.getValue() + unitBean.getUnit());
                showCommonDialog(format);
            }

            @Override
            public void onSel(List<CyclingRecord> list) {
                // Sums the raw row distances of the selection, converts only the total for
                // display, and shows count/50 and total/cap; for example, three selected rides
                // show 3/50.
                double totalDis = 0;
                for (CyclingRecord cyclingRecord : list) {
                    totalDis += cyclingRecord.getRowsBean().getDistance();
                }
                UnitBean unitBeanMax = UnitConversionUtil.distanceSetting111(2000000 * 10);
                UnitBean unitBean = UnitConversionUtil.distanceSetting(totalDis);

                String sb = getResString(R.string.amount) +
                        "：" +
                        list.size() +
                        "/50" +
                        getResString(R.string.item) + "  " +
                        getResString(R.string.mileage) +
                        "：" +
                        unitBean.getValue() + "/" + unitBeanMax.getValue() +
                        unitBean.getUnit();
                tvMsg.setText(sb);
                // Replaces the shared selection with the adapter's list, so the Next check and
                // updateSelectRecordEvent see the same entries.
                recordData.mergeList = list;
            }

            @Override
            public void onOutCount() {
                showCommonDialog(String.format(getResString(R.string.max_merge_count), 50));
            }
        });
        // Initial summary before any selection: the list is still empty here, so it reads 0/50 and
        // a 0.00 mileage against the cap.
        UnitBean unitBeanMax = UnitConversionUtil.distanceSetting111(2000000 * 10);
        String sb = getResString(R.string.amount) +
                "：" +
                cyclingRecordList.size() +
                "/50" +
                getResString(R.string.item) + "  " +
                getResString(R.string.mileage) +
                "：" +
                "0.00/" + unitBeanMax.getValue() +
                unitBeanMax.getUnit();
        tvMsg.setText(sb);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(selectRecordAdapter);
        // Load-more is turned on here, but the setting after the listener turns it off while the
        // list does not fill the view.
        srContent.setDisableLoadMore(false);
        // Refresh restarts paging from page 1; load-more reuses pageNum, which onSuccess has
        // already advanced.
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                listCyclingInfo();
            }

            @Override
            public void onLoadingMore() {
                listCyclingInfo();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        selectRecordAdapter.setEmptyView(R.layout.empty_home);
        // Requests the first page; the adapter shows empty_home until rows arrive.
        listCyclingInfo();
        tvNext.setOnClickListener(v -> {
            // A merge needs at least two selected records; with fewer, the minimum-count dialog is
            // shown and nothing else happens.
            if (recordData.mergeList.size() < 2) {
                showCommonDialog(getResString(R.string.min_merge_count));
                return;
            }

            // Navigation is skipped whenever isFastClick() returns true.
            if (!isFastClick()) {
                Intent intent = new Intent(getContext(), SortMergeRecordActivity.class);
                intent.putExtra("motionId", motionId);
                startActivity(intent);
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Requests page pageNum with a page size of 10 and isCompetition "0"; success and failure both
     * end the refresh animation and hide the loading dialog.
     */
    private void listCyclingInfo() {
        MotionInfoRequest motionInfoRequest = new MotionInfoRequest();
        motionInfoRequest.setSession(getSession());
        motionInfoRequest.setPageNum(pageNum);
        motionInfoRequest.setPageSize(10);
        motionInfoRequest.setIsCompetition("0");
        RetrofitUtils.getApiUrl()
                .queryMergeCyclinList(motionInfoRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionCyclingNodeResponse>() {
                    @Override
                    public void onSuccess(MotionCyclingNodeResponse response) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        // Drops every server-built entry, headers included since they carry their
                        // first ride's row, because the whole onlineCycleList is appended again
                        // below; without this step earlier pages would appear twice.
                        List<CyclingRecord> needDeleteList = new ArrayList<>();
                        for (CyclingRecord cyclingRecord : cyclingRecordList) {
                            if (cyclingRecord.getRowsBean().getId() > 0) {
                                needDeleteList.add(cyclingRecord);
                            }
                        }
                        if (needDeleteList.size() > 0) {
                            cyclingRecordList.removeAll(needDeleteList);
                        }
                        // A first-page answer starts the collection over, as a refresh does.
                        if (pageNum == 1) {
                            onlineCycleList.clear();
                        }
                        if (response != null) {
                            if (response.getRows() != null) {
                                List<MotionInfoEntity> list = new ArrayList<>();
                                // Flattens each month group into one list and stamps every ride
                                // with its group's month string and monthly totals, so a header
                                // row can be built from any ride.
                                for (int i = 0; i < response.getRows().size(); i++) {
                                    MotionCyclingNodeResponse.Rows row = response.getRows().get(i);
                                    List<MotionInfoEntity> rowsBeans = row.getMotionList();
                                    String date = row.getMotionDate();
                                    if (rowsBeans != null && !rowsBeans.isEmpty()) {
                                        for (int j = 0; j < rowsBeans.size(); j++) {
                                            MotionInfoEntity bean = rowsBeans.get(j);
                                            bean.setMotionDateMonth(date);
                                            bean.setSumDistance(row.getSumDistance());
                                            bean.setSumTime(row.getSumTime());
                                            bean.setSumMotion(row.getSumMotion());
                                            bean.getMergeData();
                                        }
                                    }
                                    if (rowsBeans != null)
                                        list.addAll(rowsBeans);
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    MotionInfoEntity itemBean = list.get(i);
                                    // A header goes before a ride when nothing has been collected
                                    // yet, when the ride has no month, or when its month differs
                                    // from the last collected entry's month; consecutive rides of
                                    // one month share one header, even across pages.
                                    if (onlineCycleList.size() == 0 || list.get(i).getMotionDateMonth() == null || (!(list.get(i).getMotionDateMonth().equals(onlineCycleList.get(onlineCycleList.size() - 1).getRowsBean().getMotionDateMonth())))) {
                                        CyclingRecord cyclingRecord = new CyclingRecord();
                                        cyclingRecord.setHeader(true);
                                        String monthTitle = "";

                                        try {
                                            if (itemBean.getMotionDateMonth() != null) {
                                                // The month string is split after four characters:
                                                // for example, "202403" gives year 2024 and month 3,
                                                // titled "2024/03" outside a Chinese locale, or with
                                                // the localized separator and month suffix in one.
                                                if (AppUtils.isChinese()) {
                                                    monthTitle = itemBean.getMotionDateMonth().substring(0, 4) + getString(R.string.ranking_central) + itemBean.getMotionDateMonth().substring(4) + getString(R.string.month);
                                                } else {
                                                    monthTitle = itemBean.getMotionDateMonth().substring(0, 4) + "/" + itemBean.getMotionDateMonth().substring(4);
                                                }

                                                int year = Integer.parseInt(itemBean.getMotionDateMonth().substring(0, 4));
                                                int month = Integer.parseInt(itemBean.getMotionDateMonth().substring(4));
                                                cyclingRecord.setYear(year);
                                                cyclingRecord.setMonth(month);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        cyclingRecord.setMonthTitle(monthTitle);
                                        cyclingRecord.setRowsBean(itemBean);
                                        // The header carries the monthly totals copied from its
                                        // first ride.
                                        cyclingRecord.setSumD(itemBean.getSumDistance());
                                        cyclingRecord.setSumT(itemBean.getSumTime());
                                        cyclingRecord.setSumC(itemBean.getSumMotion());
                                        onlineCycleList.add(cyclingRecord);
                                    }
                                    CyclingRecord record = new CyclingRecord();
                                    record.setRecordTypeRes(AppUtils.getMotionTypeIcon(itemBean.getMotionType()));
                                    // A null or empty name falls back to the localized name of the
                                    // motion type.
                                    if (itemBean.getMotionName() != null && !itemBean.getMotionName().isEmpty()) {
                                        record.setRecordTitle(itemBean.getMotionName());
                                    } else {
                                        record.setRecordTitle(getResString(AppUtils.getMotionTypeName(itemBean.getMotionType())));
                                    }
                                    // timeType "0" is formatted with timeToString and
                                    // TIME_PATTERN_1; any other value, null included, uses
                                    // zeroTimeToString with TIME_PATTERN_2.
                                    if ("0".equals(itemBean.getTimeType())) {
                                        record.setRecordDate(AppUtils.timeToString(itemBean.getMotionDate(), Config.TIME_PATTERN_1));
                                    } else {
                                        record.setRecordDate(AppUtils.zeroTimeToString(itemBean.getMotionDate(), Config.TIME_PATTERN_2));
                                    }
                                    UnitBean unitBean = UnitConversionUtil.distanceSetting(itemBean.getDistance());
                                    record.setDistance(unitBean.getValue());
                                    record.setDistanceUnit(unitBean.getUnit());
                                    record.setActiveTime(UnitConversionUtil.timeToHMS(itemBean.getActiveTime()));

                                    // Average speed is divided by 10.0 before conversion, so a raw
                                    // value of 255 is converted as 25.5.
                                    UnitBean unitBeanAvg = UnitConversionUtil.speedSetting(itemBean.getAvgSpeed() / 10.0);
                                    record.setSpeed(unitBeanAvg.getValue());
                                    record.setSpeedUnit(unitBeanAvg.getUnit());
                                    record.setRouteImageUrl(itemBean.getRouteImg());
                                    record.setHeader(false);
                                    record.setRowsBean(itemBean);
                                    onlineCycleList.add(record);
                                }

                                // Appends the full collected list after the kept entries, then
                                // hands the list to the adapter.
                                cyclingRecordList.addAll(onlineCycleList);
                                selectRecordAdapter.setList(cyclingRecordList);

                            }
                            // If the returned page is the last one or beyond, load-more is marked
                            // as exhausted; otherwise the next request asks for the following
                            // page.
                            if (response.getPageNum() >= response.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = response.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, int errorRes) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        showToast(getResString(errorRes));
                        // Only error code 1005 on the first page removes the server-built entries
                        // from the shown list; onlineCycleList is left as it was, and any other
                        // failure keeps the current rows.
                        if (errCode == 1005) {
                            if (pageNum == 1) {
                                List<CyclingRecord> needDeleteList = new ArrayList<>();
                                for (CyclingRecord cyclingRecord : cyclingRecordList) {
                                    if (cyclingRecord.getRowsBean().getId() > 0) {
                                        needDeleteList.add(cyclingRecord);
                                    }
                                }
                                if (needDeleteList.size() > 0) {
                                    cyclingRecordList.removeAll(needDeleteList);
                                }
                                selectRecordAdapter.setList(cyclingRecordList);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Reuses one dialog, reapplying the content, close and confirm settings and replacing the
     * confirm listener on each call, so only the latest message shows.
     */
    private void showCommonDialog(String format) {
        if (commonTipDialog == null) {
            commonTipDialog = new CommonTipDialog(this);
        }
        commonTipDialog.setContent(format);
        commonTipDialog.setNoClose();
        commonTipDialog.setConfirmText();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        srContent = findViewById(R.id.sr_content);
        tvNext = findViewById(R.id.tv_next);
        tvMsg = findViewById(R.id.tv_msg);
    }

    /**
     * Posted when the selection changes elsewhere; redraws the rows and recomputes the summary
     * from recordData.mergeList instead of the adapter callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSelectRecordEvent(UpdateSelectRecordEvent updateSelectRecordEvent) {
        selectRecordAdapter.notifyDataSetChanged();
        double totalDis = 0;
        for (CyclingRecord cyclingRecord : recordData.mergeList) {
            totalDis += cyclingRecord.getRowsBean().getDistance();
        }
        UnitBean unitBean = UnitConversionUtil.distanceSetting(totalDis);
        UnitBean unitBeanMax = UnitConversionUtil.distanceSetting111(2000000 * 10);
        String sb = getResString(R.string.amount) +
                "：" +
                recordData.mergeList.size() +
                "/50" +
                getResString(R.string.item) + "  " +
                getResString(R.string.mileage) +
                "：" +
                unitBean.getValue() + "/" + unitBeanMax.getValue() +
                unitBean.getUnit();
        tvMsg.setText(sb);
    }

    /**
     * The merge finished on a later screen, so this picker closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mergeOkEvent(MergeOkEvent mergeOkEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes the reused tip dialog, if one was created, along with the screen.
        closeDialogSafety(commonTipDialog);
    }
}
