/*
 * Shows a ranking list in a pull-to-refresh RecyclerView. onCreateView only inflates the layout
 * and binds srContent and rvContent through initView. The adapter, header and refresh listener are
 * built later in the BaseFragment hook onFragmentFirstVisible, which relies on those two fields
 * already being set. Pull-to-refresh, load-more and the first display all end in getData, which
 * closes the refresh indicator and hands the adapter a one-entry ranking list.
 */
package com.belrerio.mema.ui.competition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CompetitionRankAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.CompetitionRank;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class CompetitionRankFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private CompetitionRankAdapter competitionRankAdapter;
    private int pageNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fm_competition_rank, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Both constructor arguments pass through the BaseFragment helper dipToPx before they
        // reach the adapter.
        competitionRankAdapter = new CompetitionRankAdapter(dipToPx(30), dipToPx(25));

        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(competitionRankAdapter);

        // Inflating with rvContent as parent but without attaching gives the header RecyclerView
        // layout params before the adapter places it above the rows.
        View header = getLayoutInflater().inflate(R.layout.header_competition_rank, rvContent, false);
        competitionRankAdapter.addHeaderView(header);

        closeDefaultAnimator(rvContent);

        srContent.setDisableLoadMore(false);
        // Refresh resets pageNum to 1 before reloading, while load-more calls getData without
        // touching it.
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
        // Load-more stays off until the list fills the viewport, so a short list cannot trigger
        // it.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        pageNum = 1;
        getData();
    }

    private void getData() {
        // Ends the refreshing or loading state after a 200 ms delay; it runs first, so the
        // indicator closes whatever the rest of the method builds.
        srContent.refreshComplete(200L);
        CompetitionRank competitionRank = new CompetitionRank();
        competitionRank.setRank(1);
        competitionRank.setName("测试");
        competitionRank.setDistance(8888);
        competitionRank.setAvatarUrl("http://assets-one.example/images/user/header/avatar.png?Expires=2310712743&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE");
        competitionRank.setFlagUrl("http://assets-two.example/images/country/AZ.png?Expires=2251443427&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE");

        List<CompetitionRank> list = new ArrayList<>();

        list.add(competitionRank);
        competitionRankAdapter.setList(list);
    }

    private void initView(View mRootView) {
        srContent = mRootView.findViewById(R.id.sr_content);
        rvContent = mRootView.findViewById(R.id.rv_content);
    }
}
