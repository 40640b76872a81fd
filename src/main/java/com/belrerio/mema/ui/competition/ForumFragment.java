/*
 * Shows forum posts in a pull-to-refresh RecyclerView with a header row. Views are bound in
 * onCreateView, while the adapter, header and refresh listener are created in
 * onFragmentFirstVisible, which needs srContent and rvContent already set. Refresh, load-more and
 * the initial load all go through getData, which ends the refresh indicator and gives the adapter
 * a single post.
 */
package com.belrerio.mema.ui.competition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.ForumAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ForumInfo;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class ForumFragment extends BaseFragment {
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private ForumAdapter forumAdapter;
    private int pageNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fm_forum, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        forumAdapter = new ForumAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(forumAdapter);

        // Passing rvContent as parent without attaching gives the header RecyclerView layout
        // params before it is added above the posts.
        View header = getLayoutInflater().inflate(R.layout.header_forum, rvContent, false);
        forumAdapter.addHeaderView(header);

        closeDefaultAnimator(rvContent);

        srContent.setDisableLoadMore(false);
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
        // Keeps load-more from firing while the posts do not fill the viewport.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        pageNum = 1;
        getData();
    }

    private void getData() {
        // Closes the refreshing or loading state after a 200 ms delay.
        srContent.refreshComplete(200L);

        ForumInfo forumInfo = new ForumInfo();
        forumInfo.setAtName("@SampleUser");
        forumInfo.setAvatarUrl("http://assets-one.example/images/user/header/avatar.png?Expires=2310712743&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE");
        forumInfo.setNickName("SampleNick");
        forumInfo.setContent("Good Job!!!");
        // Epoch milliseconds read on each call, so every refresh stamps the post with the current
        // time.
        forumInfo.setDate(System.currentTimeMillis());

        List<ForumInfo> forumInfoList = new ArrayList<>();
        forumInfoList.add(forumInfo);

        forumAdapter.setList(forumInfoList);
    }

    private void initView(View mRootView) {
        srContent = mRootView.findViewById(R.id.sr_content);
        rvContent = mRootView.findViewById(R.id.rv_content);
    }
}
