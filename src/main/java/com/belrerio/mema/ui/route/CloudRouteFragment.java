/*
 * Shows the signed-in user's routes from the server as a paged list with pull-to-refresh and
 * load-more, and opens a route detail screen when an item is tapped. Setup is deferred to
 * onFragmentFirstVisible, which builds the adapter and refresh listener and then calls autoRefresh
 * to start the first load. Refresh, load-more and UpdateRouteListEvent all go through
 * getRouteList, which shares the pageNum field with them. A refresh or event resets pageNum to 1,
 * while a successful response moves it forward.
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

import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailActivity;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.adapter.CloudRouteAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.CloudRouteInfo;
import com.belrerio.mema.network.bean.request.GetRoutListRequest;
import com.belrerio.mema.network.bean.response.RideRouteResponse;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudRouteFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private CloudRouteAdapter cloudRouteAdapter;
    /**
     * The next page to ask for, counting from 1; it is reset to 1 before a reload and advanced
     * only after a successful response.
     */
    private int pageNum = 1;
    /**
     * 0 opens RouteDetailActivity and any other value opens RouteDetailMapBoxActivity; it stays 0
     * when no arguments were supplied.
     */
    private int mapType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_cloud_route, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (getArguments() != null) {
            mapType = getArguments().getInt("mapType");
        }
        rvContent.setLayoutManager(new LinearLayoutManager(context));

        cloudRouteAdapter = new CloudRouteAdapter();
        // Copies the server item into a RouteInfo so that both detail screens receive the same
        // type under the "data" extra; taps that ClickUtil reports as fast clicks are ignored.
        cloudRouteAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            CloudRouteInfo routeInfo = cloudRouteAdapter.getItem(position);
            RouteInfo data = new RouteInfo();
            data.setId(routeInfo.getId());
            data.setRouteNo(routeInfo.getRouteNo());
            data.setName(routeInfo.getName());
            data.setDesc(routeInfo.getDesc());
            data.setDistance(routeInfo.getDistance());
            data.setRoute(routeInfo.getRoute());
            data.setRouteType(routeInfo.getRouteType());
            data.setCover(routeInfo.getCover());
            data.setCreateDate(routeInfo.getCreateDate());

            Intent intent;
            if (mapType == 0) {
                intent = new Intent(getContext(), RouteDetailActivity.class);
            } else {
                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
            }
            intent.putExtra("data", data);
            startActivity(intent);
        });
        rvContent.setAdapter(cloudRouteAdapter);
        // A zero change duration makes item updates show at once instead of running the default
        // change animation.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }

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
        // Stops load-more from firing while a short first page does not yet fill the list.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.autoRefresh();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 获取云端路线列表
     */
    private void getRouteList() {
        GetRoutListRequest routListRequest = new GetRoutListRequest();
        // Asks for page pageNum, with 10 rows per page, for the current session.
        routListRequest.setCollection(0);
        routListRequest.setPageNum(pageNum);
        routListRequest.setPageSize(10);
        routListRequest.setSession(Constant.session);

        RetrofitUtils.getApiUrl().routeList(routListRequest)
                .compose(RxHelper.observableToMain(this))
                .subscribe(new MyObserver<RideRouteResponse>() {
                    @Override
                    public void onSuccess(RideRouteResponse rideRouteResponse) {
                        // Called first in both callbacks so the refresh or load-more indicator
                        // always stops, whatever the response holds.
                        srContent.refreshComplete(500);
                        if (rideRouteResponse != null && rideRouteResponse.getRows() != null) {
                            //向适配器添加数据
                            if (pageNum == 1) {
                                cloudRouteAdapter.setList(rideRouteResponse.getRows());
                            } else {
                                cloudRouteAdapter.addData(rideRouteResponse.getRows());
                            }

                            //判断是否还有更多数据
                            if (rideRouteResponse.getPageNum() >= rideRouteResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = rideRouteResponse.getPageNum() + 1;
                            }
                        }
                        // Also reached when the response or its rows are null, so an empty first
                        // load still shows the empty layout.
                        if (cloudRouteAdapter.getData().size() == 0) {
                            cloudRouteAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        srContent.refreshComplete(500);
                        showToast(getResString(errorCode));
                        // A failed first page clears any stale rows. A failed load-more keeps the
                        // loaded rows and leaves pageNum unchanged, so the next load-more asks for
                        // the same page again.
                        if (pageNum == 1) {
                            cloudRouteAdapter.setList(null);
                        }
                        if (cloudRouteAdapter.getData().size() == 0) {
                            cloudRouteAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });
    }

    private void initView(View rootView) {
        srContent = rootView.findViewById(R.id.sr_content);
        rvContent = rootView.findViewById(R.id.rv_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent updateRouteListEvent) {
        // Any UpdateRouteListEvent reloads from the first page, with the result replacing the
        // current list.
        pageNum = 1;
        getRouteList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onFragmentFirstVisible, so that no events reach this
        // fragment once its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
