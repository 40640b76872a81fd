/*
 * Shows the join requests for one team and lets the user reject or accept each one. setTeamId must
 * be called before the first-visible hook loads the requests. Reject saves state 2 on the request.
 * Agree saves state 1, inserts a member row with role 2 copied from the request, and posts
 * UpdateTeamPeopleEvent so member lists reload. Either way, the request list is re-read from the
 * database. This fragment never subscribes to events itself.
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
import com.belrerio.mema.adapter.TeamPeopleReviewAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeamPeopleReviewFragment extends BaseFragment {

    private RecyclerView rvContent;
    private TeamPeopleReviewAdapter teamPeopleReviewAdapter;

    /**
     * Stays 0 unless setTeamId runs before onFragmentFirstVisible; it scopes both the request
     * query and the team of any accepted member.
     */
    private long teamId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_people_review, container, false);
        initView(view);
        return view;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        List<TeamPeopleReviewEntity> teamPeopleReviewList = DbUtils.queryTeamPeopleReview(teamId);
        teamPeopleReviewAdapter = new TeamPeopleReviewAdapter(R.layout.item_team_people_review, teamPeopleReviewList);
        teamPeopleReviewAdapter.addChildClickViewIds(R.id.tv_reject, R.id.tv_agree);
        teamPeopleReviewAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_reject) {
                    TeamPeopleReviewEntity teamPeopleReviewEntity = teamPeopleReviewAdapter.getItem(position);
                    teamPeopleReviewEntity.setState(2);
                    DbUtils.saveTeamPeopleReview(teamPeopleReviewEntity);
                    // The list is re-queried instead of edited in place, so whether a rejected
                    // request stays visible depends on what queryTeamPeopleReview returns for
                    // state 2.
                    updateData();
                } else if (view.getId() == R.id.tv_agree) {
                    TeamPeopleReviewEntity teamPeopleReviewEntity = teamPeopleReviewAdapter.getItem(position);
                    teamPeopleReviewEntity.setState(1);
                    DbUtils.saveTeamPeopleReview(teamPeopleReviewEntity);
                    // Refreshing before the member is built is fine: the local reference still
                    // holds the accepted request's user id, avatar and name after the adapter's
                    // list is replaced.
                    updateData();

                    TeamPeopleEntity teamPeopleEntity = new TeamPeopleEntity();
                    teamPeopleEntity.setTeamId(teamId);
                    teamPeopleEntity.setUserId(teamPeopleReviewEntity.getUserId());
                    teamPeopleEntity.setAvatar(teamPeopleReviewEntity.getAvatar());
                    teamPeopleEntity.setNickName(teamPeopleReviewEntity.getNickName());
                    // New members get role 2, distinct from the leader's 0 and the manager's 1
                    // used in TeamPeopleFragment.
                    teamPeopleEntity.setRole(2);
                    DbUtils.saveTeamPeople(teamPeopleEntity);
                    // Lets TeamPeopleFragment, which subscribes to this event, reload its member
                    // list with the new row.
                    EventBus.getDefault().post(new UpdateTeamPeopleEvent());
                }
            }
        });
        rvContent.addItemDecoration(new ItemDecorationPowerful(LinearLayoutCompat.VERTICAL, getResColor(R.color.color_f2f3f5), dipToPx(1f), dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(teamPeopleReviewAdapter);
    }

    private void updateData() {
        List<TeamPeopleReviewEntity> teamPeopleReviewList = DbUtils.queryTeamPeopleReview(teamId);
        teamPeopleReviewAdapter.setList(teamPeopleReviewList);
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
    }
}
