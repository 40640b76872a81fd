/*
 * Lists, page by page, the users that the follow-list endpoint returns for list type 1 and the
 * user set through setUserId, with a follow button and an avatar that opens the personal page.
 * Refreshing starts again at page 1, and loading more sends whatever pageNum the last successful
 * response left; getFollowings either replaces or appends rows and moves pageNum on. FollowEvent
 * messages received on the main thread change the follow status of matching rows so the buttons
 * reflect follows and unfollows sent through RxHelper. The EventBus subscription lives from list
 * setup until onDestroyView.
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

public class FollowFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private FollowingAdapter followingAdapter;
    /**
     * Page to request next; it is 1 after a refresh and is raised only when a successful response
     * says more pages exist.
     */
    private int pageNum = 1;
    private CommonDialog commonDialog;
    /**
     * The list owner's id; it has to be set before the first automatic refresh, or the request
     * sends 0.
     */
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_follow, container, false);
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
                // A status of 0 follows immediately; every other status opens a confirmation
                // prompt that unfollows on the right button.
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
        // With no change animation, notifyItemChanged after a follow event rebinds the row without
        // a flash.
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
                // pageNum is reused unchanged, so this loads the page after the last one that
                // succeeded.
                getFollowings();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Triggers onRefreshing, which resets pageNum and fetches the first page.
        srContent.autoRefresh();

        // The adapter is already built at this point, which followEvent needs since it reads the
        // adapter's data.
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
        // Type 1 asks for this list; FansFragment uses type 2 with otherwise identical fields.
        getFollowingRequest.setUserListType(1);

        RetrofitUtils.getApiUrl().followList(getFollowingRequest).compose(observableToMain())
                .subscribe(new MyObserver<FollowResponse>() {
                    @Override
                    public void onSuccess(FollowResponse followingResponse) {
                        srContent.refreshComplete(200);
                        if (followingResponse != null) {
                            // The first page replaces the current rows; any later page is added
                            // after them.
                            if (pageNum == 1) {
                                followingAdapter.setList(followingResponse.getRows());
                            } else {
                                followingAdapter.addData(followingResponse.getRows());
                            }
                            // For a response reporting page 2 of 2, no more data is flagged and
                            // pageNum is left; for page 1 of 2, pageNum becomes 2.
                            if (followingResponse.getPageNum() >= followingResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = followingResponse.getPageNum() + 1;
                            }
                        }
                        // Checked after every success, so a null response or an empty first page
                        // both end on the empty view.
                        if (followingAdapter.getData().size() == 0) {
                            followingAdapter.setEmptyView(R.layout.empty_following);
                        }
                    }

                    @Override
                    public void onFailure(int e, int code) {
                        srContent.refreshComplete(200);
                        // Only a failed first page empties the list; after a failed later page,
                        // load-more repeats the same page number.
                        if (pageNum == 1) {
                            followingAdapter.setList(null);
                        }
                        if (followingAdapter.getData().size() == 0) {
                            followingAdapter.setEmptyView(R.layout.empty_following);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent followEvent) {
        if (followEvent != null) {
            // Every row whose user id equals the event's id takes the new state.
            for (int i = 0; i < followingAdapter.getData().size(); i++) {
                if (followingAdapter.getData().get(i).getUserId() == followEvent.getUserId()) {
                    followingAdapter.getData().get(i).setFollowStatus(followEvent.getState());
                    // The item is changed in place, so only a redraw of that position is needed.
                    followingAdapter.notifyItemChanged(i);
                }
            }
        }
    }


    private void showAskDialog(int position) {
        commonDialog = new CommonDialog(context, getString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                // Reads the user at the position captured when the prompt was opened, at the
                // moment the right button is pressed.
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
        // Closes the last prompt if it is still open and stops receiving follow events once the
        // views are gone.
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
