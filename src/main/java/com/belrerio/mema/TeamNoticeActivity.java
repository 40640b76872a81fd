/*
 * Shows a team's notices in a pull-to-refresh list and lets users with permission value 1 or 2
 * add, edit or delete them. getData sends the session and team id and replaces the whole adapter
 * list with the reply. Adding and editing open TeamNoticePostActivity, and delNotice calls the
 * server directly. After any of these succeeds, an UpdateTeamNoticeEvent is posted on EventBus.
 * This activity is subscribed from onCreate to onDestroy and reloads the list when the event
 * arrives.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.adapter.TeamNoticeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.TeamNoticeInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateTeamNoticeEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamNoticeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private TeamInfo teamInfo;

    private TeamNoticeAdapter teamNoticeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_notice);
        // Callers must put a TeamInfo under "team"; its permission and id are read right below and
        // in every request, so a missing extra fails here.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        initView();
        ctvTitle.setBackClick(this);
        // 队长的权限
        if(teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2){
            ctvTitle.setRightDraw(R.drawable.ic_add_notice);
            ctvTitle.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到 发布公告 界面
                    Intent intent = new Intent(getContext(), TeamNoticePostActivity.class);
                    intent.putExtra("teamId", teamInfo.getId());
                    startActivity(intent);
                }
            });
        }
        teamNoticeAdapter = new TeamNoticeAdapter(R.layout.item_team_notice);
        // The adapter gets the same permission value that decides whether the add button appears
        // above.
        teamNoticeAdapter.setUserPermis(teamInfo.getUserPermis());
        // Child clicks reach the listener only for view ids registered here, and the listener
        // branches on exactly these two.
        teamNoticeAdapter.addChildClickViewIds(R.id.iv_edit,R.id.iv_del);
        teamNoticeAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if(view.getId() ==  R.id.iv_edit){
                    TeamNoticeInfo teamNoticeInfo = teamNoticeAdapter.getItem(position);
                    // These extra keys ("teamId", "isEdit", "notice_id", "desc") are the ones
                    // TeamNoticePostActivity reads; renaming one breaks the edit prefill or the
                    // update request.
                    Intent intent = new Intent(getContext(), TeamNoticePostActivity.class);
                    intent.putExtra("teamId", teamInfo.getId());
                    intent.putExtra("isEdit",true);
                    intent.putExtra("notice_id",teamNoticeInfo.getId());
                    intent.putExtra("desc",teamNoticeInfo.getDesc());
                    startActivity(intent);
                }else if(view.getId() ==  R.id.iv_del){
                    TeamNoticeInfo teamNoticeInfo = teamNoticeAdapter.getItem(position);
                    // The row is not removed locally; the list changes only after server success,
                    // through the event that triggers getData.
                    delNotice(teamNoticeInfo.getId());
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(teamNoticeAdapter);
        // Both refresh and load-more call getData, which replaces the full list, so load-more
        // fetches the same list again rather than appending a page.
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        // Load-more is disabled while the list does not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        getData();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressLint("CheckResult")
    private void getData(){
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectTeamNoticeList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<TeamNoticeInfo>>() {
                    @Override
                    public void onSuccess(List<TeamNoticeInfo> response) {
                        // setList replaces the adapter data, so each reply is the complete notice
                        // list.
                        teamNoticeAdapter.setList(response);
                        srContent.refreshComplete(200);
                    }
                    @Override
                    public void onFailure(int code, int errcode) {
                        // Both branches end the refresh or load-more indicator, so it never stays
                        // spinning after a reply.
                        srContent.refreshComplete(200);
                        // On failure the list is cleared, so a failed reload shows an empty list
                        // instead of stale notices.
                        teamNoticeAdapter.setList(null);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void delNotice(int nid){

        // The loading dialog is hidden in both callbacks below.
        showLoadingDialog();
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(nid);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .delTeamNotice(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        // Posting the event instead of calling getData reuses the same reload path
                        // as a post or edit: this activity's own subscriber receives it and
                        // refetches.
                        EventBus.getDefault().post(new UpdateTeamNoticeEvent());
                    }
                    @Override
                    public void onFailure(int code, int errcode) {
                        hideLoadingDialog();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where getData and the adapter updates
     * belong.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamNoticeEvent(UpdateTeamNoticeEvent event) {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a destroyed activity from receiving later notice events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
