/*
 * Shows a paged list of offline events fetched with dataSource 2 and the device's last known
 * coordinates, with pull-to-refresh, load-more and a tap on a row opening its detail screen.
 * onCreateView only binds the two views; the adapter, listeners, first fetch and EventBus
 * registration wait for onFragmentFirstVisible. Every fetch goes through getData, which reads the
 * shared pageNum field to choose between replacing and appending rows, and advances it after a
 * successful page. Pull-to-refresh and UpdateActivityEvent both reset pageNum to 1 before
 * fetching, and the subscription is removed in onDestroyView.
 */
package com.belrerio.mema.ui.event_offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.TeamAtDetailActivity;
import com.belrerio.mema.adapter.OfflineEventAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.OfflineActivityRequest;
import com.belrerio.mema.network.bean.response.ActivityResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.LocationHelper;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 附近线下活动
 */
public class NearbyOfflineEventFragment extends BaseFragment {
    /**
     * Next page to request, 1-based; it is 1 exactly when the next response should replace the
     * list instead of being appended.
     */
    private int pageNum = 1;
    private OfflineEventAdapter offlineEventAdapter;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_nearby_offline_event, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        offlineEventAdapter = new OfflineEventAdapter(R.layout.item_offline_event);
        offlineEventAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position is the adapter row index; the detail screen gets the item's id under
                // the "activity_id" extra.
                ActivitySummaryInfo activitySummaryInfo = offlineEventAdapter.getItem(position);
                Intent intent = new Intent(getContext(), TeamAtDetailActivity.class);
                intent.putExtra("activity_id", activitySummaryInfo.getId());
                startActivity(intent);
            }
        });
        // 设置分割线
        rvContent.addItemDecoration(new ItemDecorationPowerful(DividerItemDecoration.VERTICAL, getResColor(R.color.transparent), dipToPx(8)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(offlineEventAdapter);

        // Initial page load; the refresh listener is attached only after this call.
        getData();

        srContent.setOnRefreshListener(new RefreshingListenerAdapter(){
            @Override
            public void onRefreshing() {
                // Reset so onSuccess replaces the rows instead of appending to the current ones.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Uses pageNum as left by the last successful response, which already points at
                // the following page.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        OfflineActivityRequest offlineActivityRequest = new OfflineActivityRequest();
        offlineActivityRequest.setPageNum(pageNum);
        // Ten rows per page; the pageNum and pages fields of the response decide whether more
        // remain.
        offlineActivityRequest.setPageSize(10);
        offlineActivityRequest.setSession(getSession());
        offlineActivityRequest.setDataSource(2);
        // Latitude and longitude are each sent only when non-null, so a request may carry both,
        // one or neither.
        if (LocationHelper.getInstance().getLatitude1() != null) {
            offlineActivityRequest.setLat(String.valueOf(LocationHelper.getInstance().getLatitude1()));
        }
        if (LocationHelper.getInstance().getLongitude1() != null) {
            offlineActivityRequest.setLon(String.valueOf(LocationHelper.getInstance().getLongitude1()));
        }

        RetrofitUtils.getApiUrl().selectRecomdTeamActivityList(offlineActivityRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse ret) {
                        // Ends the refresh or load-more indicator; the failure path does the same,
                        // so the spinner never stays up.
                        srContent.refreshComplete(200);
                        if (ret != null) {
                            // pageNum still holds the page that was requested, so 1 means a fresh
                            // load.
                            if (pageNum == 1) {
                                offlineEventAdapter.setList(ret.getRows());
                            } else {
                                offlineEventAdapter.addData(ret.getRows());
                            }
                            // Example: a response for page 2 of 5 clears the no-more-data flag and
                            // sets pageNum to 3; page 5 of 5 sets the flag and leaves pageNum at
                            // 5.
                            if (ret.getPageNum() >= ret.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = ret.getPageNum() + 1;
                            }
                        }
                        // Applied after every response so the placeholder layout shows whenever
                        // the list has no rows.
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }

                    @Override
                    public void onFailure(int errorCode, int requestCode) {
                        srContent.refreshComplete(200);
                        // A failed first page empties the list; a failed later page keeps the
                        // shown rows and leaves pageNum as it was, so the next load-more asks for
                        // the same page again.
                        if (pageNum == 1) {
                            offlineEventAdapter.setList(null);
                        }
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent updateActivityEvent) {
        // Delivered on the main thread; reloads from page 1 so the list reflects the change.
        pageNum = 1;
        getData();
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because registration happens only once onFragmentFirstVisible has run.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
