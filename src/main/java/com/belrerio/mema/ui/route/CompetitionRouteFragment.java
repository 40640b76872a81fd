/*
 * Shows a paged, pull-to-refresh list of routes of list type 6, ten rows per request, with an
 * optional distance, ascent, route type and sort filter. Tapping a row either posts the route for
 * picking or opens its detail screen. setup, loading and event handling are wired in
 * onFragmentFirstVisible, and all loads go through getRouteList. Each load is numbered, and only
 * the latest one may touch the list, so overlapping refreshes, filter changes and event reloads
 * cannot mix their results. Collect and uncollect events flip the row's flag in place, while
 * delete and update events reload from page 1.
 */
package com.belrerio.mema.ui.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailActivity;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.adapter.RoadBookAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.CancelCollectRouteEvent;
import com.belrerio.mema.eventbus.CollectRouteEvent;
import com.belrerio.mema.eventbus.DelRouteEvent;
import com.belrerio.mema.eventbus.ModifyRouteNameEvent;
import com.belrerio.mema.eventbus.SelectLinkRoteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.RouteListInfo;
import com.belrerio.mema.network.bean.request.RouteCollectRequest;
import com.belrerio.mema.network.bean.request.SelectRouteRequest;
import com.belrerio.mema.network.bean.response.SelectRouteResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompetitionRouteFragment extends BaseFragment {
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private RoadBookAdapter roadBookAdapter;

    /**
     * Page to request next. It is set from the server's reported page plus one after a non-final
     * page, and reset to 1 whenever the list should be replaced.
     */
    private int pageNum = 1;

    //最近一次列表请求的序号，较早请求的结果不再处理
    private int requestSeq;

    //列表用途 1=点击时选择路线，其他=打开路线详情
    private int type;

    private int routeType;

    /**
     * Set by searchByCond and cleared by reSetFilter. While it is false the stored values below
     * are not sent.
     */
    private boolean isFilter;
    private Integer minDistance;
    private Integer maxDistance;

    private Integer minSlope;
    private Integer maxSlope;

    //排序条件
    private int sort;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run here because onFragmentFirstVisible uses srContent and rvContent
        // directly.
        View view = inflater.inflate(R.layout.fm_competition_route, container, false);
        initView(view);
        return view;
    }

    /**
     * Read on each row tap, so it may change at any time.
     */
    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        roadBookAdapter = new RoadBookAdapter();
        // Routes taps on view_collect to the child listener instead of the row listener.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect){
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A positive collection count is treated as collected, and the tap sends the
                    // opposite request. The row is refreshed later by the event handlers.
                    if (routeListInfo.getCollection()>0){
                        cancelCollect(routeListInfo.getId());
                    }else {
                        collect(routeListInfo.getId());
                    }
                }
            }
        });
        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // When isFastClick reports a repeated tap, the click is ignored.
            if (isFastClick()){
                return;
            }
            //选择路线
            if (type == 1){
                // In picking mode the route is posted as a SelectLinkRoteEvent and the method
                // returns before any detail screen opens.
                RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                SelectLinkRoteEvent event = new SelectLinkRoteEvent();
                event.setRouteListInfo(routeListInfo);
                EventBus.getDefault().post(event);
                return;
            }
            RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
            Intent intent;
            // A mapType of 0 opens RouteDetailActivity and any other value opens the MapBox
            // screen, both with userId and routeId extras.
            if (routeViewModel.mapType == 0){
                intent = new Intent(getContext(), RouteDetailActivity.class);
            }else {
                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
            }
            intent.putExtra("userId",routeListInfo.getUserId());
            intent.putExtra("routeId",routeListInfo.getId());
            startActivity(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(roadBookAdapter);
        closeDefaultAnimator(rvContent);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getRouteList();
            }

            @Override
            public void onLoadingMore() {
                getRouteList();
            }
        });
        // Together with the line above, this allows load-more only once the list fills the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Triggers onRefreshing, which issues the first request with pageNum 1.
        srContent.autoRefresh();
        // Avoids the exception EventBus throws on a second registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getRouteList(){
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        // List type 6 with base routeWhere 1. When the filter is on, routeWhere is overwritten
        // with sort and the bounds are added.
        request.setRouteListType(6);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        // Each call takes a new number and its callbacks act only if no later call has started.
        // For example, if a refresh takes 4 and a filter change then takes 5, a late response for
        // 4 is dropped, and only 5 updates the list and stops the indicator.
        final int seq = ++requestSeq;
        request.setSession(getSession());
        request.setRouteWhere(1);

        if (isFilter){
            request.setMaxDistance(maxDistance);
            request.setMinDistance(minDistance);
            request.setMinAscent(minSlope);
            request.setMaxAscent(maxSlope);
            request.setRouteType(routeType);
            request.setRouteWhere(sort);
        }
        RetrofitUtils.getApiUrl().selectRouteList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<SelectRouteResponse>() {
                    @Override
                    public void onSuccess(SelectRouteResponse selectRouteResponse) {
                        // A stale response also leaves pageNum and the no-more-data flag
                        // untouched, so paging state always comes from the latest request.
                        if (seq != requestSeq){
                            return;
                        }
                        // Stops the indicator on every current response, including ones without
                        // rows.
                        srContent.refreshComplete(200);
                        if (selectRouteResponse!=null&& selectRouteResponse.getRows()!=null){
                            if (pageNum == 1){
                                roadBookAdapter.setList(selectRouteResponse.getRows());
                            }else {
                                roadBookAdapter.addData(selectRouteResponse.getRows());
                            }
                            // For example, if page 2 of 4 arrives, pageNum becomes 3. If page 4 of
                            // 4 arrives, no-more-data is set and pageNum is left as it is.
                            if (selectRouteResponse.getPageNum()>=selectRouteResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = selectRouteResponse.getPageNum()+1;
                            }
                        }
                        // Also covers a null response on an empty list.
                        if (roadBookAdapter.getData().size()==0){
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // A superseded failure shows no toast and does not clear the list.
                        if (seq != requestSeq){
                            return;
                        }
                        srContent.refreshComplete(200);
                        showToast(getResString(msgId));
                        // Only a failed first page empties the list. A failed later page keeps the
                        // rows and pageNum for a retry.
                        if (pageNum == 1){
                            roadBookAdapter.setList(null);
                        }
                        if (roadBookAdapter.getData().size()==0){
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent event) {
        // Reloads from page 1 with whatever filter is currently active.
        pageNum = 1;
        getRouteList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delRouteEvent(DelRouteEvent event) {
        if (event==null){
            return;
        }
        // Removes the first row with the deleted id at once, then reloads page 1 so later pages
        // stay aligned with the server.
        for (int i = 0;i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId() == event.getId()){
                roadBookAdapter.remove(roadBookAdapter.getData().get(i));
                if (roadBookAdapter.getData().size()==0){
                    roadBookAdapter.setEmptyView(R.layout.empty_route);
                }
                pageNum = 1;
                getRouteList();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collectRouteEvent(CollectRouteEvent event) {
        if (event == null){
            return;
        }
        for (int i =0; i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId()== event.getId()){
                // Marks the row as collected and redraws only that row. The row stays in this list
                // and no request is made.
                roadBookAdapter.getData().get(i).setCollection(1);
                roadBookAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCollectRouteEvent(CancelCollectRouteEvent event) {
        if (event == null){
            return;
        }
        for (int i =0; i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId()== event.getId()){
                // Clears the flag in place. The row remains, because this list does not consist
                // only of collected routes.
                roadBookAdapter.getData().get(i).setCollection(0);
                roadBookAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteNameEvent(ModifyRouteNameEvent event) {
        if (event == null){
            return;
        }
        for (int i =0; i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId()== event.getId()){
                // Updates the name locally and redraws that position, without reloading.
                roadBookAdapter.getData().get(i).setName(event.getName());
                roadBookAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The loading dialog covers the request. On success, the posted CollectRouteEvent reaches
     * collectRouteEvent here and any other subscriber. On failure, only the dialog is hidden.
     */
    private void collect(int routeId){
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().addRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        CollectRouteEvent collectRouteEvent = new CollectRouteEvent();
                        collectRouteEvent.setId(routeId);
                        EventBus.getDefault().post(collectRouteEvent);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * On success, the posted CancelCollectRouteEvent clears the row's flag through
     * cancelCollectRouteEvent. On failure, nothing but the dialog changes.
     */
    private void cancelCollect(int routeId){
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().deleteRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        CancelCollectRouteEvent event = new CancelCollectRouteEvent();
                        event.setId(routeId);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Saves the filter, enables it and restarts from page 1. The new request number makes any load
     * still in flight irrelevant.
     */
    public void searchByCond(Integer minDistance,Integer maxDistance,
                             Integer minSlope,Integer maxSlope,
                             int routeType,
                             int sort){
        isFilter = true;

        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.minSlope = minSlope;
        this.maxSlope = maxSlope;
        this.routeType = routeType;
        this.sort = sort;
        pageNum = 1;
        getRouteList();
    }

    /**
     * Turns the filter off without clearing the stored values, then reloads page 1.
     */
    public void reSetFilter(){
        isFilter = false;
        pageNum = 1;
        getRouteList();
    }

    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the views are destroyed, matching the registration in
        // onFragmentFirstVisible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
