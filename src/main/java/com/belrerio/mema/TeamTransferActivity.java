/*
 * Lists, page by page, the team members to whom a team can be handed over, and transfers the team
 * to the one the user confirms. The team arrives as a serialized "team" extra. getData requests
 * pages of 20 using the shared pageNum, which pull-to-refresh resets to 1 and load-more reuses.
 * Each page is filtered on the device before it replaces or extends the adapter's list. Tapping an
 * item's confirm view opens a tip dialog. Confirming sends the transfer request; on success the
 * activity finishes and posts a TransTeamEvent on the default EventBus.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.adapter.TeamTransferAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.network.bean.request.TeamTransferRequest;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.response.TeamUserPageResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;

public class TeamTransferActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private TeamInfo teamInfo;
    private TeamTransferAdapter teamTransferAdapter;
    /**
     * Page to request next; 1 means the response replaces the list. After the first page it only
     * moves forward from the page number the server reports.
     */
    private int pageNum = 1;
    /**
     * Held in a field so the transfer's success handler and onDestroy can close the currently
     * shown dialog.
     */
    private CommonTipDialog commonTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_transfer);
        initView();
        ctvTitle.setBackClick(this);

        // getData copes with a missing extra by leaving the request id unset.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        
        teamTransferAdapter = new TeamTransferAdapter(R.layout.item_team_transfer);
        // Without this registration, taps on tv_confirm would not reach the child click listener
        // below.
        teamTransferAdapter.addChildClickViewIds(R.id.tv_confirm);

        teamTransferAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if(view.getId() == R.id.tv_confirm){
                    showTransferDialog(teamTransferAdapter.getItem(position));
                }
            }
        });

        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.color_f2f3f5), dipToPx(1), dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(teamTransferAdapter);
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
        // Load-more stays off while the rows do not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        getData();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    private void getData() {
        TeamUserPageRequest teamUserPageRequest = new TeamUserPageRequest();
        teamUserPageRequest.setPageNum(pageNum);
        teamUserPageRequest.setPageSize(20);
        if(teamInfo != null) {
            teamUserPageRequest.setId(teamInfo.getId());
        }
        teamUserPageRequest.setSession(getSession());

        RetrofitUtils.getApiUrl()
                .queryTeamTransferUserByPage(teamUserPageRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamUserPageResponse>() {
                    @Override
                    public void onSuccess(TeamUserPageResponse teamUserPageResponse) {
                        // Called on both outcomes so the refresh or load-more indicator always
                        // stops.
                        srContent.refreshComplete(200);
                        if(teamUserPageResponse != null) {
                            List<TeamPeopleEntity> temp = new ArrayList<>();
                            if(teamUserPageResponse.getRows() != null) {
                                for (TeamPeopleEntity teamPeopleEntity : teamUserPageResponse.getRows()) {
                                    // Drops members whose userPermis is 1 and the current user. A
                                    // page can therefore yield fewer than 20 rows, or none, while
                                    // pagination still advances.
                                    if (teamPeopleEntity.getUserPermis() != 1 && teamPeopleEntity.getUserId() != getUserId_2()) {
                                        temp.add(teamPeopleEntity);
                                    }
                                }
                            }

                            // The first page replaces the list and later pages append to it. A
                            // refresh that has reset pageNum to 1 therefore clears the rows loaded
                            // earlier.
                            if(pageNum == 1) {
                                teamTransferAdapter.setList(temp);
                            }else{
                                teamTransferAdapter.addData(temp);
                            }

                            // With page 2 of 3 returned, more data stays enabled and pageNum
                            // becomes 3. With page 3 of 3, or page 1 of 0 pages, no more data is
                            // signalled and pageNum is left unchanged.
                            if(teamUserPageResponse.getPageNum() >= teamUserPageResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else{
                                srContent.setEnableNoMoreData(false);
                                pageNum = teamUserPageResponse.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200);
                    }
                });
    }

    /**
     * Builds a new dialog on every tap and overwrites the field, so only the latest one is closed
     * later.
     */
    private void showTransferDialog(TeamPeopleEntity teamPeopleEntity) {
        // The message is the tip string followed by the member's nickname in curly quotes.
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.team_transfer_tip) + "“" + teamPeopleEntity.getNickName() + "”");
        commonTipDialog.setTitleText(getResString(R.string.team_transfer));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this row's member, so the id sent is the one named in the dialog.
                transfer(teamPeopleEntity.getUserId());
            }
        });
        commonTipDialog.show();
    }

    private void transfer(long userId) {
        // The loading dialog is hidden on both success and failure.
        showLoadingDialog();
        TeamTransferRequest teamTransferRequest = new TeamTransferRequest();
        teamTransferRequest.setId(teamInfo.getId());
        teamTransferRequest.setSession(getSession());
        teamTransferRequest.setTransferUserId(userId);
        RetrofitUtils.getApiUrl()
                .transferTeam(teamTransferRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // On success both dialogs close before finish and the event post.
                        closeDialogSafety(commonTipDialog);
                        hideLoadingDialog();
                        finish();
                        EventBus.getDefault().post(new TransTeamEvent());
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // The tip dialog stays open on failure, so the user can confirm again or
                        // cancel.
                        hideLoadingDialog();
                    }
                });

    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any tip dialog still showing when the activity goes away.
        closeDialogSafety(commonTipDialog);
    }
}
