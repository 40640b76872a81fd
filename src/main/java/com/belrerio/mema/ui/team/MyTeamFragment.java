/*
 * Shows the teams the current user belongs to in a pull-to-refresh list, and falls back to a
 * create-team entry when there are none. On first visibility it wires up the create entry, the
 * adapter and the refresh listener, then starts an automatic refresh whose listener calls
 * getMyTeamList. That request sends the session, and its callbacks end the refresh and then either
 * fill the adapter or show the create entry. Five team-change EventBus events rerun the same
 * request, so any of them reloads the whole list; registration comes after setup and is undone in
 * onDestroyView.
 */
package com.belrerio.mema.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.TeamCreateActivity;
import com.belrerio.mema.TeamHomeActivity;
import com.belrerio.mema.adapter.MyTeamAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTeamFragment extends BaseFragment {

    /**
     * Entry that opens team creation; it is visible only after an empty or null result or failure
     * code 1005, and hidden once teams load.
     */
    private RelativeLayout viewAddTeam;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    /**
     * Created in onFragmentFirstVisible, before the first request is started, so the network
     * callbacks and item clicks find it set.
     */
    private MyTeamAdapter myTeamAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_my_team, container, false);
        // Views are looked up here so that onFragmentFirstVisible can use the fields.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        viewAddTeam.setOnClickListener(view -> {
            jumpPage(TeamCreateActivity.class);
        });

        myTeamAdapter = new MyTeamAdapter(R.layout.item_my_team);
        // Opens the team home page with the tapped TeamInfo under the key team; putExtra accepts
        // it only because TeamInfo is Serializable or Parcelable.
        myTeamAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getContext(), TeamHomeActivity.class);
            intent.putExtra("team", myTeamAdapter.getItem(position));
            startActivity(intent);
        });

        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(myTeamAdapter);

        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getMyTeamList();
            }
        });

        // Load-more is turned off entirely because the request returns the whole list with no
        // paging.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.setDisableLoadMore(true);

        // autoRefresh drives the first load through onRefreshing, so the initial fetch goes
        // through the same path as a manual pull.
        srContent.autoRefresh();

        // The isRegistered guard stops EventBus from throwing when the same subscriber would
        // register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests the full team list for the current session; each result replaces the adapter
     * contents rather than appending to them.
     */
    private void getMyTeamList() {
        SessionRequest request = new SessionRequest();
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectUserTeamList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<TeamInfo>>() {
                    @Override
                    public void onSuccess(List<TeamInfo> infos) {
                        // The refresh is ended before the result is checked, so the indicator also
                        // stops for empty results.
                        srContent.refreshComplete(200L);
                        // A null or empty result clears the list and shows the create-team entry.
                        if (infos != null && infos.size() > 0) {
                            myTeamAdapter.setList(infos);
                            viewAddTeam.setVisibility(View.GONE);
                        } else {
                            myTeamAdapter.setList(null);
                            viewAddTeam.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, int subCode) {
                        srContent.refreshComplete(200L);
                        // Only failure code 1005 resets the screen to the empty state; any other
                        // failure keeps the list already shown.
                        if (code == 1005) {
                            myTeamAdapter.setList(null);
                            viewAddTeam.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Each of these main-thread subscribers simply reloads the list, so after any team change the
     * adapter shows what the server now returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent updateTeamEvent) {
        getMyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delTeamEvent(DelTeamEvent delTeamEvent) {
        getMyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitTeamEvent(ExitTeamEvent exitTeamEvent) {
        getMyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent updateTeamPeopleEvent) {
        getMyTeamList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transTeamEvent(TransTeamEvent transTeamEvent) {
        getMyTeamList();
    }

    private void initView(View view) {
        viewAddTeam = view.findViewById(R.id.view_add_team);
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onFragmentFirstVisible, so events are
        // no longer delivered once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
