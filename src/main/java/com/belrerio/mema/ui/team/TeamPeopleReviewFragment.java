/*
 * Lists users applying to join a team, 20 rows per page, with pull-to-refresh, and lets the user
 * accept or refuse each applicant with no confirmation step. Accepting sends updateTeamUserSetting
 * with statusType 1 and refusing sends statusType 2. On success, the row's state is set to that
 * same value and the list is redrawn without reloading. An UpdateTeamPeopleEvent is then posted,
 * so TeamPeopleFragment reloads its member list. Paging works as in TeamPeopleFragment: pageNum
 * goes back to 1 on refresh and advances only when the response reports more pages.
 */
package com.belrerio.mema.ui.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.TeamPeopleReviewAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.request.TeamUserSettingRequest;
import com.belrerio.mema.network.bean.response.TeamApplyUserResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamPeopleReviewFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private TeamInfo teamInfo;

    /**
     * Next page to request. It is reset to 1 on refresh and set to the response's pageNum + 1
     * while pages remain.
     */
    private int pageNum = 1;

    private TeamPeopleReviewAdapter teamPeopleReviewAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_people_review,container,false);
        initView(view);
        return view;

    }

    /**
     * This has to be called before agreeJoin or refuseJoin run, because both read the team id from
     * it.
     */
    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        teamPeopleReviewAdapter = new TeamPeopleReviewAdapter(R.layout.item_team_people_review);

        // Only the reject and agree views report clicks. Each row handles both.
        teamPeopleReviewAdapter.addChildClickViewIds(R.id.tv_reject,R.id.tv_agree);

        teamPeopleReviewAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.tv_reject) {
                    //拒绝
                    refuseJoin(position);
                }else if(view.getId() == R.id.tv_agree) {
                    //接受
                    agreeJoin(position);
                }
            }
        });

        rvContent.addItemDecoration(new ItemDecorationPowerful(1,getResColor(R.color.color_f2f3f5),dipToPx(1),dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(teamPeopleReviewAdapter);

        // Refresh restarts at page 1. Load-more fetches the pageNum that the last successful
        // response left.
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });

        srContent.setDisableLoadMoreWhenContentNotFull(true);

        getData();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Same paging as the member list, but it queries queryApplyJoinTeamUser, so the rows are
     * applicants, not members.
     */
    private void getData() {
        TeamUserPageRequest request = new TeamUserPageRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        if(teamInfo != null) {
            request.setId(teamInfo.getId());
        }
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryApplyJoinTeamUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamApplyUserResponse>() {
                    @Override
                    public void onSuccess(TeamApplyUserResponse response) {
                        srContent.refreshComplete(200);
                        if(response != null) {
                            // Page 1 replaces the rows, and later pages are appended. A null
                            // response only ends the refresh state.
                            if(pageNum == 1) {
                                teamPeopleReviewAdapter.setList(response.getRows());
                            }else{
                                teamPeopleReviewAdapter.addData(response.getRows());
                            }

                            // When the returned page reaches the reported page count, load-more is
                            // switched off and pageNum is not advanced.
                            if(response.getPageNum() >= response.getPages()) {
                                //没有更多数据
                                srContent.setEnableNoMoreData(true);
                            }else{
                                srContent.setEnableNoMoreData(false);
                                pageNum = response.getPageNum()+1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, int errKey) {
                        srContent.refreshComplete(200);
                    }
                });

    }


    // 同意加入
    private void agreeJoin(int position) {
        // The request is sent at once on tap. The loading dialog is hidden in both callbacks.
        showLoadingDialog();
        // The entity is captured as final so the success callback can update that row even if
        // other rows change position.
        final TeamPeopleReviewEntity teamPeopleReviewEntity = teamPeopleReviewAdapter.getItem(position);
        TeamUserSettingRequest request = new TeamUserSettingRequest();
        request.setUserId(teamPeopleReviewEntity.getUserId());
        request.setSession(getSession());
        request.setStatusType(1);
        request.setId(teamInfo.getId());

        RetrofitUtils.getApiUrl().updateTeamUserSetting(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        // The local state is set to 1, the same value sent as statusType, so the
                        // row redraws as decided without a reload.
                        teamPeopleReviewEntity.setState(1);
                        // Redraws the whole list, because only the entity was changed and no
                        // position is passed.
                        teamPeopleReviewAdapter.notifyDataSetChanged();

                        // Lets the member list, if its fragment is registered, reload page 1 with
                        // the newly accepted user.
                        UpdateTeamPeopleEvent event = new UpdateTeamPeopleEvent();
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int errCode, int errKey) {
                        // On failure the row keeps its state and no event is posted.
                        hideLoadingDialog();
                    }
                });
    }


    // 拒绝加入
    private void refuseJoin(int position) {
        // Works like agreeJoin, but sends statusType 2 and sets the local state to 2.
        showLoadingDialog();
        final TeamPeopleReviewEntity teamPeopleReviewEntity = teamPeopleReviewAdapter.getItem(position);
        TeamUserSettingRequest request = new TeamUserSettingRequest();
        request.setUserId(teamPeopleReviewEntity.getUserId());
        request.setSession(getSession());
        request.setStatusType(2);
        request.setId(teamInfo.getId());

        RetrofitUtils.getApiUrl().updateTeamUserSetting(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        teamPeopleReviewEntity.setState(2);
                        teamPeopleReviewAdapter.notifyDataSetChanged();

                        UpdateTeamPeopleEvent event = new UpdateTeamPeopleEvent();
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int errCode, int errKey) {
                        hideLoadingDialog();
                    }
                });
    }


    private void initView(View rootView) {
        rvContent = rootView.findViewById(R.id.rv_content);
        srContent = rootView.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if onFragmentFirstVisible registered this fragment.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent event) {

    }
}
