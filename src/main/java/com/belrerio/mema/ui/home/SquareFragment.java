/*
 * Builds the home "square" screen: it binds its views, wires click handlers, two recycler lists
 * and pull-to-refresh, then starts five independent loads (banner from local storage, team,
 * activity summary, online competitions and a paged list of offline activities), each callback
 * updating only its own views. `onCreateView` must run `initView` first, because
 * `onFragmentFirstVisible` and every callback use the bound fields. The scroll listener, the
 * refresh handler, `updateActivityEvent` and the offline-activity callbacks share `pageNum` and
 * `canLoadMore` to drive paging. EventBus events re-run specific loads, and the rank row is filled
 * only from `GetMyRankEvent`; the subscription starts on first visibility and ends in
 * `onDestroyView`.
 */
package com.belrerio.mema.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.CompetitionActivity;
import com.belrerio.mema.CompetitionDetailActivity;
import com.belrerio.mema.MyEventActivity;
import com.belrerio.mema.OfflineEventListActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RankActivity;
import com.belrerio.mema.TeamActivity;
import com.belrerio.mema.TeamAtDetailActivity;
import com.belrerio.mema.TeamHomeActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.adapter.CompetitionHomeAdapter;
import com.belrerio.mema.adapter.ImageAdapter;
import com.belrerio.mema.adapter.OfflineEventHomeAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.GetMyRankEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.AdPictureInfo;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.MyActivityInfo;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.OfflineActivityRequest;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.response.ActivityResponse;
import com.belrerio.mema.network.bean.response.CompetitionResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.SpacingItemDecoration;
import com.belrerio.mema.utils.StatusAppUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareFragment extends BaseFragment implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewTeam, viewActivity;
    private LinearLayout viewCompetition;
    private RecyclerView rvOnlineEvent;
    /**
     * Next page to request for the offline list. The refresh handler and updateActivityEvent reset
     * it to 1, and only a successful response that reports more pages advances it, to
     * result.getPageNum() + 1.
     */
    private int pageNum = 1;
    private LinearLayout llMyRank;
    private TextView tvMyRanking, tvOdo;
    private LinearLayout viewTeamEmpty, viewTeamInfo;
    private RoundedImageView ivTeamHead;
    private TextView tvTeamName, tvTeamAddress;
    private TextView tvAtInfo;
    private LinearLayout viewOfflineAt;
    private TextView tvAtCount;
    private RecyclerView rvOfflineAt;
    private TextView tvAtState;
    private SwipeRefreshLayout swipeLayout;
    private CompetitionHomeAdapter competitionAdapter;
    private OfflineEventHomeAdapter offlineEventHomeAdapter;
    /**
     * Gate for scroll-triggered loads. It is cleared before each such request and set true again
     * only when the server reports further pages, or when a request past page 1 fails.
     */
    private boolean canLoadMore;
    private LinearLayout viewTeamName;
    /**
     * Last team returned by getTeamInfo, or null when there is none; while it is null, taps on the
     * team tile are ignored.
     */
    private TeamInfo curTeamInfo;

    /**
     * Used only to stop the refresh spinner after a delay; onDestroyView drops its pending
     * callbacks.
     */
    private Handler handler = new Handler();

    private Banner banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fm_square, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Pads the title's top by the status bar height so its contents start below the status
        // bar.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(context);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        ctvTitle.setBackGone();
        viewTeam.setOnClickListener(this);
        viewActivity.setOnClickListener(this);
        viewCompetition.setOnClickListener(this);
        llMyRank.setOnClickListener(this);
        viewOfflineAt.setOnClickListener(this);
        viewTeamName.setOnClickListener(this);
        // Each tap on an offline activity opens its detail screen, passing the summary's id as
        // "activity_id".
        offlineEventHomeAdapter = new OfflineEventHomeAdapter(R.layout.item_offline_event_home);
        offlineEventHomeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ActivitySummaryInfo item = offlineEventHomeAdapter.getItem(position);
                Intent intent = new Intent(getContext(), TeamAtDetailActivity.class);
                intent.putExtra("activity_id", item.getId());
                startActivity(intent);
            }
        });
        // Two-column grid; the first argument of the spacing decoration matches this span count,
        // and both gaps are converted from dp to pixels.
        rvOfflineAt.setLayoutManager(new GridLayoutManager(context, 2));
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(2), dipToPx(5));
        rvOfflineAt.addItemDecoration(gridSpaceItemDecoration);
        rvOfflineAt.setAdapter(offlineEventHomeAdapter);
        rvOfflineAt.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Near-end check: with 10 items and index 5 as the last fully visible one, 5 + 5
                // >= 10 loads the next page. When no item is fully visible the position is -1, so
                // a list of 4 or fewer items also qualifies.
                int lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager())
                        .findLastCompletelyVisibleItemPosition();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // load the next page when the list nears its end
                if (lastVisibleItem + 5 >= totalItemCount) {
                    logMsg("canLoadMore==" + canLoadMore);
                    if (canLoadMore) {
                        // Cleared before the request so the many onScrolled calls that follow do
                        // not ask for the same page again; the request's callbacks decide whether
                        // to reopen it.
                        canLoadMore = false;
                        getOfflineActivity();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        competitionAdapter = new CompetitionHomeAdapter();
        // Fast repeated taps are dropped; a valid tap sends the whole competition item as the
        // "info" extra.
        competitionAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, CompetitionDetailActivity.class);
            intent.putExtra("info", competitionAdapter.getItem(position));
            startActivity(intent);

        });
        // Horizontal strip of competitions, spaced 10 dp apart.
        rvOnlineEvent.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(dipToPx(10));
        rvOnlineEvent.addItemDecoration(spacingItemDecoration);
        rvOnlineEvent.setAdapter(competitionAdapter);
        // First load. The five requests run independently, so their views can fill in any order.
        loadBanner();
        getTeamInfo();
        getMyActivityInfo();
        getOnlineEvent();
        getOfflineActivity();

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the first load. pageNum goes back to 1 before
                // getOfflineActivity, so the first page is requested and its success replaces the
                // list instead of appending to it.
                loadBanner();
                getTeamInfo();
                getMyActivityInfo();
                getOnlineEvent();
                pageNum = 1;
                getOfflineActivity();
                // The spinner stops after a fixed 2000 ms, whether or not the requests have
                // finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadBanner() {
        // The banner list is kept as JSON in local storage and parsed here; if parsing yields
        // null, the banner is left as it was. A refresh sets a new adapter and listener on the
        // same banner.
        String banner = DbUtils.getDefaultLocalData().getBanner();
        List<AdPictureInfo> bannerList = GsonUtils.json2Bean(banner, new TypeToken<List<AdPictureInfo>>() {
        }.getType());
        if (bannerList == null) {
            return;
        }
        ImageAdapter imageAdapter = new ImageAdapter(bannerList);
        this.banner.setAdapter(imageAdapter);
        // Ties the banner to this fragment's lifecycle.
        this.banner.addBannerLifecycleObserver(this);
        this.banner.setIndicator(new CircleIndicator(context));
        this.banner.setIntercept(false);
        // Tapping a slide whose URL is empty does nothing; any other slide opens the web view with
        // an empty title, its URL and showType "666".
        this.banner.setOnBannerListener((data, position) -> {
            AdPictureInfo adPictureInfoEntity = (AdPictureInfo) data;
            if (TextUtils.isEmpty(adPictureInfoEntity.getUrl())) {
                return;
            }
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra(IntentUtils.title, "");
            intent.putExtra(IntentUtils.loadUrl, adPictureInfoEntity.getUrl());
            intent.putExtra("showType", "666");
            startActivity(intent);
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Requests the rank every time the fragment becomes visible. The rank texts change only in
        // getMyRankEvent, when a GetMyRankEvent is posted.
        if (isVisible) {
            RxHelper.getMyRank();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its own screen; only the team tile needs loaded data.
        switch (v.getId()) {
            case R.id.view_team:
                // The team home screen needs the loaded TeamInfo, so the tap is ignored until
                // getTeamInfo has stored one.
                if (curTeamInfo == null) {
                    return;
                }
                Intent teamIntent = new Intent(getContext(), TeamHomeActivity.class);
                teamIntent.putExtra("team", curTeamInfo);
                startActivity(teamIntent);
                break;
            case R.id.view_activity:
                jumpPage(MyEventActivity.class);
                break;
            case R.id.view_competition:
                jumpPage(CompetitionActivity.class);
                break;
            case R.id.ll_my_rank:
                jumpPage(RankActivity.class);
                break;
            case R.id.view_offline_at:
                jumpPage(OfflineEventListActivity.class);
                break;
            case R.id.view_team_name:
                jumpPage(TeamActivity.class);
                break;
        }
    }

    /**
     * Loads the user's team with the session. A null result or error code 1005 shows the empty
     * state, and any other failure leaves the views as they were.
     */
    private void getTeamInfo() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectHeadTeamUserId(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamInfo>() {
                    @Override
                    public void onSuccess(TeamInfo result) {
                        // Stored even when null, which turns team-tile taps off again after a team
                        // is gone.
                        curTeamInfo = result;
                        if (result == null) {
                            viewTeamEmpty.setVisibility(View.VISIBLE);
                            viewTeamInfo.setVisibility(View.GONE);
                        } else {
                            viewTeamEmpty.setVisibility(View.GONE);
                            viewTeamInfo.setVisibility(View.VISIBLE);
                            tvTeamName.setText(result.getTeamName());
                            tvTeamAddress.setText(result.getTeamCity());
                            GlideUtils.loadImageUrl(ivTeamHead, result.getTeamLogo());
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        if (code == 1005) {
                            viewTeamEmpty.setVisibility(View.VISIBLE);
                            viewTeamInfo.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Loads the activity summary. A null result, a sum of zero or less, or error 1005 shows an
     * empty name and "0" in black_6; a sum of 3 shows "3" in color_ff9500 beside the activity
     * name.
     */
    private void getMyActivityInfo() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectUserActivitySum(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MyActivityInfo>() {
                    @Override
                    public void onSuccess(MyActivityInfo result) {
                        if (result == null) {
                            tvAtInfo.setText("");
                            tvAtCount.setText("0");
                            tvAtCount.setTextColor(getResColor(R.color.black_6));
                            return;
                        }
                        if (result.getActivitySum() <= 0) {
                            tvAtInfo.setText("");
                            tvAtCount.setText("0");
                            tvAtCount.setTextColor(getResColor(R.color.black_6));
                        } else {
                            tvAtInfo.setText(result.getActivityName());
                            tvAtCount.setText(String.valueOf(result.getActivitySum()));
                            tvAtCount.setTextColor(getResColor(R.color.color_ff9500));
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        if (code == 1005) {
                            tvAtInfo.setText("");
                            tvAtCount.setText("0");
                            tvAtCount.setTextColor(getResColor(R.color.black_6));
                        }
                    }
                });
    }

    /**
     * Requests one page of 10 offline activities for pageNum with data source 1. Latitude and
     * longitude are sent only when LocationHelper has a value for them.
     */
    private void getOfflineActivity() {
        OfflineActivityRequest request = new OfflineActivityRequest();
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());
        request.setDataSource(1);
        if (LocationHelper.getInstance().getLatitude1() != null) {
            request.setLat(String.valueOf(LocationHelper.getInstance().getLatitude1()));
        }
        if (LocationHelper.getInstance().getLongitude1() != null) {
            request.setLon(String.valueOf(LocationHelper.getInstance().getLongitude1()));
        }
        RetrofitUtils.getApiUrl()
                .selectRecomdTeamActivityList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse result) {
                        // The section's visibility follows only the rows of this response: it is
                        // hidden when there is no result or an empty page, and shown otherwise.
                        if (result == null) {
                            viewOfflineAt.setVisibility(View.GONE);
                            rvOfflineAt.setVisibility(View.GONE);
                        } else {
                            if (result.getRows() == null || result.getRows().size() == 0) {
                                viewOfflineAt.setVisibility(View.GONE);
                                rvOfflineAt.setVisibility(View.GONE);
                            } else {
                                viewOfflineAt.setVisibility(View.VISIBLE);
                                rvOfflineAt.setVisibility(View.VISIBLE);
                            }
                        }
                        if (result != null) {
                            // Page 1 replaces the adapter contents; any later page is appended.
                            if (pageNum == 1) {
                                offlineEventHomeAdapter.setList(result.getRows());
                            } else {
                                offlineEventHomeAdapter.addData(result.getRows());
                            }
                            // With pageNum 2 of 5 pages, loading reopens and pageNum becomes 3.
                            // With page 5 of 5, loading stays closed and pageNum is left
                            // unchanged.
                            if (result.getPageNum() >= result.getPages()) {
                                canLoadMore = false;
                            } else {
                                canLoadMore = true;
                                pageNum = result.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        // After a failed later page, loading reopens and pageNum still holds that
                        // page, so the next scroll near the end retries it. A failed first page
                        // leaves the gate as it was.
                        if (pageNum > 1) {
                            canLoadMore = true;
                        }
                        if (code == 1005) {
                            viewOfflineAt.setVisibility(View.GONE);
                            rvOfflineAt.setVisibility(View.GONE);
                            // Error 1005 on the first page also empties the list, so no stale rows
                            // stay behind the hidden section.
                            if (pageNum == 1) {
                                offlineEventHomeAdapter.setList(null);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the first 3 competitions in the app's language index with the session. Error 1005
     * hides the strip; other failures leave it as it was.
     */
    private void getOnlineEvent() {
        PageSessionRequest pageSessionRequest = new PageSessionRequest();
        pageSessionRequest.setLanguageType(AppUtils.getLanguageIndex());
        pageSessionRequest.setPageNum(1);
        pageSessionRequest.setPageSize(3);
        pageSessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectCompetitionList(pageSessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionResponse>() {
                    @Override
                    public void onSuccess(CompetitionResponse result) {
                        if (result == null || result.getRows().size() <= 0) {
                            viewCompetition.setVisibility(View.GONE);
                        } else {
                            // When more than one competition comes back, each is set to type 1; a
                            // lone competition keeps the type it arrived with.
                            if (result.getRows().size() > 1) {
                                for (CompetitionInfo competitionInfo : result.getRows()) {
                                    competitionInfo.setType(1);
                                }
                            }
                            competitionAdapter.setList(result.getRows());
                            viewCompetition.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        if (code == 1005) {
                            viewCompetition.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the TextViews can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMyRankEvent(GetMyRankEvent getMyRankEvent) {
        if (getMyRankEvent != null) {
            tvMyRanking.setText(getMyRankEvent.getRank());
            tvOdo.setText(getMyRankEvent.getOdo());
        }
    }

    /**
     * A competition change can alter both the activity summary and the competition list, so both
     * are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent updateCompetitionEvent) {
        getMyActivityInfo();
        getOnlineEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent updateActivityEvent) {
        getMyActivityInfo();
        pageNum = 1;
        getOfflineActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitTeamEvent(ExitTeamEvent exitTeamEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delTeamEvent(DelTeamEvent delTeamEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent updateTeamEvent) {
        getTeamInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transTeamEvent(TransTeamEvent transTeamEvent) {
        getTeamInfo();
    }

    /**
     * Binds every view field used elsewhere; must run before onFragmentFirstVisible or any request
     * callback touches them.
     */
    private void initView(View view) {
        banner = view.findViewById(R.id.banner);
        viewTeam = view.findViewById(R.id.view_team);
        viewActivity = view.findViewById(R.id.view_activity);
        ctvTitle = view.findViewById(R.id.ctv_title);
        viewCompetition = view.findViewById(R.id.view_competition);
        rvOnlineEvent = view.findViewById(R.id.rv_online_event);
        llMyRank = view.findViewById(R.id.ll_my_rank);
        tvMyRanking = view.findViewById(R.id.tv_my_ranking);
        tvOdo = view.findViewById(R.id.tv_odo);
        viewTeamEmpty = view.findViewById(R.id.view_team_empty);
        viewTeamInfo = view.findViewById(R.id.view_team_info);
        ivTeamHead = view.findViewById(R.id.iv_team_head);
        tvTeamName = view.findViewById(R.id.tv_team_name);
        tvTeamAddress = view.findViewById(R.id.tv_team_address);
        tvAtInfo = view.findViewById(R.id.tv_at_info);
        viewOfflineAt = view.findViewById(R.id.view_offline_at);
        tvAtCount = view.findViewById(R.id.tv_at_count);
        rvOfflineAt = view.findViewById(R.id.rv_offline_at);
        tvAtState = view.findViewById(R.id.tv_at_state);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        viewTeamName = view.findViewById(R.id.view_team_name);
    }

    /**
     * Runs when the view goes away. Dropping the pending spinner callback keeps it from touching
     * swipeLayout after that, and unregistering stops events from reaching views that are gone.
     * The check mirrors the one in onFragmentFirstVisible, since registration happens only once
     * the fragment has first been visible.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
