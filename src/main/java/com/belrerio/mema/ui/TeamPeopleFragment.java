/*
 * Lists the members of one team from the local database and lets the user promote or remove a
 * member. The host must call setTeamId before the fragment first becomes visible. At that point
 * the first-visible hook uses the id to check whether the current user leads the team and to load
 * the member rows. Row buttons write the change to the database and post UpdateTeamPeopleEvent.
 * This fragment, which is itself subscribed, then reloads the full list for the team.
 */
package com.belrerio.mema.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.TeamPeopleDetailAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamPeopleFragment extends BaseFragment {

    private RecyclerView rvContent;
    private TeamPeopleDetailAdapter teamPeopleDetailAdapter;

    /**
     * Stays 0 unless setTeamId runs before onFragmentFirstVisible; in that case every query here
     * runs for team 0.
     */
    private long teamId;
    private boolean isTeamLeader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_people, container, false);
        initView(view);
        return view;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        TeamPeopleEntity teamPeopleEntity = DbUtils.queryTeamPeopleList(teamId, getUserId());
        // Role 0 marks the leader. A missing membership row, or any other role such as 1 written
        // by setManager, leaves isTeamLeader false.
        if (teamPeopleEntity != null && teamPeopleEntity.getRole() == 0) {
            isTeamLeader = true;
        }

        List<TeamPeopleEntity> teamPeopleList = DbUtils.queryTeamPeopleList(teamId);
        teamPeopleDetailAdapter = new TeamPeopleDetailAdapter(R.layout.item_team_people_detail, teamPeopleList);
        teamPeopleDetailAdapter.setTeamLeader(isTeamLeader);
        // Child clicks are delivered only for the ids registered here; the listener below then
        // tells the two buttons apart by view id.
        teamPeopleDetailAdapter.addChildClickViewIds(R.id.tv_set_manager, R.id.tv_delete);
        teamPeopleDetailAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_set_manager) {
                    setManager(position);
                } else if (view.getId() == R.id.tv_delete) {
                    delUser(position);
                }
            }
        });

        rvContent.addItemDecoration(new ItemDecorationPowerful(LinearLayoutCompat.VERTICAL, getResColor(R.color.color_f2f3f5), dipToPx(1f), dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(teamPeopleDetailAdapter);
        // Registered after the adapter exists, because updateTeamPeopleEvent calls setList on it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setManager(int position) {
        TeamPeopleEntity teamPeopleEntity = teamPeopleDetailAdapter.getItem(position);
        // Role 1 is written onto the adapter's own item and saved. The visible refresh comes from
        // the event handler re-querying, not from this in-place change.
        teamPeopleEntity.setRole(1);
        DbUtils.saveTeamPeople(teamPeopleEntity);
        EventBus.getDefault().post(new UpdateTeamPeopleEvent());
    }

    private void delUser(int position) {
        TeamPeopleEntity teamPeopleEntity = teamPeopleDetailAdapter.getItem(position);
        DbUtils.delTeamPeople(teamPeopleEntity);
        // Posting instead of refreshing directly also notifies any other subscriber to this event;
        // this fragment's own handler re-reads the members for teamId.
        EventBus.getDefault().post(new UpdateTeamPeopleEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent event){
        List<TeamPeopleEntity> teamPeopleList = DbUtils.queryTeamPeopleList(teamId);
        teamPeopleDetailAdapter.setList(teamPeopleList);
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
