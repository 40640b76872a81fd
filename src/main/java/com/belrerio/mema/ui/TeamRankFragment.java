/*
 * Shows a ranking list built from seven fixed entries. The first-visible hook adds ranks 1 to 7
 * with descending distances and binds them to a vertical list. Each entry carries the current
 * user's head URL and nickname from UserInfoHelper.
 */
package com.belrerio.mema.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.TeamRankAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.network.bean.TeamRankInfo;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamRankFragment extends BaseFragment {

    private RecyclerView rvRanking;

    /**
     * Defaults to 1 and can be changed through setType before the fragment is shown.
     */
    private int type = 1;
    private List<TeamRankInfo> teamRankInfoList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_ranking, container, false);
        initView(view);
        return view;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Entries are added in rank order, so list position matches rank; for example, index 0
        // holds rank 1 with distance 1806 and index 6 holds rank 7 with 1564.
        addRankInfo(1, 1806);
        addRankInfo(2, 1731);
        addRankInfo(3, 1699);
        addRankInfo(4, 1690);
        addRankInfo(5, 1653);
        addRankInfo(6, 1576);
        addRankInfo(7, 1564);

        TeamRankAdapter teamRankAdapter = new TeamRankAdapter(R.layout.item_team_rank, teamRankInfoList);
        rvRanking.setLayoutManager(new LinearLayoutManager(context));
        rvRanking.setAdapter(teamRankAdapter);
    }

    private void addRankInfo(int ranking, int distance) {
        TeamRankInfo teamRankInfo = new TeamRankInfo();
        teamRankInfo.setRanking(ranking);
        teamRankInfo.setDistance(distance);
        // Every entry shows the same picture and name, read from the current user when the list is
        // built.
        teamRankInfo.setHeadUrl(UserInfoHelper.getInstance().getHeadUrl());
        teamRankInfo.setName(UserInfoHelper.getInstance().getNickname());
        teamRankInfoList.add(teamRankInfo);
    }

    private void initView(View view) {
        rvRanking = view.findViewById(R.id.rv_ranking);
    }
}
