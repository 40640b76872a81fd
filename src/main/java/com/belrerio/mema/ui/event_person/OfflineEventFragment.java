/*
 * Shows the signed-in user's team activities as a paged list that can be refreshed and extended
 * from the server. onCreateView binds the views, and onFragmentFirstVisible then builds the
 * adapter, attaches the listeners, starts the first load and registers for EventBus.
 * Pull-to-refresh, load-more and UpdateActivityEvent all go through getData, and the shared
 * pageNum decides whether a response replaces the list or is appended to it. The EventBus
 * registration is removed again in onDestroyView.
 */
package com.belrerio.mema.ui.event_person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineEventFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private OfflineEventAdapter offlineEventAdapter;
    /**
     * The 1-based page that getData will request next; it starts at 1, so the first response
     * replaces the list.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_offline_event, container, false);

        initView(view);

        return view;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        offlineEventAdapter = new OfflineEventAdapter(R.layout.item_offline_event);
        // A tap opens the detail screen with the id of the tapped activity under the key
        // "activity_id".
        offlineEventAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ActivitySummaryInfo info = offlineEventAdapter.getItem(position);
                Intent intent=new Intent(getContext(),TeamAtDetailActivity.class);
                intent.putExtra("activity_id",info.getId());
                startActivity(intent);
            }
        });
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(offlineEventAdapter);
        getData();
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Going back to page 1 makes the response replace the list rather than be appended
                // to it.
                pageNum=1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // pageNum was already moved on by the last successful response, so this call asks
                // for the following page.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests ten rows of page pageNum. With pages=3, a response for page 1 sets pageNum to 2.
     * After page 3 arrives, 3 >= 3 turns on no-more-data and pageNum stays at 3.
     */
    private void getData() {
        OfflineActivityRequest request=new OfflineActivityRequest();
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectUserTeamActivityList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse data) {
                        // Stops the running refresh or load-more indicator before the rows are
                        // handled.
                        srContent.refreshComplete(200);
                        if (data != null) {
                            if (pageNum == 1) {
                                offlineEventAdapter.setList(data.getRows());
                            } else {
                                offlineEventAdapter.addData(data.getRows());
                            }
                            // Using >= also covers a result with zero pages: 1 >= 0 marks no more
                            // data.
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        // The empty layout is set after every response, and the adapter shows it
                        // only while the list holds no rows.
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }

                    @Override
                    public void onFailure(int reCode, int statCode) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list so the empty layout appears. A
                        // failed later page keeps the rows already loaded and leaves pageNum as it
                        // was, so the next load-more asks for the same page again.
                        if (pageNum == 1) offlineEventAdapter.setList(null);
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent event){
        pageNum=1;
        getData();
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
