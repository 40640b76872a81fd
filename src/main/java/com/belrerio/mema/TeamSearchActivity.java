/*
 * Lists teams from a paged server query: with no search text it requests list type 1 and shows the
 * recommend view, and with text it requests type 2 filtered by that text. pageNum and
 * searchContent are shared by every entry point (the search button, clearing the text box,
 * pull-to-refresh, load-more and five EventBus team-change events) and decide what getData
 * fetches. Each response either replaces the list for page 1 or is appended for later pages, then
 * advances pageNum. Tapping a row opens TeamHomeActivity with the team object as the "team" extra.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.TeamAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchHistoryEntity;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.TeamListQuery;
import com.belrerio.mema.network.bean.response.TeamResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.StatusAppUtils;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 小队搜索
 */
public class TeamSearchActivity extends BaseActivity {
    private RelativeLayout viewBack;
    private EditText etSearch;
    private TextView tvSearch;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private LinearLayout ctvTitle;
    private LinearLayout viewRecommend;

    /**
     * The next page to request: reset to 1 for a fresh list, and advanced by getData's success
     * handler after each page that is not the last.
     */
    private int pageNum = 1;
    private TeamAdapter teamAdapter;
    /**
     * Null or empty means recommendation mode. It is set only when the search button is tapped, so
     * typing alone does not change what refresh fetches.
     */
    private String searchContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        initView();
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        teamAdapter = new TeamAdapter(R.layout.item_team);
        teamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getContext(), TeamHomeActivity.class);
                intent.putExtra("team", teamAdapter.getItem(position));
                startActivity(intent);
            }
        });
        // A transparent divider of 12 dp works as vertical spacing between the team cards.
        rvContent.addItemDecoration(new ItemDecorationPowerful(DividerItemDecoration.VERTICAL, getResColor(R.color.transparent), dipToPx(12)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(teamAdapter);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // With no search term, pull-to-refresh only finishes the refresh animation and
                // fetches nothing.
                if (TextUtils.isEmpty(searchContent)) {
                    srContent.refreshComplete(200);
                    return;
                }
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more relies on pageNum already having been advanced by the previous
                // successful response.
                getData();
            }
        });
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Load-more stays off while the list does not fill the screen, so a short first page does
        // not trigger an extra request.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The text is read after the keyboard is hidden; an empty term leaves the current
                // list and mode unchanged.
                searchContent = etSearch.getText().toString();
                if (TextUtils.isEmpty(searchContent)) {
                    return;
                }
                viewRecommend.setVisibility(View.GONE);

                // The term is saved to local search history with type 1 before the query runs,
                // whether or not the query later succeeds.
                SearchHistoryEntity searchHistoryEntity = new SearchHistoryEntity();
                searchHistoryEntity.setContent(searchContent);
                searchHistoryEntity.setUserId(getUserId_2());
                searchHistoryEntity.setType(1);
                DbUtils.saveSearchHistory(searchHistoryEntity);

                pageNum = 1;
                getData();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself rather than the callback argument. Only clearing the text
                // matters here: it switches back to recommendation mode and reloads page 1 at
                // once.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    viewRecommend.setVisibility(View.VISIBLE);
                    searchContent = null;
                    pageNum = 1;
                    getData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setApplyNavigationBars();
        // The first load runs with searchContent still null, so the screen opens on the
        // recommended list.
        getData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 获得数据
     */
    private void getData() {
        TeamListQuery teamListQuery = new TeamListQuery();
        // List type 1 returns recommendations and type 2 runs a search by searchContent, which is
        // also passed as the name/id filter and is null in type 1.
        if (TextUtils.isEmpty(searchContent)) {
            teamListQuery.setTeamListType(1);
        } else {
            teamListQuery.setTeamListType(2);
        }
        teamListQuery.setPageNum(pageNum);
        // The page size is fixed at 10. The current location is sent as strings, so the server can
        // use it when choosing the teams.
        teamListQuery.setPageSize(10);
        teamListQuery.setLat(String.valueOf(LocationHelper.getInstance().getLatitude()));
        teamListQuery.setLon(String.valueOf(LocationHelper.getInstance().getLongitude()));
        teamListQuery.setSession(getSession());
        teamListQuery.setTeamNameId(searchContent);
        RetrofitUtils.getApiUrl().queryTeamInfo(teamListQuery)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamResponse>() {
                    @Override
                    public void onSuccess(TeamResponse data) {
                        srContent.refreshComplete(200);
                        if (data != null) {
                            // Page 1 replaces the whole list and later pages append. For example,
                            // a response with pageNum 1 and pages 3 sets pageNum to 2, so the next
                            // load-more asks for page 2.
                            if (pageNum == 1) {
                                teamAdapter.setList(data.getRows());
                            } else {
                                teamAdapter.addData(data.getRows());
                            }
                            // Once the returned page is at or past the last page, the layout is
                            // told there is no more data, and pageNum is left as it was.
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        // The empty view is set after every response, so an empty result shows the
                        // empty-team layout.
                        teamAdapter.setEmptyView(R.layout.empty_team);
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        srContent.refreshComplete(200);
                        // A failed first page clears any old rows so stale results are not shown.
                        // A failed later page keeps the rows already loaded and leaves pageNum
                        // unchanged, so the next load-more retries the same page.
                        if (pageNum == 1) {
                            teamAdapter.setList(null);
                        }
                        teamAdapter.setEmptyView(R.layout.empty_team);
                    }
                });
    }

    /**
     * Each team-change event reloads page 1 with the current searchContent, so search results and
     * recommendations alike are brought up to date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent updateTeamEvent) {
        pageNum = 1;
        getData();
    }


    /**
     * Same reload as updateTeamEvent: it restarts at page 1 with the current searchContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  delTeamEvent(DelTeamEvent delTeamEvent) {
        pageNum = 1;
        getData();
    }

    /**
     * Same reload as the other team-change events: it restarts at page 1 with the current
     * searchContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  exitTeamEvent(ExitTeamEvent exitTeamEvent){
        pageNum = 1;
        getData();
    }

    /**
     * Same reload as the other team-change events: it restarts at page 1 with the current
     * searchContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  updateTeamPeopleEvent(UpdateTeamPeopleEvent updateTeamPeopleEvent){
        pageNum = 1;
        getData();
    }

    /**
     * Same reload as the other team-change events: it restarts at page 1 with the current
     * searchContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  transTeamEvent(TransTeamEvent transTeamEvent){
        pageNum = 1;
        getData();
    }


    /**
     * Must run before the status-bar padding and listeners in onCreate, which all use these
     * fields.
     */
    private void initView() {
        viewBack = findViewById(R.id.view_back);
        etSearch = findViewById(R.id.et_search);
        tvSearch = findViewById(R.id.tv_search);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
        ctvTitle = findViewById(R.id.ctv_title);
        viewRecommend = findViewById(R.id.view_recommend);
    }

    /**
     * Unregistering matches the registration at the end of onCreate, so team events no longer
     * trigger requests after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
