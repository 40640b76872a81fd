/*
 * One ranking list page in RankFragment's pager; its type is sent as the request's time type. On
 * first visibility it sets up the RecyclerView and adapter and registers with EventBus. Each time
 * it then becomes visible while RankFragment is visible, it fetches the list and posts a
 * RankingUpdateEvent so the parent header shows this page's own rank and distance. A failed fetch
 * clears the list and posts zeros.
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
import com.belrerio.mema.ui.home.RankFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingTypeFragment extends BaseFragment {
    private RecyclerView rvRanking;
    private RankingAdapter mRankingAdapter;
    /**
     * Stays 1 in this class, so each fetch replaces the list with the first 20 entries.
     */
    private int pageNum = 1;
    /**
     * Set by RankFragment before the page is added to the pager; defaults to 1.
     */
    private int type = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_ranking_type, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        mRankingAdapter = new RankingAdapter(context , R.layout.item_ranking);
        // Only the avatar view reports child clicks; tapping it opens that user's
        // PersonalZoneActivity with their id and pendant URL.
        mRankingAdapter.addChildClickViewIds(R.id.iv_url);
        mRankingAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_url){
                Intent intent = new Intent(context, PersonalZoneActivity.class);
                intent.putExtra("userId",mRankingAdapter.getItem(position).getUserId());
                intent.putExtra("pendantUrl",mRankingAdapter.getItem(position).getPendantUrl());
                startActivity(intent);
            }
        });
        rvRanking.setLayoutManager(new LinearLayoutManager(context));
        rvRanking.setAdapter(mRankingAdapter);
        // Registration happens after the adapter exists, so changeUnitEvent never runs with a null
        // adapter.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Both must hold: this page is the visible tab and the parent screen is visible. Every
        // such change fetches again, so returning to a tab reloads it and hands the header back to
        // it.
        if (isVisible && RankFragment.isFragmentVisible){
            getRankingList();
        }
    }

    private void getRankingList() {
        showLoadingDialog();

        RankingRequest request = new RankingRequest();
        request.setSession(getSession());
        request.setTimeType(type);
        request.setPageNum(pageNum);
        request.setPageSize(20);
        RetrofitUtils.getApiUrl().getRankingList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<RankingResponse>() {
                    @Override
                    public void onSuccess(RankingResponse bean) {
                        hideLoadingDialog();
                        // The user's own values are passed only when both are nonzero; otherwise
                        // both go out as 0. For example, ranking 12 with distance 0 posts 0/0, and
                        // the header shows "--".
                        int downstroke = 0;
                        int rate = 0;
                        if (bean.getUserRanking() != 0 && bean.getDistance() != 0) {
                            downstroke = bean.getDistance();
                            rate = bean.getUserRanking();
                        }

                        // Replaces the current rows with the fetched list.
                        mRankingAdapter.setList(bean.getList());

                        RankingUpdateEvent rankingUpdateEvent = new RankingUpdateEvent();
                        rankingUpdateEvent.setMyGrade(downstroke);
                        rankingUpdateEvent.setMyRanking(rate);
                        // The page that loaded last owns the header, because RankFragment keeps
                        // only the latest event.
                        EventBus.getDefault().post(rankingUpdateEvent);
                    }

                    @Override
                    public void onFailure(int code, int msgRes) {
                        // Clears the rows so the list from an earlier load is not shown after a
                        // failure; msgRes is a string resource id used for the toast.
                        mRankingAdapter.setList(null);
                        hideLoadingDialog();
                        showToast(getResString(msgRes));

                        RankingUpdateEvent rankingUpdateEvent = new RankingUpdateEvent();
                        rankingUpdateEvent.setMyGrade(0);
                        rankingUpdateEvent.setMyRanking(0);
                        EventBus.getDefault().post(rankingUpdateEvent);
                    }
                });
    }

    public void setType(int type) {
        this.type = type;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        // Rebinds the rows so distances are drawn in the new unit; the data itself is unchanged.
        mRankingAdapter.notifyDataSetChanged();
    }

    private void initView(View v ) {
        rvRanking = v.findViewById(R.id.rv_ranking);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because registration happens only on first visibility.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
