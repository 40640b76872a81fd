/*
 * Lists the teams stored in the local database and opens a team's home screen when a row is
 * tapped. onCreateView only inflates the layout and binds views. Listeners, the adapter and the
 * EventBus subscription are set up later, in the first-visible hook from BaseFragment. After that,
 * an update, delete or exit team event re-queries every team and replaces the adapter's list on
 * the main thread, until onDestroyView unsubscribes.
 */
package com.belrerio.mema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.CreateTeamActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.TeamHomeActivity;
import com.belrerio.mema.adapter.TeamAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.TeamInfoEntity;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamFragment extends BaseFragment {

    private RecyclerView rvContent;
    private TeamAdapter teamAdapter;

    private TextView tvAddTeam;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team, container, false);
        // Only binds views here; the code that uses them waits for onFragmentFirstVisible, so both
        // fields must be set before that hook runs.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvAddTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage(CreateTeamActivity.class);
            }
        });

        List<TeamInfoEntity> teamList = DbUtils.queryAllTeamList();
        teamAdapter = new TeamAdapter(R.layout.item_team, teamList);
        teamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(getContext(), TeamHomeActivity.class);
                // The tapped team reaches the next screen only through this "id" extra, so the key
                // must match the one the receiving activity reads.
                intent.putExtra("id", teamAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(teamAdapter);
        // Registration comes after the adapter is created because every handler calls setList on
        // it. The guard avoids the exception EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View view) {
        tvAddTeam = view.findViewById(R.id.tv_add_team);
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent event){
        // Each handler reloads the whole list instead of patching one row, because the event's
        // contents are not used; all three handlers behave the same way.
        List<TeamInfoEntity> teamList = DbUtils.queryAllTeamList();
        teamAdapter.setList(teamList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delTeamEvent(DelTeamEvent event){
        List<TeamInfoEntity> teamList = DbUtils.queryAllTeamList();
        teamAdapter.setList(teamList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitTeamEvent(ExitTeamEvent event){
        List<TeamInfoEntity> teamList = DbUtils.queryAllTeamList();
        teamAdapter.setList(teamList);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onFragmentFirstVisible, so no event reaches a handler
        // after the views it updates are gone.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
