/*
 * Lists, page by page, the users that the follow-list endpoint returns for list type 2 and the
 * user set through setUserId, and lets the viewer follow or unfollow each one or open their
 * personal page. Pull-to-refresh resets pageNum to 1 and load-more reuses it; getFollowings sends
 * the request and, on success, replaces or extends the adapter list and advances pageNum. Follow
 * changes arrive as FollowEvent on the main thread and update the matching rows, which keeps the
 * buttons in step after RxHelper calls. EventBus registration starts when the list is set up and
 * ends in onDestroyView.
 */
package com.belrerio.mema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.FollowingAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.GetFollowListRequest;
import com.belrerio.mema.network.bean.response.FollowResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class  FansFragment extends BaseFragment {


    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private FollowingAdapter followingAdapter;
    /**
     * Next page to request, starting at 1; pull-to-refresh resets it, and it advances only after a
     * successful response that reports more pages.
     */
    private int pageNum = 1;
    /**
     * Holds only the most recently shown unfollow prompt, which onDestroyView closes.
     */
    private CommonDialog commonDialog;
    /**
     * Must be set before the fragment first becomes visible, since the automatic first refresh
     * sends it; otherwise the request carries 0.
     */
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_fans, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        srContent = (ClassicSmoothRefreshLayout) view.findViewById(R.id.sr_content);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        followingAdapter = new FollowingAdapter(context);
        followingAdapter.addChildClickViewIds(R.id.tv_focus, R.id.iv_avatar);
        followingAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            if (view.getId() == R.id.tv_focus) {
                // Follow status 0 means not followed, so the button follows at once; any other
                // status asks for confirmation before unfollowing.
                if (followingAdapter.getItem(i).getFollowStatus() == 0) {
                    RxHelper.followUser(followingAdapter.getItem(i).getUserId());
                } else {
                    showAskDialog(i);
                }

            } else if (view.getId() == R.id.iv_avatar) {
                Intent intent = new Intent(context, PersonalZoneActivity.class);
                intent.putExtra("userId", followingAdapter.getItem(i).getUserId());
                intent.putExtra("pendantUrl", followingAdapter.getItem(i).getPendantUrl());
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(followingAdapter);
        // The change animation is turned off so a row that is rebound after a follow status update
        // does not flash.
        if (rvContent.getItemAnimator() != null)
            rvContent.getItemAnimator().setChangeDuration(0);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getFollowings();
            }

            @Override
            public void onLoadingMore() {
                // Load-more does not touch pageNum here; it relies on the value left by the last
                // successful response.
                getFollowings();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the refresh state, which calls onRefreshing and loads page 1.
        srContent.autoRefresh();

        // Registered after the adapter exists, because followEvent walks the adapter data.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getFollowings() {
        GetFollowListRequest getFollowingRequest = new GetFollowListRequest();
        getFollowingRequest.setPageNum(pageNum);
        getFollowingRequest.setPageSize(20);
        getFollowingRequest.setSession(getSession());
        getFollowingRequest.setUserId(userId);
        // List type 2 selects this list; FollowFragment sends the same request shape with type 1.
        getFollowingRequest.setUserListType(2);

        RetrofitUtils.getApiUrl().followList(getFollowingRequest).compose(observableToMain())
                .subscribe(new MyObserver<FollowResponse>() {
                    @Override
                    public void onSuccess(FollowResponse followingResponse) {
                        srContent.refreshComplete(200);
                        if (followingResponse != null) {
                            // Page 1 replaces everything, which also drops rows from an earlier
                            // refresh; later pages are appended.
                            if (pageNum == 1) {
                                followingAdapter.setList(followingResponse.getRows());
                            } else {
                                followingAdapter.addData(followingResponse.getRows());
                            }
                            // With pages = 3, a response for page 1 sets pageNum to 2, while a
                            // response for page 3 marks the layout as having no more data and
                            // leaves pageNum as it is.
                            if (followingResponse.getPageNum() >= followingResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = followingResponse.getPageNum() + 1;
                            }
                        }
                        // The empty view is set only when no rows remain, which also covers a null
                        // response on a fresh list.
                        if (followingAdapter.getData().size() == 0) {
                            followingAdapter.setEmptyView(R.layout.empty_followers);
                        }
                    }

                    @Override
                    public void onFailure(int e, int code) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list; a failed later page keeps the rows
                        // and pageNum, so the next load-more asks for the same page again.
                        if (pageNum == 1) {
                            followingAdapter.setList(null);
                        }
                        if (followingAdapter.getData().size() == 0) {
                            followingAdapter.setEmptyView(R.layout.empty_followers);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent followEvent) {
        if (followEvent != null) {
            // Every row with the event's user id is updated, not just the first match; setData
            // with the same item makes the adapter redraw that row.
            for (int i = 0; i < followingAdapter.getData().size(); i++) {
                if (followingAdapter.getData().get(i).getUserId() == followEvent.getUserId()) {
                    followingAdapter.getData().get(i).setFollowStatus(followEvent.getState());
                    followingAdapter.setData(i, followingAdapter.getData().get(i));
                }
            }
        }
    }

    private void showAskDialog(int position) {
        commonDialog = new CommonDialog(context, getString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                // The position is captured when the prompt opens, and the user id is read from
                // that position only when the right button is pressed.
                RxHelper.unFollowUser(followingAdapter.getItem(position).getUserId());
            }
            @Override
            public void clickLeft() {
            }
        });
        commonDialog.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any prompt still open and unregisters, so no event reaches views that no longer
        // exist.
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
