/*
 * Shows a paged, pull-to-refresh list of the user's collected routes (route list type 3), ten rows
 * per request, with an optional filter on distance, ascent, route type and sort order. Setup is
 * deferred to onFragmentFirstVisible. There the adapter and click handlers are wired, an automatic
 * refresh is started and the fragment registers on the EventBus. Every load goes through
 * getRouteList, which reads pageNum and the filter fields and uses pageNum to decide whether a
 * response replaces the list or extends it. Collect and uncollect requests only post events, and
 * the list is changed afterwards by this class's own subscriber methods.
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

public class CollectRouteFragment extends BaseFragment {
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private RoadBookAdapter roadBookAdapter;

    /**
     * Page to request next. The value 1 means the next successful response replaces the whole
     * list. After a success it is set from the page number the server reports, so receiving page 2
     * of 5 leaves it at 3.
     */
    private int pageNum = 1;

    //列表用途 1=点击时选择路线，其他=打开路线详情
    private int type;

    /**
     * Sent only while isFilter is true, like the distance, ascent and sort fields below.
     */
    private int routeType;

    /**
     * Set by searchByCond and cleared by reSetFilter. While it is false the stored filter values
     * are kept but not sent.
     */
    private boolean isFilter;
    /**
     * Boxed, so a bound can be left null by the caller. It is copied into the request as given.
     */
    private Integer minDistance;
    private Integer maxDistance;

    private Integer minSlope;
    private Integer maxSlope;

    //排序条件
    private int sort;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // initView must run here so that srContent and rvContent exist before
        // onFragmentFirstVisible uses them.
        View view = inflater.inflate(R.layout.fm_collect_route, container, false);
        initView(view);
        return view;
    }

    /**
     * Read on every row tap rather than at setup, so a change takes effect on the next click.
     */
    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Setup happens here, not in onCreateView, and depends on the views found by initView.
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        roadBookAdapter = new RoadBookAdapter();
        // Registering view_collect as a child-click id sends taps on that view to the child
        // listener below instead of the row-click listener.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId()== R.id.view_collect){
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A collection count above zero is treated as collected, so the tap sends the
                    // opposite request. The row itself is only updated later, through the posted
                    // event.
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
                // In picking mode the tapped route is posted in a SelectLinkRoteEvent for
                // whichever subscriber is waiting, and no detail screen opens.
                RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                SelectLinkRoteEvent event = new SelectLinkRoteEvent();
                event.setRouteListInfo(routeListInfo);
                EventBus.getDefault().post(event);
                return;
            }
            RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
            Intent intent;
            // A mapType of 0 opens RouteDetailActivity and any other value opens the MapBox detail
            // screen. Both receive the same userId and routeId extras.
            if (routeViewModel.mapType == 0){
                intent = new Intent(getContext(), RouteDetailActivity.class);
            }else {
                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
            }
            intent.putExtra("userId",routeListInfo.getUserId());
            intent.putExtra("routeId",routeListInfo.getId());
            startActivity(intent);
        });
        rvContent.setAdapter(roadBookAdapter);
        closeDefaultAnimator(rvContent);
        // Load-more is switched on here but limited at the next setting, so a first page that does
        // not fill the screen does not trigger another request.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh restarts at page 1 so the result replaces the list. Load-more keeps
                // pageNum, which the last success already advanced to the next page.
                pageNum = 1;
                getRouteList();
            }

            @Override
            public void onLoadingMore() {
                getRouteList();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the refresh, which calls onRefreshing and thus makes the first request.
        srContent.autoRefresh();
        // EventBus throws if the same subscriber is registered twice, hence the check. It is
        // paired with the unregister in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The base request asks for list type 3, pageSize 10 and routeWhere 2. When the filter is on,
     * the bounds and route type are added and routeWhere is replaced by sort. With sort 1, for
     * example, the request carries routeWhere 1 instead of 2.
     */
    private void getRouteList(){
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        request.setRouteListType(3);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());
        request.setRouteWhere(2);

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
                        // Called first on both success and failure, so the refresh or load-more
                        // indicator stops even when no rows arrive.
                        srContent.refreshComplete(200);
                        if (selectRouteResponse!=null&& selectRouteResponse.getRows()!=null){
                            if (pageNum == 1){
                                roadBookAdapter.setList(selectRouteResponse.getRows());
                            }else {
                                roadBookAdapter.addData(selectRouteResponse.getRows());
                            }
                            // Paging ends when the served page reaches the total page count. For
                            // example, page 3 of 3 sets no-more-data and leaves pageNum unchanged.
                            // A result of 0 pages also ends paging, since 1 >= 0.
                            if (selectRouteResponse.getPageNum()>=selectRouteResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = selectRouteResponse.getPageNum()+1;
                            }
                        }
                        // Checked after both branches, so a null response or null rows on an empty
                        // list also shows the empty view.
                        if (roadBookAdapter.getData().size()==0){
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200);
                        showToast(getResString(msgId));
                        // A failed first page clears the list. A failed later page keeps the
                        // loaded rows and pageNum, so the next load-more asks for the same page
                        // again.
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
        pageNum = 1;
        getRouteList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delRouteEvent(DelRouteEvent event) {
        if (event==null){
            return;
        }
        // The row is removed at once for immediate feedback, and the list then reloads from page
        // 1. Only the first row with that id is touched.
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
        // Reloads from page 1 so that a newly collected route appears in this list.
        pageNum = 1;
        getRouteList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCollectRouteEvent(CancelCollectRouteEvent event) {
        if (event == null){
            return;
        }
        // An uncollected route no longer belongs in this list, so its row is removed and the list
        // reloads from page 1 so later pages stay in step. Only the first row with that id is removed.
        for (int i =0; i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId()== event.getId()){
                roadBookAdapter.remove(roadBookAdapter.getData().get(i));
                if (roadBookAdapter.getData().size() == 0){
                    roadBookAdapter.setEmptyView(R.layout.empty_route);
                }
                pageNum = 1;
                getRouteList();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteNameEvent(ModifyRouteNameEvent event) {
        if (event == null){
            return;
        }
        // Renames the matching row in place and redraws only that position, without a network
        // request.
        for (int i =0; i<roadBookAdapter.getData().size();i++){
            if (roadBookAdapter.getData().get(i).getId()== event.getId()){
                roadBookAdapter.getData().get(i).setName(event.getName());
                roadBookAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Shows the loading dialog until the request ends. On success, a CollectRouteEvent with the id
     * is posted, and collectRouteEvent here reloads the list. On failure, the dialog is hidden and
     * nothing else happens.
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
     * On success, the posted CancelCollectRouteEvent makes cancelCollectRouteEvent here remove the
     * row and reload. On failure, only the dialog is hidden.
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
     * Stores the filter, turns it on and reloads from page 1. The filter then stays in force for
     * refreshes, load-more and event-driven reloads until reSetFilter is called.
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
     * Only clears the flag. The stored values stay, but they are ignored until the next
     * searchByCond.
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
        // Unregisters together with the view, so subscriber methods no longer run against views
        // that are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
