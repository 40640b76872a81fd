/*
 * Shows a paged list of the user's favorite ride records and opens a record's details when a row
 * is tapped. Each onResume and each pull-to-refresh resets to page 1 and calls queryFavoriteData,
 * while load-more calls it with the page number advanced by the previous success. The response
 * rows are flattened into CyclingRecord items, accumulated in cyclingRecordList and handed to the
 * adapter. An empty layout is shown whenever the adapter ends up with no data.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belrerio.mema.adapter.CyclingRecordAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.MotionInfoRequest;
import com.belrerio.mema.network.bean.response.MotionCyclingNodeResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class MyFavoritesActivity extends BaseActivity {

    private CommonTitleView ctvFavorites;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private List<CyclingRecord> cyclingRecordList;
    private CyclingRecordAdapter cyclingRecordAdapter;

    /**
     * Page number to request next: set to 1 on resume and refresh, advanced only by a successful
     * response that reports more pages.
     */
    private int pageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStateBarWhite();
        setContentView(R.layout.activity_my_favorites);

        initView();

        ctvFavorites.setBackClick(this);

        cyclingRecordList = new ArrayList<>();
        cyclingRecordAdapter = new CyclingRecordAdapter(this);
        // Taps arriving too quickly after another are dropped; otherwise the row's stored entity
        // supplies the id, name, type and competition flag for the details screen.
        cyclingRecordAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(isFastClick()){
                return;
            }
            MotionInfoEntity motionInfo = cyclingRecordAdapter.getItem(position).getRowsBean();
            Intent intent = new Intent(this, DetailsHomeActivity.class);
            intent.putExtra("motionId", motionInfo.getId());
            intent.putExtra("title", motionInfo.getMotionName());
            intent.putExtra("type", motionInfo.getMotionType());
            intent.putExtra("isCompetition",motionInfo.getIsCompetition());
            startActivity(intent);
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(cyclingRecordAdapter);
        // Keeps up to 20 off-screen row views, the same count as one requested page.
        rvContent.setItemViewCacheSize(20);
        // All item animation durations are zeroed and change animations turned off, so replacing
        // the list with setList redraws rows without animating.
        RecyclerView.ItemAnimator itemAnimator = rvContent.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            rvContent.setItemAnimator(itemAnimator);
        }

        // Refresh restarts from page 1, while load-more fetches whatever pageNum the last success
        // left.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                queryFavoriteData();
            }

            @Override
            public void onLoadingMore() {
                queryFavoriteData();
            }
        });
        // Load-more is disabled while the rows do not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次重新加载数据
        pageNum = 1;
        // This also reloads after returning from the details screen.
        showLoadingDialog();
        queryFavoriteData();
    }

    private void queryFavoriteData() {
        // Filters are fixed (competition "1", motion type 0, 20 per page, time type 5); only the
        // page number varies between calls.
        MotionInfoRequest motionInfoRequest = new MotionInfoRequest();
        motionInfoRequest.setIsCompetition("1");
        motionInfoRequest.setSession(Constant.session);
        motionInfoRequest.setPageNum(pageNum);
        motionInfoRequest.setMotionType(0);
        motionInfoRequest.setPageSize(20);
        motionInfoRequest.setTimeType(5);

        RetrofitUtils.getApiUrl().queryCyclinNodeList(motionInfoRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionCyclingNodeResponse>() {
                    @Override
                    public void onSuccess(MotionCyclingNodeResponse data) {
                        hideLoadingDialog();
                        // Ends whichever refresh or load-more indicator is active, whether or not
                        // data came back.
                        srContent.refreshComplete(200);

                        // A first-page response clears both the list and the adapter before
                        // parsing, so a refresh replaces rather than appends, and an empty first
                        // page leaves the screen empty.
                        if (pageNum == 1) {
                            cyclingRecordList.clear();
                            cyclingRecordAdapter.setList(null);
                        }

                        if (data != null) {
                            if (null != data.getRows() && data.getRows().size() != 0) {
                                if (pageNum == 1) {
                                    cyclingRecordList.clear();
                                }
                                // Flattens every row's motion list in order, skipping null lists;
                                // for example rows holding 3 and 2 entries yield 5 records.
                                List<MotionInfoEntity> list = new ArrayList<>();
                                for (int i = 0; i < data.getRows().size(); i++) {
                                    if (data.getRows().get(i).getMotionList() != null) {
                                        list.addAll(data.getRows().get(i).getMotionList());
                                    }
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    CyclingRecord record = new CyclingRecord();
                                    MotionInfoEntity motionInfoEntity = list.get(i);
                                    record.setRecordTypeRes(AppUtils.getMotionTypeIcon(motionInfoEntity.getMotionType()));

                                    // Falls back to the motion type's name resource when the
                                    // entity has no name or an empty one.
                                    if (null != motionInfoEntity.getMotionName() && !motionInfoEntity.getMotionName().isEmpty()) {
                                        record.setRecordTitle(motionInfoEntity.getMotionName());
                                    } else {
                                        record.setRecordTitle(getResString(AppUtils.getMotionTypeName(motionInfoEntity.getMotionType())));
                                    }
                                    // A time type of "0" is formatted with timeToString and
                                    // TIME_PATTERN_1, any other value with zeroTimeToString and
                                    // TIME_PATTERN_2.
                                    if ("0".equals(motionInfoEntity.getTimeType())) {
                                        record.setRecordDate(AppUtils.timeToString(motionInfoEntity.getMotionDate(), Config.TIME_PATTERN_1));
                                    } else {
                                        record.setRecordDate(AppUtils.zeroTimeToString(motionInfoEntity.getMotionDate(), Config.TIME_PATTERN_2));
                                    }
                                    UnitBean unitBean = UnitConversionUtil.distanceSetting(motionInfoEntity.getDistance());
                                    record.setDistance(unitBean.getValue());
                                    record.setDistanceUnit(unitBean.getUnit());
                                    record.setActiveTime(UnitConversionUtil.timeToHMS(motionInfoEntity.getActiveTime()));

                                    // The stored average speed is divided by 10.0 before unit
                                    // conversion, for example 253 becomes 25.3.
                                    UnitBean speedBean = UnitConversionUtil.speedSetting(motionInfoEntity.getAvgSpeed() / 10.0);
                                    record.setSpeed(speedBean.getValue());
                                    record.setSpeedUnit(speedBean.getUnit());

                                    record.setRouteImageUrl(motionInfoEntity.getRouteImg());
                                    // Rows are never headers here, and the entity is kept so the
                                    // click handler can read it.
                                    record.setHeader(false);
                                    record.setRowsBean(motionInfoEntity);
                                    cyclingRecordList.add(record);
                                }
                                // The adapter gets the whole accumulated list, meaning page 1 plus
                                // every appended page.
                                cyclingRecordAdapter.setList(cyclingRecordList);
                            }

                            // When the response page is the last one, load-more shows no more
                            // data; otherwise the next page follows the returned one, for example
                            // page 1 of 3 sets pageNum to 2.
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }

                        // Applies to both a refresh with no rows and a null response.
                        if (cyclingRecordAdapter.getData().size() == 0) {
                            cyclingRecordAdapter.setEmptyView(R.layout.empty_favorites);
                        }

                    }

                    @Override
                    public void onFailure(int errMsgRes, int errCode) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        // A failed first page empties the adapter; a failed later page keeps the
                        // loaded rows and leaves pageNum unchanged, so the next load-more retries
                        // the same page.
                        if (pageNum == 1) {
                            cyclingRecordAdapter.setList(null);
                        }
                        if (cyclingRecordAdapter.getData().size() == 0) {
                            cyclingRecordAdapter.setEmptyView(R.layout.empty_favorites);
                        }
                    }
                });
    }

    private void initView() {
        ctvFavorites = findViewById(R.id.ctv_favorites);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }
}
