/*
 * Shows a team's home screen: header, member grid, recent team activities, latest notice, an
 * unread-chat marker and permission-dependent actions. onCreate takes the TeamInfo passed under
 * the "team" extra, wires both lists and all click targets, then calls getTeamInfo, whose success
 * replaces teamInfo and runs updateUi. updateUi sets visibility from the user's permission value
 * and starts the member, activity, notice and applicant requests. EventBus events either close the
 * screen or rerun getTeamInfo, so every refresh goes through that same path. In onClick,
 * permission values below 4 open team screens, and 4 and above get a "please join" toast.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.adapter.TeamAtAdapter;
import com.belrerio.mema.adapter.TeamPeopleAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.bean.TeamNoticeInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.dialog.MyPopup;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamNoticeEvent;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.JoinTeamRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.request.TeamRequest;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.response.TeamApplyUserResponse;
import com.belrerio.mema.network.bean.response.TeamUserResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.CustomToast;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.ToastUtils;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for every tappable view in onCreate, so all taps are
 * routed through the single switch in onClick.
 */
public class TeamHomeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivBg;
    private LinearLayout viewTitle;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvId;
    private TextView tvSummary;
    private ImageView ivMore;
    private LinearLayout viewInfo;
    private LinearLayout viewReview;
    private LinearLayout viewJoin;
    private LinearLayout viewNotice;
    private TextView tvNotice;
    private TextView tvNoticeDate;
    private LinearLayout viewActivity;
    private LinearLayout viewRanking;
    private LinearLayout viewPeopleLoc;
    private ConstraintLayout viewTeamPeople;
    private TextView tvCount;
    private RecyclerView rvContent;
    private RecyclerView rvActivity;
    private LinearLayout viewChat;
    private ImageView ivCopy;
    private RelativeLayout viewMid;
    private LinearLayout viewPeople;
    private ClassicSmoothRefreshLayout srContent;
    private LinearLayout viewMid1;
    private View viewRedPoint;
    private LinearLayout viewBack;
    private LinearLayout viewMore;
    private ImageView ivMsg;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ImageView ivAddActivity;
    /**
     * Starts as the serialized "team" extra and is replaced by each non-null response in
     * getTeamInfo. getTeamInfo, getNoticeData, getTeamUserList, getTeamAtList and joinTeam read
     * getId() from it without a null check, so the extra must be present when the screen opens.
     */
    private TeamInfo teamInfo;
    private TeamPeopleAdapter teamPeopleAdapter;
    /**
     * Rebuilt on every showDetailDialog call; kept in a field only so onDestroy can dismiss a
     * popup that is still showing.
     */
    private MyPopup myPopup;
    private TeamAtAdapter teamAtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home);

        initView();

        // Pads the toolbar by the status bar height so its content starts below the status bar
        // instead of under it.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(TeamHomeActivity.this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        teamPeopleAdapter = new TeamPeopleAdapter(R.layout.item_team_people);
        // The 5 passed to GridSpaceItemDecoration matches this layout manager's span count, so
        // changing the column count means changing both.
        rvContent.setLayoutManager(new GridLayoutManager(this, 5));
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(5, dipToPx(16), dipToPx(3));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(teamPeopleAdapter);

        teamAtAdapter = new TeamAtAdapter(R.layout.item_team_at);
        // Each activity row opens its detail screen, passing only the row's id under
        // "activity_id".
        teamAtAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                ActivitySummaryInfo activitySummaryInfo = teamAtAdapter.getItem(i);
                Intent intent = new Intent(getContext(), TeamAtDetailActivity.class);
                intent.putExtra("activity_id", activitySummaryInfo.getId());
                startActivity(intent);
            }
        });

        // Vertical list whose decoration draws a transparent 12dp gap between rows.
        rvActivity.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvActivity.setLayoutManager(new LinearLayoutManager(this));
        rvActivity.setAdapter(teamAtAdapter);

        viewMore.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        viewActivity.setOnClickListener(this);
        viewPeopleLoc.setOnClickListener(this);
        viewRanking.setOnClickListener(this);
        viewJoin.setOnClickListener(this);

        viewChat.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        viewPeople.setOnClickListener(this);
        viewInfo.setOnClickListener(this);
        viewNotice.setOnClickListener(this);
        ivAddActivity.setOnClickListener(this);

        // The header and lists stay empty until this request succeeds, because updateUi is called
        // only from getTeamInfo's success callback.
        getTeamInfo();

        setApplyNavigationBars();

        // Changes the toolbar colour with the collapse state of the app bar.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero or negative, so its absolute value is compared with the
                // scroll range. With a range of 300, an offset of -300 is fully collapsed and
                // turns the toolbar gray, while -299 keeps it transparent.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    toolbar.setBackgroundColor(Color.GRAY);
                } else {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // Pull-to-refresh and load-more both call getTeamAtList. That request sends no page number
        // and replaces the whole list, so load-more reloads rather than appends.
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getTeamAtList();
            }

            @Override
            public void onLoadingMore() {
                getTeamAtList();
            }
        });
        // Load-more is disabled while the list does not fill the screen, so a short list can only
        // be pulled to refresh.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        // Guards against a second registration, which EventBus rejects with an exception.
        // onDestroy unregisters the activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Does nothing while teamInfo is null. Otherwise it fills the header, sets visibility by
     * permission value, and fires the list and badge requests.
     */
    private void updateUi() {
        if (teamInfo != null) {
            GlideUtils.loadImageUrl(ivAvatar, teamInfo.getTeamLogo());
            GlideUtils.loadImageUrl(ivBg, teamInfo.getTeamBackground());
            tvName.setText(teamInfo.getTeamName());

            // The displayed text keeps this "ID：" prefix, and the iv_copy handler copies the
            // TextView text, so the prefix is copied too.
            tvId.setText("ID：" + teamInfo.getId());

            tvSummary.setText(teamInfo.getTeamDesc());

            // Values 1 and 2 take identical branches: chat and the add-activity button are shown,
            // and the notice and applicant requests run. Value 3 shows chat only. Value 4 shows
            // the join button. Any other value, such as 0 or 5, shows the review state. viewNotice
            // and viewRedPoint start hidden in every branch; only the requests for 1 and 2 can
            // make them visible again.
            if (teamInfo.getUserPermis() == 1) {
                viewReview.setVisibility(View.GONE);
                viewJoin.setVisibility(View.GONE);
                viewNotice.setVisibility(View.GONE);
                viewRedPoint.setVisibility(View.GONE);

                viewChat.setVisibility(View.VISIBLE);
                ivAddActivity.setVisibility(View.VISIBLE);

                getNoticeData();
                queryApplyPeople();
            } else if (teamInfo.getUserPermis() == 2) {
                viewReview.setVisibility(View.GONE);
                viewJoin.setVisibility(View.GONE);
                viewNotice.setVisibility(View.GONE);
                viewRedPoint.setVisibility(View.GONE);

                viewChat.setVisibility(View.VISIBLE);
                ivAddActivity.setVisibility(View.VISIBLE);

                getNoticeData();
                queryApplyPeople();
            } else if (teamInfo.getUserPermis() == 3) {
                viewReview.setVisibility(View.GONE);
                viewJoin.setVisibility(View.GONE);
                viewNotice.setVisibility(View.GONE);
                viewRedPoint.setVisibility(View.GONE);

                viewChat.setVisibility(View.VISIBLE);
                ivAddActivity.setVisibility(View.GONE);
            } else if (teamInfo.getUserPermis() == 4) {
                viewReview.setVisibility(View.GONE);
                viewJoin.setVisibility(View.VISIBLE);
                viewNotice.setVisibility(View.GONE);
                viewRedPoint.setVisibility(View.GONE);

                viewChat.setVisibility(View.GONE);
                ivAddActivity.setVisibility(View.GONE);
            } else {
                viewReview.setVisibility(View.VISIBLE);
                viewJoin.setVisibility(View.GONE);
                viewNotice.setVisibility(View.GONE);
                viewRedPoint.setVisibility(View.GONE);

                viewChat.setVisibility(View.GONE);
                ivAddActivity.setVisibility(View.GONE);
            }

            // Members and activities are reloaded for every permission value, including users who
            // are not members.
            getTeamUserList();
            getTeamAtList();

            // Reads the locally stored group chat session. Only the first entry's unread count is
            // checked, and a null or empty result shows the no-message icon. For example, an
            // unread count of 3 shows ic_chat_has_msg and 0 shows ic_chat_no_msg.
            List<ChatSessionEntity> list = DbUtils.queryGroupChatSession(getUserId_2(), teamInfo.getId());
            if (list != null) {
                if (list.size() != 0) {
                    if (list.get(0).getUnReadCount() > 0) {
                        ivMsg.setImageResource(R.drawable.ic_chat_has_msg);
                    } else {
                        ivMsg.setImageResource(R.drawable.ic_chat_no_msg);
                    }
                } else {
                    ivMsg.setImageResource(R.drawable.ic_chat_no_msg);
                }
            } else {
                ivMsg.setImageResource(R.drawable.ic_chat_no_msg);
            }
        }
    }

    /**
     * Called only for permission values 1 and 2. The notice row appears only when the server
     * returns a notice; a null result or a failure keeps it hidden.
     */
    private void getNoticeData() {
        SessionAndIdRequest sessionAndIdRequest = new SessionAndIdRequest();
        sessionAndIdRequest.setSession(getSession());
        sessionAndIdRequest.setId(teamInfo.getId());
        RetrofitUtils.getApiUrl().selectTeamNotice(sessionAndIdRequest).compose(observableToMain()).subscribe(new MyObserver<TeamNoticeInfo>() {
            @Override
            public void onSuccess(TeamNoticeInfo teamNoticeInfo) {
                if (teamNoticeInfo != null) {
                    viewNotice.setVisibility(View.VISIBLE);
                    // The description is appended to the localized "notice" string, and the
                    // creation time is formatted with DateUtils.format24.
                    tvNotice.setText(getResString(R.string.notice) + teamNoticeInfo.getDesc());
                    tvNoticeDate.setText(DateUtils.longToString1(teamNoticeInfo.getCreateDate(), DateUtils.format24));
                } else {
                    viewNotice.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int i, int i1) {
                viewNotice.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the member grid and the count label. On failure or a null response, the previous list
     * and count are left in place.
     */
    private void getTeamUserList() {
        TeamRequest teamRequest = new TeamRequest();
        teamRequest.setId(teamInfo.getId());
        teamRequest.setSession(getSession());

        RetrofitUtils.getApiUrl().queryTeamUserList(teamRequest).compose(observableToMain()).subscribe(new MyObserver<TeamUserResponse>() {
            @Override
            public void onSuccess(TeamUserResponse teamUserResponse) {
                if (teamUserResponse != null) {
                    teamPeopleAdapter.setList(teamUserResponse.getUserList());
                    // The count comes from getUserSum rather than the list size, so the label can
                    // show a total larger than the number of avatars returned.
                    tvCount.setText(String.format(getContext().getResources().getString(R.string.people_unit_1), teamUserResponse.getUserSum()));
                }
            }

            @Override
            public void onFailure(int i, int i1) {

            }
        });
    }

    /**
     * Sends the device time zone together with the team id. Both callbacks call
     * refreshComplete(200), so the refresh indicator stops either way.
     */
    private void getTeamAtList() {
        SessionAndIdRequest sessionAndIdRequest = new SessionAndIdRequest();

        sessionAndIdRequest.setSession(getSession());
        sessionAndIdRequest.setId(teamInfo.getId());
        sessionAndIdRequest.setTimeZone(DateUtils.getTimeZone());

        RetrofitUtils.getApiUrl().teamHomeActivity(sessionAndIdRequest).compose(observableToMain()).subscribe(new MyObserver<List<ActivitySummaryInfo>>() {
            @Override
            public void onSuccess(List<ActivitySummaryInfo> activitySummaryInfos) {
                if (activitySummaryInfos != null) {
                    // A null list on success keeps the current rows, while a failure clears them.
                    teamAtAdapter.setList(activitySummaryInfos);
                }
                srContent.refreshComplete(200);
            }

            @Override
            public void onFailure(int i, int i1) {
                srContent.refreshComplete(200);
                teamAtAdapter.setList(null);
            }
        });
    }

    /**
     * Asks for the first page of 20 pending applicants, but only whether any row exists is used.
     */
    private void queryApplyPeople() {
        TeamUserPageRequest teamUserRequest = new TeamUserPageRequest();
        teamUserRequest.setPageNum(1);
        teamUserRequest.setPageSize(20);
        // A null teamInfo is tolerated here: the id is left unset and the request is still sent.
        if (teamInfo != null) {
            teamUserRequest.setId(teamInfo.getId());
        }
        teamUserRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().queryApplyJoinTeamUser(teamUserRequest).compose(observableToMain()).subscribe(new MyObserver<TeamApplyUserResponse>() {
            @Override
            public void onSuccess(TeamApplyUserResponse teamApplyUserResponse) {
                if (teamApplyUserResponse != null) {
                    if (teamApplyUserResponse.getRows() != null && teamApplyUserResponse.getRows().size() > 0) {
                        // This only ever shows the red dot. Hiding it depends on updateUi setting
                        // it to GONE before each call.
                        viewRedPoint.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int i, int i1) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Several cases use return instead of break; they still exit the method, because no code
        // follows the switch.
        switch (view.getId()) {
            case R.id.view_back:
                finish();
                break;
            case R.id.view_chat:
                if (teamInfo != null) {
                    // Chat opens only for permission values below 4, and a tap from anyone else
                    // does nothing. The group id and name are passed to ChatActivity.
                    if (teamInfo.getUserPermis() < 4) {
                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("groupId", teamInfo.getId());
                        intent.putExtra("group_name", teamInfo.getTeamName());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_copy:
                AppUtils.copyText(TeamHomeActivity.this, tvId.getText().toString());
                ToastUtils.show(getResString(R.string.copyed));
                break;
            case R.id.view_info:
                if (teamInfo == null) {
                    return;
                }
                // isFastClick from the base activity is checked so repeated taps in quick
                // succession do not open the same screen twice.
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    Intent intent1 = new Intent(getContext(), TeamDetailActivity.class);
                    intent1.putExtra("team", teamInfo);
                    startActivity(intent1);
                } else {
                    // Non-members, meaning permission 4 and above, get the join prompt here and in
                    // the ranking, location, people, notice and more handlers.
                    showJoinToast();
                }
                break;
            case R.id.view_join:
                if (teamInfo == null) {
                    return;
                }
                // Joining is allowed whatever the permission value. The join button itself is only
                // visible for value 4.
                joinTeam();
                break;
            case R.id.view_activity:
                if (isFastClick()) {
                    return;
                }
                // Opens the activity list with no permission check, so non-members can reach it
                // too.
                Intent intent1 = new Intent(getContext(), TeamAtListActivity.class);
                intent1.putExtra("team", teamInfo);
                startActivity(intent1);
                break;
            case R.id.view_ranking:
                if (isFastClick()) {
                    return;
                }
                if (teamInfo == null) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    Intent intent2 = new Intent(getContext(), TeamRankActivity.class);
                    intent2.putExtra("team", teamInfo);
                    startActivity(intent2);
                } else {
                    showJoinToast();
                }
                break;
            case R.id.view_people_loc:
                if (isFastClick()) {
                    return;
                }
                if (teamInfo == null) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    // Google Play builds always use the Mapbox map. Other builds use
                    // TeamPeoplePosActivity only when Constant.isChinese is set, and Mapbox
                    // otherwise.
                    if (Constant.isGooglePlay) {
                        Intent intent4 = new Intent(getContext(), TeamPeoplePosMapboxActivity.class);
                        intent4.putExtra("team", teamInfo);
                        startActivity(intent4);
                    } else {
                        if (Constant.isChinese) {
                            Intent intent3 = new Intent(getContext(), TeamPeoplePosActivity.class);
                            intent3.putExtra("team", teamInfo);
                            startActivity(intent3);
                        } else {
                            Intent intent4 = new Intent(getContext(), TeamPeoplePosMapboxActivity.class);
                            intent4.putExtra("team", teamInfo);
                            startActivity(intent4);
                        }
                    }
                } else {
                    showJoinToast();
                }
                break;
            case R.id.view_people:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    Intent intent = new Intent(getContext(), TeamPeopleActivity.class);
                    intent.putExtra("team", teamInfo);
                    startActivity(intent);
                } else {
                    showJoinToast();
                }
                break;
            case R.id.view_notice:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    Intent intent = new Intent(getContext(), TeamNoticeActivity.class);
                    intent.putExtra("team", teamInfo);
                    startActivity(intent);
                } else {
                    showJoinToast();
                }
                break;
            case R.id.view_more:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() < 4) {
                    // Values 1 and 2 get the popup with team info and notice posting. Value 3 goes
                    // straight to the detail screen.
                    if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                        showDetailDialog();
                    } else {
                        Intent intent = new Intent(getContext(), TeamDetailActivity.class);
                        intent.putExtra("team", teamInfo);
                        startActivity(intent);
                    }
                } else {
                    showJoinToast();
                }
                break;
            case R.id.iv_add_activity:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                // This handler does not check permission. The button is only made visible for
                // values 1 and 2 in updateUi.
                Intent intent = new Intent(getContext(), TeamAtPostActivity.class);
                intent.putExtra("teamId", teamInfo.getId());
                startActivity(intent);
                break;
        }
    }

    private void showJoinToast() {
        CustomToast.show1(getContext(), getResString(R.string.please_join_team));
    }

    /**
     * Must run after setContentView and before any field is used; onCreate calls it immediately
     * after setting the layout.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        viewTitle = (LinearLayout) findViewById(R.id.view_title);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvId = (TextView) findViewById(R.id.tv_id);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        viewInfo = (LinearLayout) findViewById(R.id.view_info);
        viewJoin = (LinearLayout) findViewById(R.id.view_join);
        viewNotice = (LinearLayout) findViewById(R.id.view_notice);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvNoticeDate = (TextView) findViewById(R.id.tv_notice_date);
        viewActivity = (LinearLayout) findViewById(R.id.view_activity);
        viewRanking = (LinearLayout) findViewById(R.id.view_ranking);
        viewPeopleLoc = (LinearLayout) findViewById(R.id.view_people_loc);
        viewTeamPeople = (ConstraintLayout) findViewById(R.id.view_team_people);
        tvCount = (TextView) findViewById(R.id.tv_count);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvActivity = (RecyclerView) findViewById(R.id.rv_activity);
        viewChat = (LinearLayout) findViewById(R.id.view_chat);
        ivCopy = (ImageView) findViewById(R.id.iv_copy);
        viewMid = (RelativeLayout) findViewById(R.id.view_mid);
        viewPeople = (LinearLayout) findViewById(R.id.view_people);
        srContent = (ClassicSmoothRefreshLayout) findViewById(R.id.sr_content);
        viewMid1 = (LinearLayout) findViewById(R.id.view_mid_1);
        viewRedPoint = (View) findViewById(R.id.view_red_point);
        viewBack = (LinearLayout) findViewById(R.id.view_back);
        viewMore = (LinearLayout) findViewById(R.id.view_more);
        ivMsg = (ImageView) findViewById(R.id.iv_msg);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivAddActivity = (ImageView) findViewById(R.id.iv_add_activity);
        viewReview = (LinearLayout) findViewById(R.id.view_review);
    }

    /**
     * Deleting or leaving the team closes this screen, since its data no longer applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delTeamEvent(DelTeamEvent delTeamEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitTeamEvent(ExitTeamEvent exitTeamEvent) {
        finish();
    }

    /**
     * This event and the four that follow all rerun getTeamInfo, which refreshes the header and
     * then reruns every request in updateUi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent updateTeamPeopleEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent updateTeamEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent updateActivityEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamNoticeEvent(UpdateTeamNoticeEvent updateTeamNoticeEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transTeamEvent(TransTeamEvent transTeamEvent) {
        getTeamInfo();
    }

    /**
     * Sends the current location from LocationHelper as strings together with the team id.
     */
    private void joinTeam() {
        JoinTeamRequest joinTeamRequest = new JoinTeamRequest();
        joinTeamRequest.setSession(getSession());
        joinTeamRequest.setLat(String.valueOf(LocationHelper.getInstance().getLatitude()));
        joinTeamRequest.setLon(String.valueOf(LocationHelper.getInstance().getLongitude()));
        joinTeamRequest.setId(teamInfo.getId());
        RetrofitUtils.getApiUrl().joinTeam(joinTeamRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                // This activity is itself subscribed to UpdateTeamEvent, so a successful join also
                // triggers getTeamInfo here and redraws the buttons for the new permission value.
                EventBus.getDefault().post(updateTeamEvent);
                showHasJoinDialog();
            }

            @Override
            public void onFailure(int errorCode, int i1) {
                // 100214 shows the reviewing message and swaps the join button for the review row
                // locally, without reloading. 100213 shows the already-joined message and 100215
                // shows the limit message. Any other error code shows nothing.
                if (errorCode == 100214) {
                    showReviewDialog();
                    viewReview.setVisibility(View.VISIBLE);
                    viewJoin.setVisibility(View.GONE);

                } else if (errorCode == 100213) {
                    showHasJoinDialog();
                } else if (errorCode == 100215) {
                    showMaxJoinDialog();
                }
            }
        });
    }

    private void showReviewDialog() {
        CustomToast.show1(this, getResString(R.string.reviewing));
    }

    private void showHasJoinDialog() {
        CustomToast.show1(this, getResString(R.string.has_join));
    }

    private void showMaxJoinDialog() {
        CustomToast.show1(this, getResString(R.string.max_join));
    }

    /**
     * Reads teamInfo.getId(), so it needs a non-null teamInfo. It is the single refresh entry
     * point used by onCreate and every update event.
     */
    private void getTeamInfo() {
        TeamRequest teamRequest = new TeamRequest();
        teamRequest.setId(teamInfo.getId());
        teamRequest.setSession(getSession());

        RetrofitUtils.getApiUrl().queryTeamInfo(teamRequest).compose(observableToMain()).subscribe(new MyObserver<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo teamInfo1) {
                // The loading dialog is hidden on both success and failure.
                hideLoadingDialog();
                // A null response keeps the previous teamInfo, but updateUi still runs, so the
                // lists and badges are reloaded for the old data.
                if (teamInfo1 != null) {
                    teamInfo = teamInfo1;
                }
                updateUi();

            }

            @Override
            public void onFailure(int i, int i1) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Each call builds a new popup anchored to viewMore. Both actions dismiss it before starting
     * the next screen.
     */
    private void showDetailDialog() {
        myPopup = new MyPopup(this);
        myPopup.getTvInfo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopup.dismiss();
                Intent intent1 = new Intent(getContext(), TeamDetailActivity.class);
                intent1.putExtra("team", teamInfo);
                startActivity(intent1);
            }
        });
        myPopup.getTvNotice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopup.dismiss();
                Intent intent = new Intent(getContext(), TeamNoticePostActivity.class);
                // Notice posting receives only the team id under "teamId", not the whole TeamInfo.
                intent.putExtra("teamId", teamInfo.getId());
                startActivity(intent);
            }
        });
        myPopup.show(this, viewMore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that is still open so its window is not left attached to the destroyed
        // activity.
        if (myPopup != null && myPopup.isShowing()) {
            myPopup.dismiss();
        }
        // Unregisters so events posted later are not delivered to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
