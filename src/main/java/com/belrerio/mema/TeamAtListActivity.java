/*
 * Shows a team's activities as a paged list with pull-to-refresh and load-more, reading the team
 * from the "team" intent extra. onCreate wires the title bar, adapter and refresh listeners, then
 * getTeamAtList fetches one page of 20 and either replaces or appends rows depending on pageNum.
 * pageNum is shared state: refresh and the UpdateActivityEvent subscriber reset it to 1, and each
 * successful response advances it. Posting an UpdateActivityEvent anywhere reloads the list from
 * the first page while this screen is registered with EventBus.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.TeamAtAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.ActivityRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.response.ActivityResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamAtListActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    /**
     * Next page to request, starting at 1; it moves forward only after a successful response that
     * reports more pages.
     */
    private int pageNum = 1;
    private TeamInfo teamInfo;
    private TeamAtAdapter teamAtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_list);
        initView();
        ctvTitle.setBackClick(this);
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        // The add button is shown only when the user permission value is 1 or 2; any other value,
        // or a missing team extra, hides it.
        if (teamInfo != null && (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2)) {
            ctvTitle.setRightDraw(R.drawable.ic_add_gray);
            ctvTitle.setRightVisible();
            ctvTitle.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips rapid repeat taps so the post screen is not started twice.
                    if (isFastClick()) {
                        return;
                    }
                    // The post screen gets only the team id, not the whole TeamInfo.
                    Intent intent = new Intent(getContext(), TeamAtPostActivity.class);
                    intent.putExtra("teamId", teamInfo.getId());
                    startActivity(intent);
                }
            });
        } else {
            ctvTitle.setRightGone();
        }
        teamAtAdapter = new TeamAtAdapter(R.layout.item_team_at);
        teamAtAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ActivitySummaryInfo item = teamAtAdapter.getItem(position);
                Intent intent = new Intent(getContext(), TeamAtDetailActivity.class);
                intent.putExtra("activity_id", item.getId());
                startActivity(intent);
            }
        });

        // Inserts a 12dp transparent gap between list items.
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(teamAtAdapter);
        // The first page is requested before the refresh listener is attached, so the initial load
        // is not driven by a pull gesture.
        getTeamAtList();
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull-to-refresh restarts from page 1, so the response replaces the list
                // instead of appending to it.
                pageNum = 1;
                getTeamAtList();
            }

            @Override
            public void onLoadingMore() {
                // Load-more keeps the current pageNum, which already points at the next page.
                getTeamAtList();
            }
        });

        // Load-more stays off while the list is too short to fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The check avoids registering twice, since registering an already-registered subscriber
        // throws in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getTeamAtList() {
        ActivityRequest request = new ActivityRequest();
        // Relies on the team extra read in onCreate for the team id.
        request.setId(teamInfo.getId());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .teamActivity(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse data) {
                        // Ends the refresh or load-more indicator on both success and failure so
                        // it never stays spinning.
                        srContent.refreshComplete(200);
                        if (data != null) {
                            // Page 1 replaces the adapter contents; later pages append to them.
                            if (pageNum == 1) {
                                teamAtAdapter.setList(data.getRows());
                            } else {
                                teamAtAdapter.addData(data.getRows());
                            }
                            // For example, if the server reports page 1 of 3, more data remains
                            // and pageNum becomes 2; once it reports page 3 of 3, load-more shows
                            // the no-more-data state.
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                            // The empty layout appears only when the adapter has no rows.
                            teamAtAdapter.setEmptyView(R.layout.empty_event);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, int code) {
                        srContent.refreshComplete(200);
                        // A failed first-page load clears the list so the empty layout shows; a
                        // failed later page keeps the rows already loaded.
                        if (pageNum == 1) {
                            teamAtAdapter.setList(null);
                        }
                        teamAtAdapter.setEmptyView(R.layout.empty_event);
                    }
                });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * Delivered on the main thread because it touches pageNum and the adapter; it reloads from
     * page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent event) {
        pageNum = 1;
        getTeamAtList();
    }

    /**
     * Asks the server to exit the given activity; on success it posts an UpdateActivityEvent,
     * which this screen's own subscriber handles by reloading page 1.
     */
    private void exitActivity(int id) {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .exitTeamActivity(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        EventBus.getDefault().post(new UpdateActivityEvent());
                    }

                    @Override
                    public void onFailure(int errCode, int code) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventBus from holding this destroyed screen and delivering
        // events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
