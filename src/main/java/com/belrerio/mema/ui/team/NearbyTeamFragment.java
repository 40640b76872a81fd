/*
 * Lists teams near the coordinates held by LocationHelper, ten per page, with pull-to-refresh and
 * load-more. The refresh listener resets pageNum to 1 and the load-more listener keeps it, and
 * both then call getNearbyTeamList, which sends pageNum together with the coordinates and the
 * session. A reply replaces the list for page 1 and appends to it otherwise, then either advances
 * pageNum or marks that there is no more data. Five team-change EventBus events reset to page 1
 * and reload; registration happens on first visibility and is undone in onDestroyView.
 */
package com.belrerio.mema.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.TeamHomeActivity;
import com.belrerio.mema.adapter.TeamAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.TeamListQuery;
import com.belrerio.mema.network.bean.response.TeamResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.LocationHelper;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearbyTeamFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContentNearby;

    private TeamAdapter teamAdapter;

    /**
     * Next page to request, counted from 1; it is reset to 1 for a full reload and moved forward
     * only after a successful reply that is not the last page.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_nearby_team, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        teamAdapter = new TeamAdapter(R.layout.item_team);
        // Opens the team home page with the tapped item under the key team.
        teamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(getContext(), TeamHomeActivity.class);
                intent.putExtra("team", teamAdapter.getItem(position));
                startActivity(intent);
            }
        });

        rvContentNearby.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvContentNearby.setLayoutManager(new LinearLayoutManager(context));
        rvContentNearby.setAdapter(teamAdapter);

        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getNearbyTeamList();
            }

            @Override
            public void onLoadingMore() {
                getNearbyTeamList();
            }
        });

        // Load-more is suppressed while the rows do not fill the visible area.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        // The first page is fetched directly, without autoRefresh, so onRefreshing does not run
        // for it; pageNum is still 1 from its initializer.
        getNearbyTeamList();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getNearbyTeamList() {
        TeamListQuery teamListQuery = new TeamListQuery();
        // List type 1, page size 10 and the coordinates converted to strings make up the query;
        // the page number comes from pageNum.
        teamListQuery.setTeamListType(1);
        teamListQuery.setPageNum(pageNum);
        teamListQuery.setPageSize(10);
        teamListQuery.setLat(String.valueOf(LocationHelper.getInstance().getLatitude()));
        teamListQuery.setLon(String.valueOf(LocationHelper.getInstance().getLongitude()));
        teamListQuery.setSession(getSession());
        teamListQuery.setTeamNameId("");

        RetrofitUtils.getApiUrl().queryTeamInfo(teamListQuery)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamResponse>() {
                    @Override
                    public void onSuccess(TeamResponse info) {
                        srContent.refreshComplete(200L);
                        hideLoadingDialog();
                        // A null reply leaves both the list and pageNum as they were.
                        if (info != null) {
                            // Page 1 replaces the rows, so a refresh or an event reload drops
                            // stale entries; later pages are appended.
                            if (pageNum == 1) {
                                teamAdapter.setList(info.getRows());
                            } else {
                                teamAdapter.addData(info.getRows());
                            }

                            // Example: with pages 3, a reply for page 1 sets pageNum to 2 and
                            // keeps load-more on; the reply for page 3 sets no-more-data and
                            // pageNum stays at 3. The next page is derived from the page number in
                            // the reply, not from the local value.
                            if (info.getPageNum() >= info.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = info.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int subCode) {
                        // A failure ends the refresh and the dialog but leaves pageNum unchanged,
                        // so the next load-more asks for the same page again.
                        srContent.refreshComplete(200L);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Each event resets to page 1 before reloading, so the reply replaces the list instead of
     * being appended to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent updateTeamEvent) {
        pageNum = 1;
        getNearbyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delTeamEvent(DelTeamEvent delTeamEvent) {
        pageNum = 1;
        getNearbyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitTeamEvent(ExitTeamEvent exitTeamEvent) {
        pageNum = 1;
        getNearbyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent updateTeamPeopleEvent) {
        pageNum = 1;
        getNearbyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transTeamEvent(TransTeamEvent transTeamEvent) {
        pageNum = 1;
        getNearbyTeamList();
    }

    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContentNearby = view.findViewById(R.id.rv_content_nearby);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering pairs with the registration on first visibility, so events are no longer
        // delivered to this fragment after its view is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
