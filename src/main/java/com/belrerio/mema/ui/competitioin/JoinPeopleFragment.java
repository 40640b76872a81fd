/*
 * Lists the people who joined a competition, loaded 20 per page from joinActivityPeople, with
 * pull-to-refresh, load-more, and avatar taps that open the user's personal zone. Setup and the
 * first request wait until the fragment first becomes visible. pageNum tracks the next page across
 * refresh, load-more and the response callbacks. setCompetitionInfo must be called before then,
 * since the header count and every request read it. An UpdateCompetitionEvent reloads page 1 while
 * registered, from first visibility until onDestroyView.
 */
package com.belrerio.mema.ui.competitioin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CompetitionPeopleAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.response.CompetitionPeopleResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JoinPeopleFragment extends BaseFragment {

    private MediumBoldTextView tvPeopleCount;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    private CompetitionPeopleAdapter competitionPeopleAdapter;

    /**
     * Set only through setCompetitionInfo and dereferenced without a check on first visibility.
     */
    private CompetitionInfo competitionInfo;

    /**
     * One-based page for the next request; the value 1 makes the response replace the list.
     */
    private int pageNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_join_people, container, false);
        initView(view);
        return view;
    }

    public void setCompetitionInfo(CompetitionInfo competitionInfo) {
        this.competitionInfo = competitionInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // The participant count is formatted into the string resource once; reloads do not refresh
        // it.
        String peopleTip = String.format(context.getResources().getString(R.string.join_competition_people), competitionInfo.getPeopleNumber());
        tvPeopleCount.setText(peopleTip);

        competitionPeopleAdapter = new CompetitionPeopleAdapter(R.layout.item_competition_people);
        competitionPeopleAdapter.addChildClickViewIds(R.id.iv_avatar);
        competitionPeopleAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Drops rapid repeat taps so one tap opens a single personal-zone screen.
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), PersonalZoneActivity.class);
                intent.putExtra("userId", competitionPeopleAdapter.getItem(position).getUserId());
                startActivity(intent);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(competitionPeopleAdapter);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh restarts at page 1, which replaces the current rows when it
                // arrives.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        // Load-more stays suppressed until the rows fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        pageNum = 1;
        getData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Same paging scheme as the leaderboard list. Page 1 replaces the rows and later pages append.
     * Reaching the server's page count flags no more data; otherwise pageNum becomes the server's
     * page plus one, so page 2 of 4 sets it to 3.
     */
    private void getData() {
        PageSessionRequest request = new PageSessionRequest();
        request.setId(competitionInfo.getActivityId());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .joinActivityPeople(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionPeopleResponse>() {
                    @Override
                    public void onSuccess(CompetitionPeopleResponse data) {
                        srContent.refreshComplete(200);
                        if (data != null) {
                            if (pageNum == 1) {
                                competitionPeopleAdapter.setList(data.getRows());
                            } else {
                                competitionPeopleAdapter.addData(data.getRows());
                            }
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        competitionPeopleAdapter.setEmptyView(R.layout.empty_competition_people);
                    }

                    @Override
                    public void onFailure(int code, int messageId) {
                        srContent.refreshComplete(200);
                        // Only a failed first page clears the list; later failures keep loaded
                        // rows and retry the same page on the next load-more.
                        if (pageNum == 1) {
                            competitionPeopleAdapter.setList(null);
                        }
                        competitionPeopleAdapter.setEmptyView(R.layout.empty_competition_people);
                    }
                });
    }

    /**
     * Delivered on the main thread; reloads the list from page 1 but leaves the header count as
     * first set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event) {
        pageNum = 1;
        getData();
    }

    private void initView(View view) {
        tvPeopleCount = view.findViewById(R.id.tv_people_count);
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is undone here and is redone only in onFragmentFirstVisible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
