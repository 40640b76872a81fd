/*
 * Shows a team's member list with pull-to-refresh and 20-row paging, and lets the user set a
 * member as manager, cancel a manager or remove a member after a confirmation dialog. The three
 * actions send the same updateTeamUserSetting request and differ only in statusType: 3 to set, 4
 * to cancel, 5 to delete. On success each posts an UpdateTeamPeopleEvent, which this fragment's
 * own subscriber turns into a page-1 reload. TeamPeopleReviewFragment posts the same event after
 * accepting or refusing an applicant. setTeamInfo has to be called before the fragment is first
 * visible, since the adapter permission and the team id in requests come from it.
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
import com.belrerio.mema.adapter.TeamPeopleDetailAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.request.TeamUserSettingRequest;
import com.belrerio.mema.network.bean.response.TeamUserPageResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车队详情人员
 */
public class TeamPeopleFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    /**
     * Team whose members are listed. It gives the adapter the current user's permission and gives
     * requests the team id. It stays null until setTeamInfo is called.
     */
    private TeamInfo teamInfo;

    private TeamPeopleDetailAdapter teamPeopleDetailAdapter;
    /**
     * Next page to request, starting at 1. It is reset to 1 on pull-to-refresh and on
     * UpdateTeamPeopleEvent, and it advances only inside a successful response that reports more
     * pages.
     */
    private int pageNum = 1;

    /**
     * Confirmation dialog of the latest action. Each action replaces it with a new dialog, and the
     * confirm listener dismisses whatever this field holds when tapped.
     */
    private CommonTipDialog commonTipDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_team_people,container,false);
        // Binds rvContent and srContent, which onFragmentFirstVisible needs before it can attach
        // the adapter and refresh listener.
        initView(view);
        return view;

    }

    /**
     * The adapter reads the permission only once, when it is created on first visibility, so a
     * later call only changes the team id used by later requests.
     */
    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // The adapter, decoration and listeners are created on first visibility, not in
        // onCreateView, and getData below needs the adapter to exist.
        teamPeopleDetailAdapter = new TeamPeopleDetailAdapter(R.layout.item_team_people_detail);
        // Without team info, setOwnerPer is skipped entirely.
        if(teamInfo != null) {
            teamPeopleDetailAdapter.setOwnerPer(teamInfo.getUserPermis());
        }
        // Only these three child views report clicks, and the listener dispatches on the clicked
        // view's id.
        teamPeopleDetailAdapter.addChildClickViewIds(R.id.tv_set_manager,R.id.tv_delete,R.id.tv_cancel_manager);

        teamPeopleDetailAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.tv_set_manager) {
                    //设置管理员
                    setManager(position);
                }else if(view.getId() == R.id.tv_delete) {
                    //删除成员
                    delUser(position);
                } else if (view.getId() == R.id.tv_cancel_manager) {
                    cancelManager(position);
                }
            }
        });

        rvContent.addItemDecoration(new ItemDecorationPowerful(1,getResColor(R.color.color_f2f3f5),dipToPx(1),dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(teamPeopleDetailAdapter);

        // Pull-to-refresh restarts at page 1. Load-more reuses pageNum as the last successful
        // response left it.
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

        // Load-more is disabled while the rows do not fill the list, so a short first page cannot
        // trigger a page-2 request.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        getData();

        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Requests page pageNum of 20 members. If teamInfo is null, the request goes out without a
     * team id.
     */
    private void getData() {
        TeamUserPageRequest request = new TeamUserPageRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        if(teamInfo != null) {
            request.setId(teamInfo.getId());
        }
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryTeamUserByPage(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamUserPageResponse>() {
                    @Override
                    public void onSuccess(TeamUserPageResponse response) {
                        // Called on failure too, so a failed request still ends the refresh or
                        // load-more state.
                        srContent.refreshComplete(200);
                        if(response != null) {
                            // pageNum still holds the page that was requested here. Page 1
                            // replaces the rows, and any later page is appended.
                            if(pageNum == 1) {
                                teamPeopleDetailAdapter.setList(response.getRows());
                            }else{
                                teamPeopleDetailAdapter.addData(response.getRows());
                            }

                            // Example with pages = 3. A reply for page 1 sets pageNum to 2, page 2
                            // sets it to 3, and page 3 meets 3 >= 3, so no more data is shown and
                            // pageNum stays 3. An empty team with pages = 0 stops at once.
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

    // 取消管理员
    private void cancelManager(final int pos) {
        // Asks for confirmation, then sends statusType 4 for the member at pos.
        commonTipDialog = new CommonTipDialog(context, getResString(R.string.cancel_manager_tip));

        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));

        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the loading dialog appears, so only one of them
                // is on screen.
                commonTipDialog.dismiss();
                showLoadingDialog();
                // The item is looked up at confirm time using the position captured when the row
                // was clicked.
                TeamPeopleEntity item = teamPeopleDetailAdapter.getItem(pos);
                TeamUserSettingRequest request = new TeamUserSettingRequest();
                request.setUserId(item.getUserId());
                request.setSession(getSession());
                request.setStatusType(4);
                request.setId(teamInfo.getId());

                RetrofitUtils.getApiUrl().updateTeamUserSetting(request)
                        .compose(observableToMain())
                        .subscribe(new MyObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                hideLoadingDialog();
                                // The posted event reaches updateTeamPeopleEvent here, which
                                // reloads page 1 and shows the changed role.
                                UpdateTeamPeopleEvent event = new UpdateTeamPeopleEvent();
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFailure(int errCode, int errKey) {
                                // On failure the list is left unchanged and no event is posted.
                                hideLoadingDialog();
                            }
                        });
            }
        });

        commonTipDialog.show();
    }

    // 设置管理员
    private void setManager(final int pos) {
        // Asks for confirmation, then sends statusType 3 for the member at pos. It follows the
        // same flow as cancelManager.
        commonTipDialog = new CommonTipDialog(context, getResString(R.string.set_manager_tip));

        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));

        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                showLoadingDialog();
                TeamPeopleEntity item = teamPeopleDetailAdapter.getItem(pos);
                TeamUserSettingRequest request = new TeamUserSettingRequest();
                request.setUserId(item.getUserId());
                request.setSession(getSession());
                request.setStatusType(3);
                request.setId(teamInfo.getId());

                RetrofitUtils.getApiUrl().updateTeamUserSetting(request)
                        .compose(observableToMain())
                        .subscribe(new MyObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                hideLoadingDialog();
                                UpdateTeamPeopleEvent event = new UpdateTeamPeopleEvent();
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFailure(int errCode, int errKey) {
                                hideLoadingDialog();
                            }
                        });
            }
        });

        commonTipDialog.show();
    }

    /**
     * Asks for confirmation, then sends statusType 5 for the member at pos. The removed row
     * disappears only through the reload triggered by the posted event.
     */
    private void delUser(final int pos) {

        commonTipDialog = new CommonTipDialog(context, getResString(R.string.del_people_tip));

        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));

        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                showLoadingDialog();
                TeamPeopleEntity item = teamPeopleDetailAdapter.getItem(pos);
                TeamUserSettingRequest request = new TeamUserSettingRequest();
                request.setUserId(item.getUserId());
                request.setSession(getSession());
                request.setStatusType(5);
                request.setId(teamInfo.getId());

                RetrofitUtils.getApiUrl().updateTeamUserSetting(request)
                        .compose(observableToMain())
                        .subscribe(new MyObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                hideLoadingDialog();
                                UpdateTeamPeopleEvent event = new UpdateTeamPeopleEvent();
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFailure(int errCode, int errKey) {
                                hideLoadingDialog();
                            }
                        });
            }
        });

        commonTipDialog.show();
    }

    /**
     * Delivered on the main thread, so getData and the adapter updates in its callback can touch
     * the views directly. It reloads from page 1 and replaces the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent event) {
        pageNum = 1;
        getData();
    }


    private void initView(View rootView) {
        rvContent = rootView.findViewById(R.id.rv_content);
        srContent = rootView.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that events posted after the view is destroyed no longer reach getData
        // and the released views.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
