/*
 * Shows a paged, pull-to-refresh list of route books fetched with list type 2, and lets the user
 * collect, uncollect or open a route. onFragmentFirstVisible builds the adapter, wires the refresh
 * layout, starts the first load and registers with EventBus. getRouteList is the single loader,
 * and pageNum decides whether its result replaces or extends the list. Collect and uncollect
 * requests do not change rows directly: on success they post an event, and the subscriber methods
 * find the row by id and update it. A parent can narrow the list through searchByCond and clear
 * that with reSetFilter.
 */
package com.belrerio.mema.ui.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class MineRouteFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private RoadBookAdapter roadBookAdapter;

    /**
     * Next page to request. At 1 the next reply replaces the list, and at any higher value the
     * reply is appended. Refresh, filter changes and list-changing events reset it to 1, and only
     * a successful reply moves it forward.
     */
    private int pageNum = 1;
    //路书类型
    private int type;

    /**
     * When true, getRouteList sends the stored distance, ascent, route type and sort values; when
     * false they are kept but not sent. The Integer bounds may be null and are passed to the
     * request as given.
     */
    private boolean isFilter;
    private Integer minDistance;
    private Integer maxDistance;
    private Integer minSlope;
    private Integer maxSlope;
    private int routeType;
    //排序条件
    private int sort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_mine_route, container, false);
        initView(view);
        return view;
    }

    /**
     * Chooses what a row tap does: 1 posts the route as a selection event, and any other value,
     * including the default 0, opens the detail screen. Set it before the user can tap a row.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Everything the list needs is built here, not in onCreateView, so roadBookAdapter exists only
     * after this runs, and the other methods that touch it rely on that. EventBus registration
     * comes last, so no event reaches a handler while roadBookAdapter is still null.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        //初始化适配器
        roadBookAdapter = new RoadBookAdapter();
        // Without this id registration, onItemChildClick is never called for the collect view.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A collection value above zero means the route is already collected, so the
                    // tap undoes it; zero or below sends a collect request. The row itself changes
                    // only when the matching event comes back.
                    if (routeListInfo.getCollection() > 0) {
                        cancelCollect(routeListInfo.getId());
                    } else {
                        collect(routeListInfo.getId());
                    }
                }
            }
        });
        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Drops taps that isFastClick reports as too quick, so a double tap does not open two
            // detail screens or post two selections.
            if (isFastClick()) {
                return;
            }
            if (type == 1) {
                RouteListInfo item = roadBookAdapter.getItem(position);
                SelectLinkRoteEvent event = new SelectLinkRoteEvent();
                event.setRouteListInfo(item);
                EventBus.getDefault().post(event);
            } else {
                RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                //进入路书详情
                Intent intent;
                // mapType 0 opens RouteDetailActivity, and any other value opens the MapBox detail
                // screen; both receive the route id under the key routeId.
                if (routeViewModel.mapType == 0) {
                    intent = new Intent(getContext(), RouteDetailActivity.class);
                } else {
                    intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                }
                intent.putExtra("routeId", routeListInfo.getId());
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(roadBookAdapter);
        closeDefaultAnimator(rvContent);

        //设置刷新加载监听
        srContent.setDisableLoadMore(false);
        // Load-more pulls call getRouteList with the current pageNum, while a refresh first
        // rewinds it to 1 so the result replaces the list.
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

        //内容不满一屏时，禁止加载更多
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        //自动刷新数据
        srContent.autoRefresh();

        // The isRegistered check keeps a second run of this method from registering twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds one page request from the shared view model's location, the session and pageNum, with
     * a page size of 10.
     */
    private void getRouteList() {
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        request.setRouteListType(2);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());

        // routeWhere defaults to 2 here. With a filter active it is replaced by the chosen sort
        // value, and the distance, ascent and route type fields are added.
        request.setRouteWhere(2);
        if (isFilter) {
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
                    public void onSuccess(SelectRouteResponse o) {
                        // The indicator is closed before the rows are checked, so a null reply
                        // still ends the pull.
                        srContent.refreshComplete(200L);
                        if (o != null && o.getRows() != null) {
                            // Example: with pageNum 1 the rows are replaced; after a reply of page
                            // 1 of 3 pages, pageNum becomes 2 and the next load-more appends.
                            if (pageNum == 1) {
                                roadBookAdapter.setList(o.getRows());
                            } else {
                                roadBookAdapter.addData(o.getRows());
                            }

                            // When the reply's page reaches the page count, for example page 3 of
                            // 3, load-more is switched off and pageNum stays. Otherwise pageNum
                            // moves to one past the reply's page, taken from the server rather
                            // than the local count.
                            if (o.getPageNum() >= o.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = o.getPageNum() + 1;
                            }
                        }
                        // The empty layout is set only when no rows remain after the update.
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int message) {
                        srContent.refreshComplete(200L);
                        showToast(getResString(message));
                        // A failed first-page load clears the list. A failed later page keeps the
                        // rows already shown and leaves pageNum unchanged, so the next load-more
                        // retries the same page.
                        if (pageNum == 1) {
                            roadBookAdapter.setList(null);
                        }
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });

    }

    /**
     * Any update event rewinds to page 1 and reloads, replacing the list; the filter state is kept
     * as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent event) {
        pageNum = 1;
        getRouteList();
    }

    /**
     * Removes only the first row whose id matches, then resets pageNum so the reload replaces the
     * whole list from the server. If no row matches, nothing is removed and no reload happens.
     */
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

    /**
     * Sets collection to 1 on the first row with the event's id and redraws only that row, so the
     * collect icon flips without a reload. This fragment receives its own posted events as well as
     * those from elsewhere.
     */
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

    /**
     * Mirror of collectRouteEvent: the matching row's collection goes back to 0.
     */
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

    /**
     * Renames the first matching row in place and redraws it; rows not in the list are not
     * affected.
     */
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
     * Shows the loading dialog, sends an add request for the route, and on success posts
     * CollectRouteEvent with the id. On failure it only hides the dialog, so the row keeps its old
     * state.
     */
    private void collect(int routeId) {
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
                        CollectRouteEvent event = new CollectRouteEvent();
                        event.setId(routeId);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int message) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Same flow as collect, using the delete call and posting CancelCollectRouteEvent on success.
     */
    private void cancelCollect(int routeId) {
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
                    public void onFailure(int code, int message) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Stores the filter and reloads from page 1 at once. The reply handler uses roadBookAdapter
     * and srContent, so call this only after onFragmentFirstVisible has run.
     */
    public void searchByCond(Integer minDistance, Integer maxDistance, Integer minSlope, Integer maxSlope, int routeType, int sort) {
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
     * Turns the filter off and reloads page 1. The stored bounds stay in the fields but are not
     * sent until searchByCond sets isFilter again.
     */
    public void reSetFilter() {
        isFilter = false;
        pageNum = 1;
        getRouteList();
    }

    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    /**
     * Unregisters so events posted after the view is gone do not reach handlers that touch its
     * adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
