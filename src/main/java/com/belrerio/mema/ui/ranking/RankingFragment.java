/*
 * Shows a ranking list and shares the current user's grade and ranking with other screens through
 * a RankingUpdateEvent on EventBus. The adapter and the EventBus subscription are set up on first
 * visibility. On every later visibility the fragment either requests the list or, if rows are
 * already loaded, re-posts the cached myGrade and myRanking. A ChangeUnitEvent redraws the rows,
 * and the subscription is dropped in onDestroyView.
 */
package com.belrerio.mema.ui.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.RankingAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.RankingUpdateEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.RankingRequest;
import com.belrerio.mema.network.bean.response.RankingResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingFragment extends BaseFragment {
    private RankingAdapter mRankingAdapter;
    private RecyclerView rvRanking;

    /**
     * These are cached from the last response so they can be re-posted without a new request. Both
     * are 0 after a failure or an incomplete result.
     */
    private int myGrade;
    private int myRanking;
    /**
     * Nothing here changes it, so every request asks for page 1 with a page size of 20.
     */
    private int pageNum = 1;

    /**
     * Sent as timeType. Set it with setType before the list loads, because a request is made only
     * while the adapter is empty.
     */
    private int type = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_ranking, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        mRankingAdapter = new RankingAdapter(context, R.layout.item_ranking);
        mRankingAdapter.addChildClickViewIds(R.id.iv_url);
        mRankingAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_url) {
                Intent intent1 = new Intent(context, PersonalZoneActivity.class);
                intent1.putExtra("userId",mRankingAdapter.getItem(position).getUserId());
                intent1.putExtra("pendantUrl", mRankingAdapter.getItem(position).getPendantUrl());
                startActivity(intent1);
            }
        });
        rvRanking.setLayoutManager(new LinearLayoutManager(context));
        rvRanking.setAdapter(mRankingAdapter);

        // The isRegistered check stops a repeated call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        //请求网络数据
        if (isVisible) {
            // mRankingAdapter is created in onFragmentFirstVisible, so that must have run first.
            // An empty list, including one cleared after a failure, triggers a fresh request.
            // Otherwise the cached numbers are re-posted so listeners show this fragment's values
            // again.
            if (mRankingAdapter.getData().isEmpty()) {
                getRankingList();
            } else {
                RankingUpdateEvent event = new RankingUpdateEvent();
                event.setMyGrade(myGrade);
                event.setMyRanking(myRanking);
                EventBus.getDefault().post(event);
            }
        }

    }

    /**
     * 请求网络数据
     */
    private void getRankingList() {
        showLoadingDialog();

        RankingRequest rankingRequest = new RankingRequest();
        rankingRequest.setSession(getSession());
        rankingRequest.setTimeType(type);
        rankingRequest.setPageNum(pageNum);
        rankingRequest.setPageSize(20);

        RetrofitUtils.getApiUrl()
                .getRankingList(rankingRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RankingResponse>() {
                    @Override
                    public void onSuccess(RankingResponse response) {
                        hideLoadingDialog();

                        // A zero in either value zeroes both. For example, ranking 5 with distance
                        // 0 gives a grade of 0 and a ranking of 0.
                        if (response.getUserRanking() == 0 || response.getDistance() == 0) {
                            myGrade = 0;
                            myRanking = 0;
                        } else {
                            myGrade = response.getDistance();
                            myRanking = response.getUserRanking();
                        }

                        mRankingAdapter.setList(response.getList());
                        RankingUpdateEvent event = new RankingUpdateEvent();
                        event.setMyGrade(myGrade);
                        event.setMyRanking(myRanking);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        // Clearing the list also makes the next visibility change request the data
                        // again.
                        mRankingAdapter.setList(null);
                        hideLoadingDialog();

                        myGrade = 0;
                        myRanking = 0;

                        showToast(getResString(msgResId));
                        RankingUpdateEvent event = new RankingUpdateEvent();
                        event.setMyGrade(myGrade);
                        event.setMyRanking(myRanking);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    public void setType(int type) {
        this.type = type;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        // Rebinds every row so they are redrawn in the newly chosen unit.
        mRankingAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        rvRanking = view.findViewById(R.id.rv_ranking);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering here matches the registration made in onFragmentFirstVisible, so the
        // destroyed view no longer receives ChangeUnitEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
