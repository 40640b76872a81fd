/*
 * Loads a team ranking into a RecyclerView and broadcasts the current user's ranking, ascent and
 * distance from the same response as a TeamRankEvent on the default EventBus. The request carries
 * teamId, type as the time type (default 1) and cyclingDataType (default 2), all set by the owner
 * through the setters. The first load runs on first visibility, and notifyData runs it again with
 * the current values. There is no paging or refresh control.
 */
package com.belrerio.mema.ui.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.TeamRankAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.TeamRankEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.TeamRankRequest;
import com.belrerio.mema.network.bean.response.TeamRankResponse;

import org.greenrobot.eventbus.EventBus;

public class TeamRankFragment extends BaseFragment {

    private RecyclerView rvRanking;

    private int teamId;
    private int type = 1;
    private int cyclingDataType = 2;

    private TeamRankAdapter teamRankAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_ranking, container, false);
        initView(view);
        return view;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This changes only the field. The adapter and the server see the new value on the next
     * first-visible load or notifyData.
     */
    public void setCyclingDataType(int type) {
        cyclingDataType = type;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        teamRankAdapter = new TeamRankAdapter(R.layout.item_team_rank);
        // The adapter gets the same data type as the request, so the rows are shown for that type.
        teamRankAdapter.setCyclingDataType(cyclingDataType);
        rvRanking.setLayoutManager(new LinearLayoutManager(context));

        rvRanking.setAdapter(teamRankAdapter);

        getMyRank();

    }

    /**
     * This does nothing until the adapter exists. Values set before then are picked up by the
     * first-visible load.
     */
    public void notifyData() {
        if(teamRankAdapter != null) {
            teamRankAdapter.setCyclingDataType(cyclingDataType);
            getMyRank();
        }
    }


    private void getMyRank() {
        TeamRankRequest request = new TeamRankRequest();
        request.setTeamId(teamId);
        request.setSession(getSession());
        request.setTimeType(type);
        // teamId, type and cyclingDataType are read at call time, so each call uses the latest
        // setter values.
        request.setCyclingDataType(cyclingDataType);
        RetrofitUtils.getApiUrl().teamRank(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamRankResponse>() {
                    @Override
                    public void onSuccess(TeamRankResponse response) {
                        hideLoadingDialog();
                        if(response != null) {
                            teamRankAdapter.setList(response.getList());

                            // The event is posted only for a non-null response, with the same data
                            // used for the list.
                            TeamRankEvent event = new TeamRankEvent();
                            event.setUserRanking(response.getUserRanking());
                            event.setAscent(response.getAscent());
                            event.setDistance(response.getDistance());
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, int errKey) {
                        hideLoadingDialog();
                    }
                });
    }


    private void initView(View view) {
        rvRanking = view.findViewById(R.id.rv_ranking);
    }
}
