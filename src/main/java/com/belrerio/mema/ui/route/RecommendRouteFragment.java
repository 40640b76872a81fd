/*
 * Shows a paged list of recommended routes in a pull-to-refresh RecyclerView, loaded near
 * routeViewModel's myLat and myLon and optionally narrowed by filter values that searchByCond
 * stores and reSetFilter switches off. pageNum is the shared paging state. Pull-to-refresh, filter
 * changes and the update and delete events reset it to 1 so the next response replaces the list.
 * Load-more requests whatever page the last successful response left in it. Tapping a row's
 * collect view calls the server and, on success, posts an EventBus event that this fragment also
 * receives, so the row updates through the same handler used for changes made on other screens.
 * Views are found in onCreateView, everything else is wired in onFragmentFirstVisible, and the
 * EventBus registration made there is removed in onDestroyView.
 */
package com.belrerio.mema.ui.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.adapter.RoadBookAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.CancelCollectRouteEvent;
import com.belrerio.mema.eventbus.CollectRouteEvent;
import com.belrerio.mema.eventbus.DelRouteEvent;
import com.belrerio.mema.eventbus.ModifyRouteNameEvent;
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

public class RecommendRouteFragment extends BaseFragment {

    private RecyclerView rvContent;
    private RoadBookAdapter roadBookAdapter;
    private ClassicSmoothRefreshLayout srContent;
    /**
     * Next page to request, counting from 1. It only advances in onSuccess, and only when the
     * response reports more pages.
     */
    private int pageNum = 1;
    /**
     * While false, getRouteList sends none of the filter fields below, so values stored by an
     * earlier searchByCond are kept but ignored.
     */
    private boolean isFilter;
    /**
     * Boxed, so a bound passed as null to searchByCond is stored and forwarded as null.
     */
    private Integer minDistance;
    private Integer maxDistance;
    private Integer minSlope;
    private Integer maxSlope;
    private int routeType;
    private int sort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onFragmentFirstVisible dereferences rvContent and srContent, so initView has to find
        // them here first.
        View view = inflater.inflate(R.layout.fm_recommend_route, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // roadBookAdapter is first assigned here. The refresh listener and the EventBus handlers
        // all use it, which is why they are attached after this line.
        roadBookAdapter = new RoadBookAdapter();
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A collection value above zero is treated as already collected, so the tap
                    // removes it. Zero or below adds it instead.
                    if (routeListInfo.getCollection() > 0) {
                        cancelCollect(routeListInfo.getId());
                    } else {
                        collect(routeListInfo.getId());
                    }
                }
            }
        });
        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores a rapid repeat tap so the detail screen is not opened twice.
            if (isFastClick()) return;
            RouteListInfo info = roadBookAdapter.getItem(position);
            Intent intent;
            // Either mapType value starts RouteDetailMapBoxActivity. The route's owner id and
            // route id travel as extras.
            if (routeViewModel.mapType == 0) {
                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
            } else {
                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
            }
            intent.putExtra("userId", info.getUserId());
            intent.putExtra("routeId", info.getId());
            startActivity(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(roadBookAdapter);
        closeDefaultAnimator(rvContent);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {

            @Override
            public void onRefreshing() {
                // Setting pageNum back to 1 makes onSuccess replace the list with setList instead
                // of appending.
                pageNum = 1;
                getRouteList();
            }

            @Override
            public void onLoadingMore() {
                // Requests the page stored by the last successful response. After a failure
                // pageNum is unchanged, so the same page is asked for again.
                getRouteList();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the refresh state, which triggers onRefreshing and so loads the first page.
        srContent.autoRefresh();
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds the list request from the current location, pageNum and, when isFilter is set, the
     * stored filter, then applies the response to the adapter on the main thread.
     */
    private void getRouteList() {
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        // Type 1 selects this list, fetched ten rows per page.
        request.setRouteListType(1);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());
        if(isFilter){
            request.setMaxDistance(maxDistance);
            request.setMinDistance(minDistance);
            request.setMinAscent(minSlope);
            request.setMaxAscent(maxSlope);
            request.setRouteType(routeType);
            request.setRouteWhere(sort);
        }
        RetrofitUtils.getApiUrl()
                .selectRouteList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<SelectRouteResponse>() {
                    @Override
                    public void onSuccess(SelectRouteResponse result) {
                        // The refresh or load-more indicator is stopped before the result is
                        // checked, so it also stops when the response is null or has no rows.
                        srContent.refreshComplete(200L);
                        // A null result or null rows leaves both the list and pageNum untouched.
                        if (result != null && result.getRows() != null) {
                            if (pageNum == 1) {
                                roadBookAdapter.setList(result.getRows());
                            } else {
                                roadBookAdapter.addData(result.getRows());
                            }
                            // The next page comes from the server's pageNum, not the local one.
                            // Example: a response with pageNum 2 and pages 3 sets pageNum to 3. A
                            // later response with pageNum 3 meets pages 3, so "no more data" is
                            // shown and pageNum stays 3.
                            if (result.getPageNum() >= result.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = result.getPageNum() + 1;
                            }
                        }
                        // Checked after either branch, so an empty first page or a null response
                        // on an empty list still shows the empty layout.
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200L);
                        showToast(getResString(msgId));
                        // Only a failed first-page load clears the list. A failed load-more keeps
                        // the rows already shown.
                        if (pageNum == 1) {
                            roadBookAdapter.setList(null);
                        }
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent event) {
        pageNum = 1;
        getRouteList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delRouteEvent(DelRouteEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.remove(roadBookAdapter.getData().get(i));
                    if (roadBookAdapter.getData().size() == 0) {
                        roadBookAdapter.setEmptyView(R.layout.empty_route);
                    }
                    pageNum = 1;
                    getRouteList();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collectRouteEvent(CollectRouteEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.getData().get(i).setCollection(1);
                    roadBookAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCollectRouteEvent(CancelCollectRouteEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.getData().get(i).setCollection(0);
                    roadBookAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteNameEvent(ModifyRouteNameEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.getData().get(i).setName(event.getName());
                    roadBookAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
    /**
     * The row is only changed once the server confirms, through the CollectRouteEvent that this
     * fragment receives in collectRouteEvent. On failure the dialog closes and the row stays as it
     * was.
     */
    private void collect(int routeId){
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl()
                .addRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        CollectRouteEvent event = new CollectRouteEvent();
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
     * Mirrors collect, using the delete call and CancelCollectRouteEvent, which
     * cancelCollectRouteEvent handles here.
     */
    private void cancelCollect(int routeId){
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl()
                .deleteRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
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
     * Stores the filter and reloads from page 1. These values stay in effect for later refreshes
     * and load-more until reSetFilter runs.
     */
    public void searchByCond(Integer minDistance, Integer maxDistance, Integer minSlope, Integer maxSlope, int routeType, int sort){
        this.isFilter = true;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.minSlope = minSlope;
        this.maxSlope = maxSlope;
        this.routeType = routeType;
        this.sort= sort;
        pageNum =1;
        getRouteList();
    }
    /**
     * Only clears the flag; the stored bounds stay but are no longer sent. The reload starts again
     * from page 1.
     */
    public void reSetFilter(){
        this.isFilter = false;
        pageNum =1;
        getRouteList();
    }
    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onFragmentFirstVisible. The check avoids unregistering
        // when the fragment was never first visible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
