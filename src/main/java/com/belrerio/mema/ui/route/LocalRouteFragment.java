/*
 * Shows the user's locally stored routes as a paged list with pull-to-refresh and load-more, and
 * opens a route detail screen when an item is tapped. Rows come from DbUtils on the calling
 * thread, and no callback is involved. onFragmentFirstVisible sets up the adapter and refresh
 * listener, then calls autoRefresh to start the first load. Refresh, load-more and two EventBus
 * events all call getRouteList, which shares pageNum with them.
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailActivity;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.adapter.LocalRouteAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.eventbus.UpdateLocalRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalRouteFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private LocalRouteAdapter localRouteAdapter;

    /**
     * The next page to read, counting from 1; getRouteList turns it into the zero-based index that
     * DbUtils expects.
     */
    private int pageNum = 1;
    /**
     * Page size used both to count the pages and to read each page.
     */
    private final static int limit = 10;
    /**
     * 0 opens RouteDetailActivity and any other value opens RouteDetailMapBoxActivity; it stays 0
     * without arguments.
     */
    private int mapType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_local_route, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        srContent = rootView.findViewById(R.id.sr_content);
        rvContent = rootView.findViewById(R.id.rv_content);
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (getArguments() != null) {
            mapType = getArguments().getInt("mapType");
        }
        rvContent.setLayoutManager(new LinearLayoutManager(context));

        localRouteAdapter = new LocalRouteAdapter();
        localRouteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Maps the database entity to a RouteInfo so that both detail screens receive the
                // same type as the cloud list sends.
                RouteInfoEntity data = localRouteAdapter.getItem(position);
                RouteInfo routeInfo = new RouteInfo();
                // The route id is converted to long and then narrowed to int, so only its low 32
                // bits are kept.
                routeInfo.setId((int) ((long) data.getRouteId()));
                routeInfo.setRouteNo(data.getRouteNo());
                routeInfo.setName(data.getRouteName());
                routeInfo.setDesc(data.getDesc());
                routeInfo.setDistance(data.getDistance());
                routeInfo.setRoute(data.getRouteUrl());
                routeInfo.setRouteType(data.getRouteType());
                routeInfo.setCover(data.getCover());
                routeInfo.setCreateDate(data.getCreateDate());

                Intent intent;
                if (mapType == 0) {
                    intent = new Intent(getContext(), RouteDetailActivity.class);
                } else {
                    intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                }
                intent.putExtra("data", routeInfo);
                startActivity(intent);
            }
        });
        rvContent.setAdapter(localRouteAdapter);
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
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.autoRefresh();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 分页读取本地路线
     */
    private void getRouteList() {
        // The read below runs synchronously, so the indicator can be released before the query.
        srContent.refreshComplete(500);
        // Page count is the total rounded up. For example, 25 routes gives 2 full pages plus a
        // remainder of 5, so 3 pages; 0 routes gives 0 pages.
        int count = (int) DbUtils.getAllRoute(Constant.userId);
        int num = count % limit;
        int page = count / limit;
        if (num != 0) {
            page++;
        }
        // pageNum 1 reads index 0, so this is a zero-based page index.
        List<RouteInfoEntity> list = DbUtils.getRouteByPage(Constant.userId, pageNum - 1, limit);
        if (pageNum == 1) {
            localRouteAdapter.setList(list);
        } else {
            localRouteAdapter.addData(list);
        }
        // With 0 pages, pageNum 1 already meets the limit, so the list is marked as having no more
        // data. Otherwise pageNum moves forward only while pages remain.
        if (pageNum >= page) {
            srContent.setEnableNoMoreData(true);
        } else {
            srContent.setEnableNoMoreData(false);
            pageNum++;
        }
        if (localRouteAdapter.getData().size() == 0) {
            localRouteAdapter.setEmptyView(R.layout.empty_route);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRouteListEvent(UpdateRouteListEvent updateRouteListEvent) {
        // A route-list change reloads local data from the first page as well.
        pageNum = 1;
        getRouteList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocalRouteEvent(UpdateLocalRouteEvent updateLocalRouteEvent) {
        // Local route changes also reset the list to the first page.
        pageNum = 1;
        getRouteList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onFragmentFirstVisible, so that neither event handler
        // runs once the views are destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
