/*
 * Lists routes near the user's position from the shared view model, using list type 5, in pages of
 * 10 with pull-to-refresh and load-more. onFragmentFirstVisible sets up the adapter and its click
 * handlers, the refresh listener and EventBus registration, then triggers the first load.
 * getRouteList is the only loader, and pageNum decides whether a reply replaces or extends the
 * rows. Collecting works as a round trip: the request's success posts an event, and the matching
 * subscriber updates the row by id. searchByCond and reSetFilter let a caller switch the filter on
 * or off.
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

public class NearbyRouteFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private RoadBookAdapter roadBookAdapter;

    /**
     * Page number for the next request. At 1 a reply replaces all rows, and above 1 it is
     * appended. Only a successful reply moves it forward.
     */
    private int pageNum = 1;
    //路书类型
    private int type;

    /**
     * Gates the filter fields in getRouteList. The boxed bounds can be null and reach the request
     * unchanged.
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
        View view = inflater.inflate(R.layout.fm_nearby_route, container, false);
        initView(view);
        return view;
    }

    /**
     * Type 1 turns a row tap into a SelectLinkRoteEvent carrying the row. Anything else, the
     * default 0 included, opens the route's detail screen.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Setup lives here rather than in onCreateView, so roadBookAdapter stays null until this runs.
     * EventBus registration is done last so the handlers never see it null.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        //初始化适配器
        roadBookAdapter = new RoadBookAdapter();
        // Taps on the collect view reach onItemChildClick only because its id is registered here.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A collection value above 0 means collected, so the tap cancels; otherwise it
                    // collects. The icon updates later through the event handlers, not here.
                    if (routeListInfo.getCollection() > 0) {
                        cancelCollect(routeListInfo.getId());
                    } else {
                        collect(routeListInfo.getId());
                    }
                }
            }
        });
        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores a tap that isFastClick flags, so rapid taps do not start the detail screen
            // or post the selection more than once.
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
                // The map type picks the default detail screen for 0 and the MapBox one otherwise.
                if (routeViewModel.mapType == 0) {
                    intent = new Intent(getContext(), RouteDetailActivity.class);
                } else {
                    intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                }
                // Both the route owner's user id and the route id go to the detail screen as
                // extras.
                intent.putExtra("userId", routeListInfo.getUserId());
                intent.putExtra("routeId", routeListInfo.getId());
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(roadBookAdapter);
        closeDefaultAnimator(rvContent);

        //设置刷新加载监听
        srContent.setDisableLoadMore(false);
        // Refresh rewinds pageNum to 1 before loading; load-more reuses the value the last reply
        // left.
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

        // Guards against a second register call for the same object, which EventBus does not
        // allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sends one request for the page in pageNum, with the user's latitude and longitude from
     * routeViewModel and the session.
     */
    private void getRouteList() {
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        request.setRouteListType(5);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());

        // Default routeWhere is 1 in this list. An active filter overrides it with sort and adds
        // the range and route type fields.
        request.setRouteWhere(1);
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
                        // Runs first so the header or footer stops even when the reply has no
                        // rows.
                        srContent.refreshComplete(200L);
                        if (o != null && o.getRows() != null) {
                            // Page 1 replaces the adapter data; later pages are appended after
                            // what is shown.
                            if (pageNum == 1) {
                                roadBookAdapter.setList(o.getRows());
                            } else {
                                roadBookAdapter.addData(o.getRows());
                            }

                            // Trace: a reply of page 2 with 2 pages turns load-more off and keeps
                            // pageNum; page 1 of 2 leaves load-more on and sets pageNum to 2.
                            if (o.getPageNum() >= o.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = o.getPageNum() + 1;
                            }
                        }
                        // The empty layout is shown only when the adapter has no rows at all.
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int message) {
                        srContent.refreshComplete(200L);
                        showToast(getResString(message));
                        // Only a failed first page wipes the rows. A failed later page keeps them
                        // and pageNum, so another load-more asks for the same page again.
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
     * Reloads page 1 on any update event, keeping whichever filter is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent event) {
        pageNum = 1;
        getRouteList();
    }

    /**
     * Drops the first row with the deleted id and shows the empty layout if that left none, then
     * reloads page 1 to replace the list. A delete for a route not listed here changes nothing.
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
     * Marks the first row with the event's id as collected and redraws just that row. Events
     * posted by this fragment's own collect call come back here too.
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
     * Clears the collected mark on the matching row the same way.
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
     * Copies the new name into the first row with that id and redraws it; no request is made.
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
     * On success, notifies every subscriber, this fragment included, through CollectRouteEvent. On
     * failure only the dialog is hidden and the row is unchanged.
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
     * Removes the collection through deleteRouteCollect and posts CancelCollectRouteEvent on
     * success; failures only hide the dialog.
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
     * Saves the filter, turns it on and loads page 1 straight away. The reply handler uses the
     * adapter and refresh layout, so this must not be called before onFragmentFirstVisible.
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
     * Switches the filter off and reloads page 1. The saved values are kept but unused until the
     * next searchByCond.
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
     * Stops event delivery once the view is destroyed, since every handler works on this view's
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
